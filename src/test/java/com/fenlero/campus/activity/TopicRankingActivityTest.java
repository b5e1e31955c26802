/*
 * Checks the pinning ranking. When two accounts have pinned topics with coins, the account that
 * spent more must rank first and show its total, and tapping its avatar must open its topic page.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.TopicRanking;

import stubserver.TopicRoutes;

public class TopicRankingActivityTest extends AppTest {

  /**
   * Returns the index of the first row with that name, or -1 while it is not listed yet.
   */
  private static int row(ListView list, String name) {
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (((TopicRanking) list.getAdapter().getItem(i)).getName().equals(name)) return i;
    }
    return -1;
  }

  @Test
  public void usersAreRankedByCoinsSpentPinning() throws Exception {
    loggedIn("13520000601", "看排名");
    Map<String, Object> big = server.store.addAccount("13520000602", "secret1", "大户", "1");
    Map<String, Object> small = server.store.addAccount("13520000603", "secret1", "小户", "1");
    TopicRoutes.addTopic(server, (String) big.get("account_id"), "title", "大户置顶", "", 0, 60);
    TopicRoutes.addTopic(server, (String) big.get("account_id"), "title", "大户再置顶", "", 0, 30);
    // The big account spends 60 + 30 = 90 coins over two topics and the small one spends 40, so
    // the big one ranks first and its row shows 90.
    TopicRoutes.addTopic(server, (String) small.get("account_id"), "title", "小户置顶", "", 0, 40);
    TopicRankingActivity a = start(TopicRankingActivity.class);
    ListView list = (ListView) a.findViewById(R.id.listView);
    // The adapter is set only after loading, so it is null-checked first.
    waitUntil(() -> list.getAdapter() != null && row(list, "小户") >= 0);
    assertTrue(row(list, "大户") < row(list, "小户"));
    View first = list.getAdapter().getView(row(list, "大户"), null, list);
    assertEquals("消耗校园币：90", ((TextView) first.findViewById(R.id.text_balance)).getText().toString());

    first.findViewById(R.id.image_head).performClick();
    Intent page = waitForStarted();
    assertEquals(CenterUserTopicActivity.class.getName(), page.getComponent().getClassName());
    assertEquals(big.get("account_id"), page.getStringExtra("accountId"));
  }
}

/*
 * Checks the level screen: it shows the user's rank among friends and across the campus, plus a
 * level name. Its friend-level entry opens the friends screen with a ranking title, and the
 * accountId and level extras passed in drive what it loads.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlero.campus.R;

public class CenterUserLevelActivityTest extends CentreTest {

  @Test
  public void showsRanksAndOpensTheFriendLevelRanking() throws Exception {
    Map<String, Object> me = loggedIn("13530000301", "阿明");
    me.put("level", 40);
    Map<String, Object> high = account("13530000302", "小红");
    high.put("level", 45);
    Map<String, Object> low = account("13530000303", "小刚");
    account("13530000304", "路人").put("level", 50);
    server.store.set(server.store.follows, id(me)).add(id(high));
    server.store.set(server.store.follows, id(me)).add(id(low));

    Intent i = new Intent(RuntimeEnvironment.getApplication(), CenterUserLevelActivity.class)
        .putExtra("accountId", id(me)).putExtra("level", 40);
    CenterUserLevelActivity a = start(i, CenterUserLevelActivity.class);
    TextView friendRank = a.findViewById(R.id.tv_friend_ranking);
    // The friend rank counts the user and the two friends: 45 comes before the user's 40, giving
    // 2/3. On the campus, the stranger at 50 and the friend at 45 both rank higher, so the user is
    // 3.
    waitUntil(() -> friendRank.getText().toString().equals("2/3"));
    assertEquals("3", ((TextView) a.findViewById(R.id.tv_campus_ranking)).getText().toString());
    assertEquals("新生", ((TextView) a.findViewById(R.id.tv_level_name)).getText().toString());

    click(a, R.id.friend_level);
    CenterUserFriendsActivity ranking = start(waitForStarted(), CenterUserFriendsActivity.class);
    assertEquals("好友等级排名", ((TextView) ranking.findViewById(R.id.top_title)).getText().toString());
    ListView list = ranking.findViewById(R.id.listView);
    waitUntil(() -> list.getAdapter() != null);
    // The ranking lists the two followed accounts, the higher-level one first.
    assertEquals("[小红 校园币：100.0, 小刚 校园币：100.0]", rows(list).toString());
  }
}

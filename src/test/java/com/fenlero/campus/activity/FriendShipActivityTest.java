/*
 * Checks the older feed screen, whose square and friends feeds sit in a ViewPager switched by
 * radio tabs. One topic by a followed author appears in both feeds, the friends tab moves the
 * pager to page 1, and the add button starts the publish screen.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.Topic;
import com.fenlero.campus.fragment.FriendFragmentItem;
import com.fenlero.campus.fragment.SquareFragmentItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stubserver.TopicRoutes;

public class FriendShipActivityTest extends AppTest {

  /** Whether a shown list of this page class has a topic with this content. */
  private static boolean shows(FriendShipActivity a, Class<?> page, String content) throws Exception {
    // Only shown lists whose pull listener is of the given page class are searched, so off-screen
    // pages do not count; it returns false while every matching list lacks the topic.
    for (PullToRefreshListView v : lists(a.getWindow().getDecorView())) {
      if (!v.isShown() || listener(v).getClass() != page) continue;
      for (int i = 0; i < adapter(v).getCount(); i++) {
        if (((Topic) adapter(v).getItem(i)).getContent().equals(content)) return true;
      }
    }
    return false;
  }

  @Test
  public void pagesShowTheSquareAndTheFriendsFeeds() throws Exception {
    Map<String, Object> me = loggedIn("13520000101", "交友一");
    Map<String, Object> followed = server.store.addAccount("13520000102", "secret1", "交友作者", "1");
    server.store.set(server.store.follows, (String) me.get("account_id")).add((String) followed.get("account_id"));
    TopicRoutes.addTopic(server, (String) followed.get("account_id"), "title", "交友页帖", "", 0, 0);
    FriendShipActivity a = start(FriendShipActivity.class);
    assertTrue(((RadioButton) a.findViewById(R.id.tab_square)).isChecked());
    // Waits because the feed loads after start; the same topic must then show in the friends feed
    // too, since its author is followed.
    waitUntil(() -> shows(a, SquareFragmentItem.class, "交友页帖"));
    click(a, R.id.tab_friend);
    assertTrue(((RadioButton) a.findViewById(R.id.tab_friend)).isChecked());
    assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
    waitUntil(() -> shows(a, FriendFragmentItem.class, "交友页帖"));
    click(a, R.id.btn_add);
    assertEquals(PublishTopicActivity.class.getName(), waitForStarted().getComponent().getClassName());
  }
}

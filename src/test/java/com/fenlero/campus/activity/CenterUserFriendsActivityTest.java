/*
 * Tests the friends list: rows come from the follow set on the stub server. A swipe-menu unfollow
 * removes the row and the follow. With 22 followed accounts, one fling to the end brings the list
 * from 10 to 20 rows.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import android.widget.ListView;

import com.fenlero.campus.R;

public class CenterUserFriendsActivityTest extends CentreTest {

  @Test
  public void swipeUnfollowsAFriend() throws Exception {
    Map<String, Object> me = loggedIn("13530000401", "阿明");
    Map<String, Object> a = account("13530000402", "小红");
    a.put("level", 3);
    Map<String, Object> b = account("13530000403", "小刚");
    server.store.set(server.store.follows, id(me)).add(id(a));
    server.store.set(server.store.follows, id(me)).add(id(b));

    CenterUserFriendsActivity friends = start(CenterUserFriendsActivity.class);
    ListView list = friends.findViewById(R.id.listView);
    waitUntil(() -> list.getAdapter() != null);
    // Rows follow the order the follows were added, and the level given to the first friend does
    // not change what the row shows.
    assertEquals("[小红 校园币：100.0, 小刚 校园币：100.0]", rows(list).toString());

    swipeMenu(list, 0, "取消关注");
    assertEquals("取消成功", waitForToast());
    assertEquals("[小刚 校园币：100.0]", rows(list).toString());
    // After the unfollow, the server's follow set must hold only the second friend's id.
    assertEquals("[" + id(b) + "]", server.store.set(server.store.follows, id(me)).toString());
  }

  @Test
  public void flingingToTheEndLoadsTheNextPageOnce() throws Exception {
    Map<String, Object> me = loggedIn("13530000404", "阿明");
    // Suffixes 10 to 31 create 22 distinct followed accounts, more than two pages of 10.
    for (int i = 0; i < 22; i++) {
      server.store.set(server.store.follows, id(me)).add(id(account("135300004" + (10 + i), "好友" + i)));
    }
    CenterUserFriendsActivity friends = start(CenterUserFriendsActivity.class);
    ListView list = friends.findViewById(R.id.listView);
    waitUntil(() -> list.getAdapter() != null && count(list) == 10);
    flingToEnd(list);
    waitForReplies();
    assertEquals(20, count(list));
  }
}

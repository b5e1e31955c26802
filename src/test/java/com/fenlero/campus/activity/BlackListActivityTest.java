/*
 * Checks the blocked-accounts screen against the stub server: 22 blocks are seeded for the
 * logged-in account. The screen shows a first page of 10 rows and loads one more page after a
 * single fling. A swipe-menu unblock removes both the row and the block stored on the server.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Map;

import org.junit.Test;

import android.widget.ListView;

import com.fenlero.campus.R;

public class BlackListActivityTest extends CentreTest {

  @Test
  public void flingingToTheEndLoadsTheNextPageOnceAndSwipeUnblocks() throws Exception {
    Map<String, Object> me = loggedIn("13530000501", "阿明");
    String first = null;
    // Suffixes 10 to 31 give 22 distinct account numbers of equal length, and first keeps the id
    // of the earliest, which becomes row 0.
    for (int i = 0; i < 22; i++) {
      String other = id(account("135300005" + (10 + i), "黑名单" + i));
      server.store.set(server.store.blocks, id(me)).add(other);
      if (first == null) first = other;
    }
    BlackListActivity black = start(BlackListActivity.class);
    ListView list = black.findViewById(R.id.lv_black);
    waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
    assertEquals("黑名单0 校园币：100", rows(list).get(0));

    flingToEnd(list); // one fling asks one page
    waitForReplies();
    assertEquals(20, list.getAdapter().getCount());
    assertEquals("黑名单19 校园币：100", rows(list).get(19));

    // Unblocking row 0 should leave 19 of the 20 loaded rows and remove exactly that first id from
    // the server's block set.
    swipeMenu(list, 0, "取消拉黑");
    assertEquals("取消成功", waitForToast());
    assertEquals(19, list.getAdapter().getCount());
    assertFalse(server.store.set(server.store.blocks, id(me)).contains(first));
  }
}

/*
 * Covers the coin screens: the balance page and the four screens it opens, the spent and earned
 * history filtered by status, and the two ranking lists. The ranking lists are the coin ranking
 * and the savings ranking, each with a friends tab and a whole-campus tab. Data is put straight
 * into the stub server's store, or posted through its mall route, before each screen starts. The
 * last test checks that a tab switch during a page load does not mix the two lists.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlero.campus.R;
import com.fenlero.campus.secret.CampusEncoder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class CenterUserBalanceActivityTest extends CentreTest {

  /**
   * Adds one coin record for account a to the server store; status picks which history it belongs
   * to, and in this class "1" is the spent side.
   */
  private static void coins(Map<String, Object> a, String status, String amount, String description, String time) {
    Map<String, Object> c = new LinkedHashMap<String, Object>();
    c.put("account_id", id(a));
    c.put("status", status);
    c.put("amount", amount);
    c.put("description", description);
    c.put("pay_time", time);
    server.store.coins.add(c);
  }

  /**
   * Clicks the view and describes the started screen as its short class name, plus ":" and the
   * status extra when one is set, so one string checks both target and mode.
   */
  private static String opened(CenterUserBalanceActivity a, int id) throws Exception {
    click(a, id);
    Intent next = waitForStarted();
    return next.getComponent().getShortClassName() + (next.hasExtra("status") ? ":" + next.getStringExtra("status") : "");
  }

  @Test
  public void balanceOpensHistoryAndRankings() throws Exception {
    loggedIn("13530000601", "阿明");
    Intent i = new Intent(RuntimeEnvironment.getApplication(), CenterUserBalanceActivity.class).putExtra("balance", "88.5");
    CenterUserBalanceActivity a = start(i, CenterUserBalanceActivity.class);
    assertEquals("88.5", ((TextView) a.findViewById(R.id.tv_balance)).getText().toString());
    // The out and in entries open the same history screen and differ only by status, 1 for spent
    // and 2 for earned.
    assertEquals(".activity.ExpenditureAndEarningCurrencyActivity:1", opened(a, R.id.out));
    assertEquals(".activity.ExpenditureAndEarningCurrencyActivity:2", opened(a, R.id.in));
    assertEquals(".activity.FriendCampusCurrencyRankingActivity", opened(a, R.id.campus_currency_ranking));
    assertEquals(".activity.FriendCampusCurrencyRankingActivity1", opened(a, R.id.friend_campus_currency_ranking));
  }

  @Test
  public void spentHistoryListsOnlyTheSpentCoins() throws Exception {
    Map<String, Object> me = loggedIn("13530000602", "阿明");
    // Of these three records, only the two with status "1" may show. They are listed newest first,
    // so 06-03 comes before 06-01, and pay_time loses its year on screen.
    coins(me, "1", "5", "帖子置顶", "2015-06-01 10:00");
    coins(me, "2", "0.5", "帖子被赞", "2015-06-02 11:00");
    coins(me, "1", "2", "购买商品", "2015-06-03 12:00");
    Intent i = new Intent(RuntimeEnvironment.getApplication(), ExpenditureAndEarningCurrencyActivity.class).putExtra("status", "1");
    ExpenditureAndEarningCurrencyActivity a = start(i, ExpenditureAndEarningCurrencyActivity.class);
    ListView list = a.findViewById(R.id.lv_expenditure);
    waitUntil(() -> list.getAdapter() != null);
    assertEquals("支出明细", ((TextView) a.findViewById(R.id.top_title)).getText().toString());
    assertEquals("[支出2 06-03 12:00 购买商品, 支出5 06-01 10:00 帖子置顶]", rows(list).toString());
  }

  @Test
  public void coinRankingShowsFriendsThenTheWholeCampus() throws Exception {
    Map<String, Object> me = loggedIn("13530000603", "阿明");
    // The balance is stored as a double, but the ranking rows print 500000 and 300 without
    // decimals; the friends tab lists the user and the followed account by balance, highest first.
    me.put("balance", 500000.0);
    Map<String, Object> friend = account("13530000604", "小红");
    friend.put("balance", 300.0);
    account("13530000605", "首富").put("balance", 1000000.0);
    server.store.set(server.store.follows, id(me)).add(id(friend));
    FriendCampusCurrencyRankingActivity a = start(FriendCampusCurrencyRankingActivity.class);
    ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv)).getRefreshableView();
    waitUntil(() -> list.getAdapter() != null && rows(list).size() == 2);
    assertEquals("[阿明 校园币： 500000, 小红 校园币： 300]", rows(list).toString());

    // ly2 switches to the whole-campus ranking. There the richer stranger comes first and the user
    // second, and the user's row is marked as self and carries a title.
    click(a, R.id.ly2);
    waitUntil(() -> rows(list).size() > 2);
    List<String> campus = rows(list);
    assertEquals("首富 [富可敌国] 校园币： 1000000", campus.get(0));
    assertEquals("阿明 [腰缠万贯] 自己 校园币： 500000", campus.get(1));
  }

  @Test
  public void savingsRankingShowsMoneySaved() throws Exception {
    Map<String, Object> me = loggedIn("13530000606", "阿明");
    Map<String, Object> friend = account("13530000607", "小红");
    // The friend's order spends 30 coins, so the savings ranking should show 3元 for that friend.
    post(MALL + "saveOrder", "md5SaveOrder", CampusEncoder.encoder(id(friend), "101", "30")); // every 10 coins save 1 元
    server.store.set(server.store.follows, id(me)).add(id(friend));
    FriendCampusCurrencyRankingActivity1 a = start(FriendCampusCurrencyRankingActivity1.class);
    ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv)).getRefreshableView();
    waitUntil(() -> list.getAdapter() != null && rows(list).size() == 2);
    assertEquals("省钱排名", ((TextView) a.findViewById(R.id.top_title_friend)).getText().toString());
    assertEquals("小红 节省人民币： 3元", rows(list).get(0));
  }

  @Test
  public void aTabTappedWhileAPageLoadsShowsOnlyItsOwnRanking() throws Exception {
    Map<String, Object> me = loggedIn("13530000608", "阿明");
    // Eleven followed accounts make the friends list longer than one page of 10, so pulling up
    // starts a second page request.
    for (int i = 0; i < 11; i++) {
      server.store.set(server.store.follows, id(me)).add(id(account("135300006" + (10 + i), "好友" + i)));
    }
    for (Class<? extends Activity> c : Arrays.asList(FriendCampusCurrencyRankingActivity.class, FriendCampusCurrencyRankingActivity1.class)) {
      Activity a = start(c);
      PullToRefreshListView lv = a.findViewById(R.id.lv);
      waitUntil(() -> count(lv.getRefreshableView()) == 10);
      // The campus tab is tapped before that reply returns; after all replies, the list must still
      // hold 10 rows, so the late friends page was not appended to the campus list.
      pullUp(lv); // the friends' second page is on its way when the campus tab is tapped
      a.findViewById(R.id.ly2).performClick();
      waitForReplies();
      assertEquals(10, count(lv.getRefreshableView()));
    }
  }
}

/*
 * Exercises the mall home screen against the stub server. The first load must list six recommended
 * goods. A category tile and a goods row must each open their screen with the right extras, and
 * the bottom buttons must reach the cart and the orders screen. A pull-up must append a page of
 * three, and starting with an "id" extra of 3 must forward straight to the orders screen.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.HomeCommdityRecommendList;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class HomeMallActivityTest extends AppTest {

  /**
   * Class name of the next started activity, used where only the destination matters and no extra
   * is checked.
   */
  private static String started() throws Exception {
    return waitForStarted().getComponent().getClassName();
  }

  @Test
  public void homeShowsRecommendedGoodsAndLeadsToCategoriesGoodsCartAndOrders() throws Exception {
    loggedIn("13550000201", "逛街");
    HomeMallActivity a = start(HomeMallActivity.class);
    // The pull-to-refresh wrapper holds the real ListView, which is where the adapter and any
    // header rows live.
    ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_home_mall)).getRefreshableView();
    waitUntil(() -> adapter(lv).getCount() == 6);
    assertEquals("牛肉面", ((TextView) row(lv, 0).findViewById(R.id.tv_name_commodity)).getText().toString());

    GridView grid = a.findViewById(R.id.gv_home_grid);
    // Grid child 3 is the fourth tile, and its position 3 must be passed on unchanged as the "id"
    // extra, as the following asserts check.
    assertEquals("酒店", ((TextView) grid.getChildAt(3).findViewById(R.id.tv_text)).getText().toString());
    grid.performItemClick(grid.getChildAt(3), 3, 3);
    Intent next = waitForStarted();
    assertEquals(HomeMallGridViewActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(3, next.getIntExtra("id", -1));

    // Positions given to performItemClick include header views, so the header count is added to
    // adapter index 1 to hit the second goods item. That item must travel to the detail screen as
    // a serializable extra.
    lv.performItemClick(row(lv, 1), lv.getHeaderViewsCount() + 1, 1);
    next = waitForStarted();
    assertEquals(HomeCommodityDetailsActivty.class.getName(), next.getComponent().getClassName());
    assertEquals("炸酱面", ((HomeCommdityRecommendList) next.getSerializableExtra("Intent_HomeCommdityRecommendList")).getName());

    click(a, R.id.btn_home_02);
    assertEquals(HomeShopCartActivty.class.getName(), started());
    click(a, R.id.btn_home_03);
    assertEquals(MallMarkManActivity.class.getName(), started());
  }

  @Test
  public void pullUpAddsTheNextPage() throws Exception {
    HomeMallActivity a = start(HomeMallActivity.class);
    PullToRefreshListView ptr = a.findViewById(R.id.lv_home_mall);
    waitUntil(() -> adapter(ptr.getRefreshableView()).getCount() == 6);
    // Calls the pull-up callback directly instead of simulating a drag. The count rising from 6 to
    // 9 shows the next page was appended to the list, not swapped in for it.
    a.onPullUpToRefresh(ptr);
    waitUntil(() -> adapter(ptr.getRefreshableView()).getCount() == 9);
  }

  @Test
  public void openedAfterAnOrderShowsTheOrders() throws Exception {
    loggedIn("13550000202", "逛街");
    // An "id" of 3 in the start intent, the same value the cart sends after an order, must forward
    // to the orders screen as the mall is created.
    start(new Intent(RuntimeEnvironment.getApplication(), HomeMallActivity.class).putExtra("id", 3), HomeMallActivity.class);
    assertEquals(MallMarkManActivity.class.getName(), started());
  }
}

/*
 * Opens a category's shop list by its "id" extra and checks the title, paged loading and tabs. The
 * first page holds six shops. A pull-up replaces them with the second page of two, and a further
 * pull-up reports the end with a toast. A tab click loads four shops, and a fresh screen for the
 * same category starts again at six.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.HomeGridItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class HomeMallGridViewActivityTest extends AppTest {

  /**
   * Builds the intent the mall grid would send, with the category index under "id".
   */
  private static HomeMallGridViewActivity open(int category) {
    return start(new Intent(RuntimeEnvironment.getApplication(), HomeMallGridViewActivity.class).putExtra("id", category),
        HomeMallGridViewActivity.class);
  }

  /** The list of the first page (all four pages share one adapter). */
  private static PullToRefreshListView list(HomeMallGridViewActivity a) {
    return a.findViewById(R.id.lv_home_grid_list);
  }

  /**
   * Counts zero while no adapter is set, so waitUntil can poll before the first reply without a
   * null pointer.
   */
  private static int count(HomeMallGridViewActivity a) {
    ListAdapter adapter = adapter(list(a));
    return adapter == null ? 0 : adapter.getCount();
  }

  private static String name(ListView lv, int position) {
    return ((TextView) row(lv, position).findViewById(R.id.tv_merchant_name)).getText().toString();
  }

  @Test
  public void categoryListsItsShopsAndAShopOpensItsDetails() throws Exception {
    HomeMallGridViewActivity a = open(0);
    assertEquals("美食", ((TextView) a.findViewById(R.id.tv_grid_title_show)).getText().toString());
    waitUntil(() -> count(a) == 6);
    ListView lv = list(a).getRefreshableView();
    assertEquals("老王面馆", name(lv, 0));
    // The header count is added so that adapter index 1, the second shop, is the one clicked.
    lv.performItemClick(row(lv, 1), lv.getHeaderViewsCount() + 1, 1);
    Intent next = waitForStarted();
    assertEquals(HomeMallDetailsActivty.class.getName(), next.getComponent().getClassName());
    // The detail screen receives the whole shop object under "homeMall", and here it must be the
    // second shop.
    assertEquals("川味小厨", ((HomeGridItem) next.getSerializableExtra("homeMall")).getName());
  }

  @Test
  public void pullUpShowsTheNextPageThenTheEnd() throws Exception {
    HomeMallGridViewActivity a = open(0);
    waitUntil(() -> count(a) == 6);
    pullUp(list(a));
    // The count drops to 2 rather than rising to 8, so this screen replaces the list with each
    // page instead of appending. The first name comes from page two.
    waitUntil(() -> count(a) == 2);
    assertEquals("湘里人家", name(list(a).getRefreshableView(), 0));
    pullUp(list(a));
    // The third pull-up finds no more shops, which is signalled only by this toast.
    waitUntil(() -> "数据加载完毕".equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void aTabShowsItsFirstPageAndTheNextScreenStartsOnAllShops() throws Exception {
    HomeMallGridViewActivity a = open(0);
    waitUntil(() -> count(a) == 6);
    click(a, R.id.layout_grid01);
    // Choosing this tab must reload the shared list with that tab's first page of four.
    waitUntil(() -> count(a) == 4);
    // A second screen opened after a tab change must again start on all six shops, so the chosen
    // tab must not carry over between instances.
    HomeMallGridViewActivity b = open(0);
    waitUntil(() -> count(b) == 6);
  }
}

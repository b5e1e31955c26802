/*
 * Opens the exam introduction list and waits until the stub server's three exams fill the adapter.
 * It then clicks list position 2 and checks that the detail screen is started with that exam's
 * HTML description under the des extra.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.content.Intent;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class IntroductionActivityTest extends AppTest {

  @Test
  public void examIntroductionListsExamsAndARowOpensItsDetail() throws Exception {
    IntroductionActivity a = start(IntroductionActivity.class);
    assertEquals("考试介绍", ((TextView) a.findViewById(R.id.top_title)).getText().toString());
    PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv);
    waitUntil(() -> adapter(lv).getCount() == 3);
    // The position goes straight to the list view, so any header rows count toward it.
    lv.getRefreshableView().performItemClick(null, 2, 0);
    Intent detail = waitForStarted();
    assertEquals(IntroductionItemActivity.class.getName(), detail.getComponent().getClassName());
    assertEquals("<p>四六级考试须提前三十分钟入场，禁止携带电子设备。</p>", detail.getStringExtra("des"));
  }
}

/*
 * Checks three ways WebActivity fills its page under the given title: the school description it
 * loads itself, HTML passed in "des", or a page at "url". Also checks that WebActivity3 loads the
 * URL passed in "data".
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;

/** The school introduction and the other pages WebActivity and WebActivity3 show. */
public class WebActivityTest extends AppTest {

  private static String shown(Activity a) {
    WebView web = (WebView) a.findViewById(R.id.webView);
    // Returns null until the activity has called loadDataWithBaseURL, which lets waitUntil poll
    // for the description that loads later.
    return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
  }

  private static String title(Activity a) {
    return ((TextView) a.findViewById(R.id.top_title)).getText().toString();
  }

  private static Intent web() {
    return new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
  }

  @Test
  public void schoolIntroductionShowsTheSchoolsDescription() throws Exception {
    // Type -1 selects the school introduction, which sets its title at once but loads its text
    // afterwards.
    WebActivity a = start(web().putExtra("type", -1), WebActivity.class);
    assertEquals("学校简介", title(a));
    waitUntil(() -> shown(a) != null);
    assertTrue(shown(a).contains("<div class=\"img-list\" id=\"imgsid\"><p>示例大学创建于1952年"));
  }

  @Test
  public void showsTheHtmlAndTitleItIsGiven() {
    WebActivity a = start(web().putExtra("des", "<p>王芳，副教授</p>").putExtra("title", "王芳"), WebActivity.class);
    assertEquals("王芳", title(a));
    // The passed HTML is placed into a page template, just before the closing div, body and html
    // tags.
    assertTrue(shown(a).contains("<p>王芳，副教授</p></div></body></html>"));
  }

  @Test
  public void loadsTheAddressItIsGiven() {
    WebActivity a = start(web().putExtra("title", "地图").putExtra("url", "http://www.campus.example/map.html"),
        WebActivity.class);
    assertEquals("地图", title(a));
    assertEquals("http://www.campus.example/map.html", shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
  }

  @Test
  public void webActivity3LoadsTheAddressAndBackButtonCloses() {
    Intent i = new Intent().putExtra("data", "http://admin.campusmall.example/ditu.html?x=1&y=2").putExtra("title", "地图详情");
    WebActivity3 a = start(i, WebActivity3.class);
    assertEquals("地图详情", title(a));
    assertEquals("http://admin.campusmall.example/ditu.html?x=1&y=2",
        shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
    click(a, R.id.btn_back);
    // The back button finishes the activity.
    assertTrue(a.isFinishing());
  }
}

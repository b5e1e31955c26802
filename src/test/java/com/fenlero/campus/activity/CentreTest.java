package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.util.ReflectionHelpers;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlero.campus.AppTest;

/** The user-centre tests' ways to act as other users and to read and swipe list rows. */
public abstract class CentreTest extends AppTest {

  protected static Map<String, Object> account(String tel, String name) {
    return server.store.addAccount(tel, "secret1", name, "1");
  }

  protected static String id(Map<String, Object> account) {
    return (String) account.get("account_id");
  }

  /** The text of each row the list's adapter shows, its TextViews joined by spaces. */
  protected static List<String> rows(ListView list) {
    ListAdapter a = adapter(list);
    List<String> rows = new ArrayList<String>();
    for (int i = 0; a != null && i < a.getCount(); i++) {
      StringBuilder b = new StringBuilder();
      texts(a.getView(i, null, list), b);
      rows.add(b.toString().trim());
    }
    return rows;
  }

  /** How many rows the list's own adapter holds (without the pull-to-refresh frames). */
  protected static int count(ListView list) {
    ListAdapter a = adapter(list);
    return a == null ? 0 : a.getCount();
  }

  protected static View row(ListView list, int position) {
    return list.getAdapter().getView(position, null, list);
  }

  private static void texts(View v, StringBuilder b) {
    if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0) b.append(((TextView) v).getText()).append(' ');
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }
  }

  /** Taps the swiped-open menu button titled so on a row of a SwipeMenuListView. */
  protected static void swipeMenu(ListView list, int position, String title) {
    View button = find(row(list, position), title);
    ((View) button.getParent()).performClick();
    assertEquals("rows the list was told of", list.getAdapter().getCount(), list.getCount()); // before any reply
  }

  private static View find(View v, String text) {
    if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View f = find(((ViewGroup) v).getChildAt(i), text);
        if (f != null) return f;
      }
    }
    return null;
  }

  /** Lays the list out tall enough for all its rows. */
  protected static void layOut(ListView list) {
    list.forceLayout();
    list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 20000);
  }

  /** Lays the list out and tells its scroll listener the scroll stopped. */
  protected static void scrollToEnd(ListView list) {
    layOut(list);
    AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
    l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
  }

  /** Lays the list out; its scroll listener hears a whole fling (touch, fling, stop) before any reply. */
  protected static void flingToEnd(ListView list) {
    layOut(list);
    AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
    l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
    l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
  }
}

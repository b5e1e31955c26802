/*
 * Common base for the app's screens. On create it registers the activity with ScreenManager, calls
 * the subclass's addActvity hook and records the screen density in dpi. Low memory clears Glide's
 * memory cache and requests garbage collection, and destroy also clears Glide's memory cache.
 */
package com.fenlero.campus.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.fenlero.campus.utils.ScreenManager;

public abstract class BaseActivity extends FragmentActivity {
  public final String TAG = getClass().getSimpleName();

  int densityDpi;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ScreenManager.getScreenManager().pushActivity(this);
    addActvity();
    densityDpi = getDpi();
    Log.i("AA", TAG + "["+ getClass().getPackage().getName() +"]");
  }

  @Override
  public void onLowMemory() {
    Glide.get(getApplicationContext()).clearMemory();
    System.gc();
    super.onLowMemory();
  }

  /**
   * Reads the default display's metrics, e.g. 480 on an xxhdpi screen.
   */
  public int getDpi() {
    DisplayMetrics metric = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metric); 
    return metric.densityDpi;
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    Glide.get(this).clearMemory();
  }

  /**
   * 将该Activity添加到堆栈
   */
  public abstract void addActvity();

}

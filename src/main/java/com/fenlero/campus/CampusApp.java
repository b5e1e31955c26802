/*
 * Sets up process-wide services when the app starts and holds static session state that other
 * classes read and write through static accessors. onCreate installs the crash handler, then
 * Glide, then Volley. Any exception there is printed and rethrown as a NullPointerException, so a
 * failed setup stops the process. On low memory, Glide's memory cache is cleared on the calling
 * thread and its disk cache on a new thread.
 */
package com.fenlero.campus;

import android.app.Application;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.fenlero.campus.entity.SchoolInfo;
import com.fenlero.campus.entity.UserAccount;
import com.fenlero.campus.entity.WxInfoEntity;
import com.fenlero.campus.utils.VolleyUtils;

public class CampusApp extends Application
{

  /**
   * Null until setUser is called; the black-list screen calls methods on it without a null check.
   */
  private static UserAccount mUser = null;
  
  private static WxInfoEntity infoEntity = null;

  public static SchoolInfo schoolInfo = null;

  public static int start_shop_number = 0;


  @Override
  public void onCreate() {
    super.onCreate();
    try {
      CrashHandler.getInstance().init(getApplicationContext());
      initGlide();
      initVolley();
    } catch (Exception e) {
      e.printStackTrace();
      throw new NullPointerException("CampusApp init null!");
    }
  }


  private void initVolley() {
    VolleyUtils.init(getApplicationContext());
  }

  private void initGlide() {
    Glide.get(this).setMemoryCategory(MemoryCategory.HIGH);
    Log.d("TAG", Glide.getPhotoCacheDir(this).getAbsolutePath());
  }

  @Override
  public void onLowMemory() {
    Glide.get(this).clearMemory();
    // Glide clears its disk cache only off the main thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        Glide.get(CampusApp.this).clearDiskCache();
      }
    }).start();
    super.onLowMemory();
  }
  
  public static UserAccount getUserAccount() {
    return mUser;
  }
  
  public static void setUser(UserAccount user)
  {

    mUser = user;
  }
  
  public static WxInfoEntity getInfoEntity() {
    return infoEntity;
  }

  public static void setInfoEntity(WxInfoEntity infoEntity) {
    CampusApp.infoEntity = infoEntity;
  }

}

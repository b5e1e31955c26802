package com.fenlero.campus.utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/** The app's own stack of open screens, so that a logout, a forced logout or "exit" can close them. */
public class ScreenManager {

  private static ScreenManager instance;

  private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

  public static synchronized ScreenManager getScreenManager() {
    if (instance == null) instance = new ScreenManager();
    return instance;
  }

  public synchronized void pushActivity(Activity activity) {
    for (WeakReference<Activity> ref : activities) {
      if (ref.get() == activity) return;
    }
    activities.add(new WeakReference<Activity>(activity));
  }

  /** Finishes every open screen but the newest one; with {@code all}, the newest one too. */
  public synchronized void popAllActivityExceptOne(boolean all) {
    Activity newest = null;
    for (WeakReference<Activity> ref : activities) {
      Activity a = ref.get();
      if (a != null && !a.isFinishing()) newest = a;
    }
    for (WeakReference<Activity> ref : activities) {
      Activity a = ref.get();
      if (a != null && (all || a != newest)) a.finish();
    }
    activities.clear();
    if (!all && newest != null) activities.add(new WeakReference<Activity>(newest));
  }
}

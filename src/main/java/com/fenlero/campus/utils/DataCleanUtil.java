package com.fenlero.campus.utils;

import java.io.File;

import android.content.Context;

/** Throws away what the app keeps on the device: its databases (saved logins) and its caches. */
public class DataCleanUtil {

  public static void cleanDatabases(Context context) {
    for (String name : context.databaseList()) {
      context.deleteDatabase(name);
    }
  }

  public static void clearAllCache(Context context) {
    deleteDir(context.getCacheDir());
    deleteDir(context.getExternalCacheDir());
  }

  private static void deleteDir(File dir) {
    if (dir == null || !dir.isDirectory()) return;
    for (File f : dir.listFiles()) {
      if (f.isDirectory()) deleteDir(f);
      f.delete();
    }
  }
}

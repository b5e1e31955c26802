package com.fenlero.campus.utils;

import android.util.Log;

public class L {

  public static void v(String msg) {
    Log.v("campus", String.valueOf(msg));
  }
}

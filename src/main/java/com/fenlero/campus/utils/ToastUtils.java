package com.fenlero.campus.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

  public static void showMessage(Context context, String message) {
    if (context == null) return;
    Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
  }
}

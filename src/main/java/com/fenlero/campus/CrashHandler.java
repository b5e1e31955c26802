/*
 * Singleton default uncaught-exception handler. init installs it and keeps the previous default,
 * and each uncaught exception is logged and then passed to that previous handler.
 */
package com.fenlero.campus;

import android.content.Context;
import android.util.Log;

/** Logs an uncaught exception before the default handler ends the app. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

  private static final CrashHandler instance = new CrashHandler();

  private Thread.UncaughtExceptionHandler defaultHandler;

  public static CrashHandler getInstance() {
    return instance;
  }

  public void init(Context context) {
    // A second init would otherwise store this handler as its own previous handler, and
    // uncaughtException would call itself endlessly.
    if (Thread.getDefaultUncaughtExceptionHandler() == this) return;
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    Log.e("CrashHandler", "uncaught exception in " + thread.getName(), ex);
    // With no previous handler, the exception is only logged.
    if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
  }
}

/*
 * Holds one static Handler that any code can store and fetch; null until set.
 */
package com.fenlero.campus;

import android.os.Handler;

public class ShareHandler
{
  public static Handler handler;

  public static Handler getHandler()
  {

    return handler;
  }

  public static void setHandler(Handler handler)
  {

    ShareHandler.handler = handler;
  }

}

/*
 * Checks that DateFormat.displayTime starts using the yesterday prefix at local midnight, not at
 * UTC midnight.
 */
package com.fenlero.campus.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class DateFormatTest {

  @Test
  public void theDayEndsAtLocalMidnight() {
    TimeZone zone = TimeZone.getDefault();
    // A zone whose midnight is not UTC's: in the UTC morning twelve hours ahead, else twelve behind.
    boolean morning = System.currentTimeMillis() % 86400000L < 43200000L;
    TimeZone.setDefault(TimeZone.getTimeZone(morning ? "GMT+12:00" : "GMT-12:00"));
    try {
      Calendar midnight = Calendar.getInstance();
      midnight.set(Calendar.HOUR_OF_DAY, 0);
      midnight.set(Calendar.MINUTE, 0);
      midnight.set(Calendar.SECOND, 0);
      midnight.set(Calendar.MILLISECOND, 0);
      // For example, at UTC 15:00 in GMT-12 it is 03:00 locally, so one second before local
      // midnight is yesterday and gets the prefix. In the morning branch, one second after
      // midnight is today and gets none.
      long t = midnight.getTimeInMillis() + (morning ? 1000 : -1000);
      assertEquals((morning ? "" : "昨天") + new SimpleDateFormat("HH:mm:ss").format(t), DateFormat.displayTime(t));
    } finally {
      // Restores the JVM's default zone for later tests.
      TimeZone.setDefault(zone);
    }
  }
}

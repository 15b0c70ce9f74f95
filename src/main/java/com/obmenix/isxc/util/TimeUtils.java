package com.obmenix.isxc.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility class used for time-related tasks, such as formatting dates and times
 * for GUI elements.
 */
public abstract class TimeUtils {

  public static final long MILLISECONDS_IN_DAY = (24 * 60 * 60 * 1000);
  private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MMM d, yyyy");
  private static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("MMM d, yyyy h:mm:ss a");
  private static final DateFormat DATE_TIME24_FORMAT = new SimpleDateFormat("MMM d, yyyy HH:mm:ss");
  private static final DateFormat TIME_FORMAT = new SimpleDateFormat("h:mm a");
  private static final DateFormat TIME24_FORMAT = new SimpleDateFormat("HH:mm");
  private static final DateFormat DATE_TIME24_ZONE_FORMAT = new SimpleDateFormat("dd MMM yyyy HH:mm:ss z");

  public static synchronized String date(Date date) {
    return DATE_FORMAT.format(date);
  }

  public static synchronized String dateTime(Date date) {
    return DATE_TIME_FORMAT.format(date);
  }

  public static synchronized String dateTime24(Date date) {
    return DATE_TIME24_FORMAT.format(date);
  }

  public static synchronized String time(Date date) {
    return TIME_FORMAT.format(date);
  }

  public static synchronized String time24(Date date) {
    return TIME24_FORMAT.format(date);
  }

  /**
   * @param time in ms from epoch
   * @return last epoch time at midnight by UTC timezone, no DST changes
   */
  public static long roundToLastMidnightUTC(long time) {
    return (time / MILLISECONDS_IN_DAY) * MILLISECONDS_IN_DAY;
  }

  /**
   * @param time in ms from epoch
   * @return next epoch time at midnight by UTC timezone, no DST changes
   */
  public static long roundToNextMidnightUTC(long time) {
    return roundToLastMidnightUTC(time + MILLISECONDS_IN_DAY);
  }

  /**
   * @param time in ms from epoch
   * @return last epoch time at midnight by local timezone
   */
  public static long roundToLastMidnight(long time) {
    return roundToLastMidnight(Calendar.getInstance(), time);
  }

  /**
   * @param date
   * @return last epoch time at midnight by local timezone
   */
  public static long roundToLastMidnight(Date date) {
    return roundToLastMidnight(date.getTime());
  }

  /**
   * @param c calendar
   * @param time in ms from epoch
   * @return last epoch time at midnight by local timezone
   */
  public static long roundToLastMidnight(Calendar c, long time) {

    c.setTimeInMillis(time);

    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);

    return c.getTimeInMillis();
  }

  /**
   * @param date in ms from epoch
   * @return next epoch time at midnight by local timezone
   */
  public static long roundToNextMidnight(long date) {
    return roundToNextMidnight(Calendar.getInstance(), date);
  }

  /**
   * @param date
   * @return next epoch time at midnight by local timezone
   */
  public static long roundToNextMidnight(Date date) {
    return roundToNextMidnight(date.getTime());
  }

  /**
   * @param c calendar
   * @param time in ms from epoch
   * @return next epoch time at midnight by local timezone
   */
  public static long roundToNextMidnight(Calendar c, long time) {
    roundToLastMidnight(c, time);
    c.add(Calendar.DAY_OF_YEAR, 1);
    return c.getTimeInMillis();
  }


  /**
   * @param t1 epoch time 1
   * @param t2 epoch time 2
   * @return whether t1, t2 are on the same day in timezone tz
   */
  public static boolean equalsYMD(long t1, long t2, TimeZone tz) {

    Calendar c1 = Calendar.getInstance(tz);
    Calendar c2 = Calendar.getInstance(tz);

    c1.setTimeInMillis(t1);
    c2.setTimeInMillis(t2);

    return equalsYMD(c1, c2);
  }

  /**
   * @param t1 epoch time 1
   * @param t2 epoch time 2
   * @return whether t1, t2 are on the same day in default timezone
   */
  public static boolean equalsYMD(long t1, long t2) {

    Calendar c1 = Calendar.getInstance();
    c1.setTimeInMillis(t1);
    int y1 = c1.get(Calendar.YEAR);
    int m1 = c1.get(Calendar.MONTH);
    int d1 = c1.get(Calendar.DAY_OF_MONTH);

    c1.setTimeInMillis(t2);
    int y2 = c1.get(Calendar.YEAR);
    int m2 = c1.get(Calendar.MONTH);
    int d2 = c1.get(Calendar.DAY_OF_MONTH);

    return (y1 == y2) && (m1 == m2) && (d1 == d2);
  }

  /**
   * @param c1 calendar 1
   * @param c2 calendar 2
   * @return whether c1, c2 are on the same day
   */
  public static boolean equalsYMD(Calendar c1, Calendar c2) {
    return (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR))
        && (c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH))
        && (c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH));
  }

  /**
   * @param d1 date 1
   * @param d2 date 2
   * @return whether d1, d2 are on the same day, ignoring time
   */
  public static boolean equalsYMD(Date d1, Date d2) {
    return equalsYMD(d1.getTime(), d2.getTime());
  }
  
  /**
   * @param time in ms from epoch
   * @return epoch time formatted with GMT timezone
   */
  public static synchronized String toGMTString(long time) {
    DATE_TIME24_ZONE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    return DATE_TIME24_ZONE_FORMAT.format(new Date(time));
  }
  
  /**
   * @param time in ms from epoch
   * @return epoch time formatted with this locales timezone
   */
  public static synchronized String toLocalString(long time) {
    return DATE_TIME_FORMAT.format(new Date(time));
  }
  
  private TimeUtils() {
  }
}

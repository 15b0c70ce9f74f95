package com.obmenix.isxc.util;

import java.util.Formatter;
import java.util.Locale;

/**
 * Class which provides helper functions to quickly represent units according to
 * the determined locale of the users device
 * 
 *
 */
public final class Units {
  
  /**
   * @return true if locale is metric (i.e. non-US)
   */
  public static boolean isMetric()  {
    return !Locale.getDefault().equals(Locale.US);
  }

  /**
   * @param lat latitude (-90 -> 90)
   * @param lon longitude (-180 -> 180)
   * @return GPS location string according to locale
   */
  public static String gps(double lat, double lon) {

    final StringBuilder buf = new StringBuilder();
    latitudeOrLongitude(buf, lat, (lat >= 0 ? 'N' : 'S'));

    buf.append(", ");
    latitudeOrLongitude(buf, lon, (lon >= 0 ? 'E' : 'W'));

    return buf.toString();
  }

  protected static void latitudeOrLongitude(StringBuilder buf, double value, char direction) {
    final Formatter formatter = new Formatter(buf);
    formatter.format("%.0f%c ", Double.valueOf(Math.floor(Math.abs(value))), Character.valueOf((char) 0xB0)); // e.g.
                                                                                         // 52°
    formatter.format("%.4f' ", Double.valueOf(Math.abs(value - ((long) value)) * 60)); // e.g.
                                                                                  // 51.2635'
    buf.append(direction);
  }
  
  private Units() {
  }
}

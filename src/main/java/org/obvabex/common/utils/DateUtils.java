/*
 * Converts between dates, epoch milliseconds and clock strings, using SimpleDateFormat with a US
 * locale or fixed-position parsing. getTimeStringToDateLong puts today's date in front of a time
 * string and parses the combination through getDateStringToLong. The last two methods convert
 * between an hours-minutes-seconds string and a duration in milliseconds.
 */
package org.obvabex.common.utils;

import com.ixlefen.flashlight.StringDecoder;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

  public static String getDateToString(Date d, String formatStr) {
    // A new formatter per call means no formatter state is shared between callers; Locale.US keeps
    // month and day names independent of the device language.
    SimpleDateFormat dateFormat = new SimpleDateFormat(formatStr, Locale.US);
    String dateString = dateFormat.format(d);
    return dateString;
  }

  public static String getDateToString(long time, String formatStr) {
    // Negative times yield an empty string instead of a pre-epoch date.
    if (time >= 0) {
      return getDateToString(new Date(time), formatStr);
    } else return "";
  }

  public static long getDateStringToLong(String date, String formatStr) {
    SimpleDateFormat dateFormat = new SimpleDateFormat(formatStr, Locale.US);
    // The ParsePosition overload returns null instead of throwing on failure, which maps to -1;
    // text after the parsed part is ignored.
    Date dateTobeConvert = dateFormat.parse(date, new ParsePosition(0));
    if (dateTobeConvert == null) return -1;

    return dateTobeConvert.getTime();

  }

  public static long getTimeStringToDateLong(String time) {
    String date = getDateToString(new Date(), StringDecoder.decode("")) + " " + time;
    return getDateStringToLong(date, StringDecoder.decode(""));
  }

  public static long getTimeStringToTimeLong(String time) {
    long result;
    try {
      // Fields are taken by fixed position, as in "01:02:03": hours at 0-1, minutes at 3-4,
      // seconds at 6-7, with separators unchecked; a shorter string throws and -1 is returned.
      String hours = time.substring(0, 2);
      String minutes = time.substring(3, 5);
      String seconds = time.substring(6, 8);
      System.out.println(StringDecoder.decode("") + hours + StringDecoder.decode("") + minutes + StringDecoder.decode("") + seconds);

      long hoursLong = Long.parseLong(hours);
      long minutesLong = Long.parseLong(minutes);
      long secondsLong = Long.parseLong(seconds);

      long totalSeconds = hoursLong * 60 * 60 + minutesLong * 60 + secondsLong;
      // E.g. "01:02:03" gives 3600 + 120 + 3 = 3723 seconds, so 3723000 ms.
      result = totalSeconds * 1000;

    } catch (Exception e) {
      return -1;
    }
    return result;
  }

  public static String getTimeLongToTimeString(long time) {
    // Integer division splits the milliseconds, e.g. 3723000 gives 1 hour, (3723 - 3600) / 60 = 2
    // minutes and 3 seconds; hours are not wrapped at 24.
    long hour = time / 1000 / 3600;
    long minu = (time / 1000 - 3600 * hour) / 60;
    long seco = (time / 1000 - 3600 * hour - 60 * minu);
    return String.format(Locale.getDefault(), StringDecoder.decode(""), hour) + StringDecoder.decode("") +
        String.format(Locale.getDefault(), StringDecoder.decode(""), minu) + StringDecoder.decode("") +
        String.format(Locale.getDefault(), StringDecoder.decode(""), seco);
  }
}

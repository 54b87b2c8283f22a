/*
 * Finds a channel marker by scanning the installed APK's zip entries for the first entry whose
 * name starts with a fixed prefix. It then splits that entry name into a primary channel id and a
 * list of further ids. getMetaInfPidFileValue caches the entry name or a built-in default, and
 * parseChannelInfo splits it into the channelId and channelIds statics. getDefaultChannelId and
 * getChannelList start that parse lazily on first use. channelIds is guarded by its own monitor,
 * and getChannelList hands out copies.
 */
package org.obvabex.common.impl;

import android.content.Context;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.obvabex.common.utils.StringCodeUtils;

/**
 * Utils of META-INF
 *
 * 读取meta info file
 */
public class MetaInfFileUtil {

  /**
   * Guarded by synchronizing on the list itself; parseChannelInfo replaces its contents wholesale.
   */
  private static List<String> channelIds = new ArrayList<String>(2);

  private static String metaInfPidValue;

  /**
   * Returns the name of the first matching entry, not its contents; an empty key, no match, or any
   * error opening or reading the zip gives an empty string.
   */
  public static String getMetaInfFileValue(String sourceDir, String key) {
    if (TextUtils.isEmpty(key)) {
      return "";
    }
    String pidStr = "";
    ZipFile zipfile = null;
    try {
      zipfile = new ZipFile(sourceDir);
      Enumeration<? extends ZipEntry> entries = zipfile.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        if (entry != null) {
          String name = entry.getName();
          // A plain prefix test in the zip's own entry order, so the first match wins.
          if (name.startsWith(key)) {
            pidStr = name;
            break;
          }
        }
      }
    } catch (Exception e) {
    } finally {
      // The finally block closes the zip on success, on a miss and after a caught exception.
      if (zipfile != null) {
        try {
          zipfile.close();
        } catch (IOException ignored) {
        }
      }
    }
    return pidStr;
  }

  /**
   * Returns the name of the first APK entry with the channel prefix, or a built-in default.
   * @param context
   * @return the entry name or the default value
   */
  public static String getMetaInfPidFileValue(Context context) {
    // The APK is scanned only while the cache is empty, and a scan that finds nothing is replaced
    // by the built-in default.
    if (TextUtils.isEmpty(metaInfPidValue)) {
      metaInfPidValue = getMetaInfFileValue(context.getApplicationInfo().sourceDir, StringDecoder.decode(""));
    }
    if (TextUtils.isEmpty(metaInfPidValue)) {
      metaInfPidValue = StringCodeUtils.decodeString(new byte[]{});
    }
    return metaInfPidValue;
  }

  private static String channelId;

  private static void parseChannelInfo(Context context) {
    String idStr = getMetaInfPidFileValue(context);
    if (TextUtils.isEmpty(idStr)) {
      return;
    }
    String[] parts = idStr.split(StringDecoder.decode(""));
    // At least three parts are required: part 0 is skipped, part 1 becomes channelId and the rest
    // form the list, so a name split into a, b, c, d gives channelId b and list c, d.
    if (parts == null || parts.length < 3) {
      return;
    }
    String channelId = parts[1];
    if (TextUtils.isEmpty(channelId)) {
      return;
    }
    MetaInfFileUtil.channelId = channelId;
    List<String> temp = new ArrayList<String>();
    for (int i = 2; i < parts.length; i++) {
      temp.add(parts[i]);
    }
    synchronized (channelIds) {
      channelIds.clear();
      channelIds.addAll(temp);
    }
  }

  /**
   * 返回一个默认的渠道号
   * 
   * return 默认渠道号
   */
  public static String getDefaultChannelId(Context context) {
    String channelIdTemp = channelId;
    // Parses only while no channel id is known; the fallback default below is not cached, so a
    // later call parses again.
    if (TextUtils.isEmpty(channelIdTemp)) {
      parseChannelInfo(context);
      channelIdTemp = channelId;
      if (TextUtils.isEmpty(channelIdTemp)) {
        channelIdTemp = StringDecoder.decode("");
      }
    }
    return channelIdTemp;
  }

  /**
   * 拿到渠道号列表
   */
  static List<String> getChannelList(Context context) {
    List<String> ret;
    // Copies under the lock so callers can't change the shared list.
    synchronized (channelIds) {
      ret = new ArrayList<String>(channelIds);
    }
    if (ret.isEmpty()) {
      parseChannelInfo(context);
      synchronized (channelIds) {
        ret = new ArrayList<String>(channelIds);
      }
      // An empty list after a fresh parse raises RuntimeException instead of returning an empty
      // list.
      if (ret.isEmpty()) {
        throw new RuntimeException(StringDecoder.decode(""));
      }
    }

    return ret;
  }
}

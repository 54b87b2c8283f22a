/*
 * Reads processor details from system files and returns them as strings. getMaxCpuFreq counts
 * cores through getNumCores and its directory filter. It reads a leading number from each core's
 * file, divides it by 1e6 and keeps the largest. If no core gives a value, it falls back to a
 * keyed line in another file, found through findValueForKey and parseLeadingInt. The formatted
 * result is cached in a static field, so later calls return the cached string, even an empty one;
 * getCpuName separately returns the first value found after a separator in a file.
 */
package org.obvabex.common.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

import com.ixlefen.flashlight.StringDecoder;
import org.apache.commons.io.IOUtils;

public class CpuInfoUtils {
  /**
   * Cached result of getMaxCpuFreq; null means not computed yet, while an empty string records
   * that no frequency was found.
   */
  private static String maxCpuFreq = null;


  public static String getMaxCpuFreq() {
    if (maxCpuFreq != null) return maxCpuFreq;
    // -1 is a sentinel meaning no core file gave a number; the fallback below tests for exactly
    // this value.
    float maxFreq = -1.0f;

    final int numCpus = getNumCores();
    for (int cpunum = 0; cpunum < numCpus; cpunum++) {
      // The path is a decoded prefix, the core index and a decoded suffix; cores whose file does
      // not exist are skipped.
      String filename = StringDecoder.decode("") + cpunum + StringDecoder.decode("");
      File cpuInfoFile = new File(filename);
      if (cpuInfoFile.exists()) {
        byte[] buffer = new byte[128];
        FileInputStream stream = null;
        try {
          stream = new FileInputStream(cpuInfoFile);
          // A single read of at most 128 bytes; unfilled positions stay zero, which is not a
          // digit, so the scan below stops there.
          stream.read(buffer);

          int endIndex = 0;
          // Trim the first number out of the byte buffer.
          while (buffer[endIndex] >= '0' && buffer[endIndex] <= '9' && endIndex < buffer.length) endIndex++;
          // Only the leading digit run is kept, e.g. bytes "2400000\n" give "2400000", which
          // divides to 2.4. An empty run makes parseFloat throw, and the catch leaves maxFreq
          // unchanged.
          String str = new String(buffer, 0, endIndex);
          float freqBound = Float.parseFloat(str);
          if (freqBound / 1e6f > maxFreq) maxFreq = freqBound / 1e6f;
        } catch (Exception e) {
        } finally {
          IOUtils.closeQuietly(stream);
        }
      }
    }

    // Check if could not find the CPU freq by searching cpu dir
    if (maxFreq == -1.0f) {
      FileInputStream fstream = null;
      try {
        // The fallback value is divided by 1000; if the key is absent findValueForKey returns -1,
        // giving -0.001, which the check below turns into an empty string.
        fstream = new FileInputStream(StringDecoder.decode(""));
        maxFreq = findValueForKey(StringDecoder.decode(""), fstream) / 1000.0f;
      } catch (Exception e) {
        //Silently ignore
      } finally {
        IOUtils.closeQuietly(fstream);
      }
    }

    // Locale.US fixes '.' as the decimal point and ',' as grouping, so 1234.567 formats as
    // "1,234.57" on any device.
    NumberFormat numberFmt = NumberFormat.getNumberInstance(Locale.US);
    numberFmt.setMaximumFractionDigits(2);
    if (maxFreq < 0) maxCpuFreq = "";
    else maxCpuFreq = numberFmt.format(maxFreq);
    return maxCpuFreq;
  }

  /**
   * Reads only the first 1024 bytes and returns the integer following key on the first line that
   * starts with it, or -1 when no line matches or the stream is empty (read gives -1, so the loop
   * never runs).
   */
  private static int findValueForKey(String key, FileInputStream stream) throws IOException {
    byte[] buffer = new byte[1024];
    int len = stream.read(buffer);
    keyloop:
    for (int i = 0; i < len; i++) {
      // A candidate line starts at position 0 or just after a newline; the newline is stepped over
      // so comparison begins on the line's first byte.
      if (buffer[i] == '\n' || i == 0) {
        if (buffer[i] == '\n') i++;
        for (int j = i; j < len; j++) {
          int keyIndex = j - i;
          if (buffer[j] != key.charAt(keyIndex)) {
            continue keyloop;
          }
          // Every key byte matched; parsing starts at the key's last byte, so the first digit run
          // after the key is taken, e.g. the key followed by ":  2400" yields 2400.
          if (keyIndex == key.length() - 1) {
            int value = parseLeadingInt(buffer, j);
            return value;
          }
        }
      }
    }
    return -1;
  }

  /**
   * Returns the first digit run between start and the next newline, or -1 if that line has none; a
   * run too large for int makes parseInt throw to the caller.
   */
  private static int parseLeadingInt(byte[] buffer, int start) {
    //find 1st number.
    for (int i = start; i < buffer.length && buffer[i] != '\n'; i++) {
      if (Character.isDigit(buffer[i])) {
        int digitStart = i;
        int digitEnd = i + 1;
        while (digitEnd < buffer.length && Character.isDigit(buffer[digitEnd])) digitEnd++;
        // With a high byte of 0 this constructor maps each byte directly to a char, which is
        // enough for ASCII digits.
        String str = new String(buffer, 0, digitStart, digitEnd - digitStart);
        return Integer.parseInt(str);
      }
    }
    return -1;
  }

  /**
   * get cpu name.
   */
  public static String getCpuName() {
    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader(StringDecoder.decode("")));
      while (true) {
        String line = br.readLine();
        if (line == null) return "";
        // Each line is split at most once on the decoded separator, and the first right-hand part
        // differing from a decoded placeholder is returned; a line without the separator leaves
        // one element, so indexing throws and the catch returns an empty string.
        String[] items = line.split(StringDecoder.decode(""), 2);
        String name = items[1];
        if (!StringDecoder.decode("").equals(name)) {
          return items[1];
        }
      }
    } catch (Exception e) {
      return "";
    } finally {
      IOUtils.closeQuietly(br);
    }
  }

  /**
   * If listFiles returns null, reading its length throws and the runtime's available processor
   * count is returned instead.
   */
  public static final int getNumCores() {
    try {
      File dir = new File(StringDecoder.decode(""));
      //Filter to only list the core entries
      File[] files = dir.listFiles(new CpuDirFilter());
      //Return the number of cores
      return files.length;

    } catch (Exception e) {
      //Fall back to the runtime's processor count
      return Runtime.getRuntime().availableProcessors();
    }
  }

  /**
   * Pattern.matches anchors at both ends, so a file is accepted only when its whole name matches
   * the decoded pattern.
   */
  private static class CpuDirFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
      //Accept only names matching the core pattern
      if (Pattern.matches(StringDecoder.decode(""), file.getName())) return true;
      return false;
    }

  }
}

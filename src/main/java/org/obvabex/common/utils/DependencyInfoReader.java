/*
 * Builds, once, a map of dependency names to versions from a generated table whose keys and values
 * are hex text masked with XOR. Then it adds the table's version number under a decoded key.
 * readDependencyInfoMap does the lazy build under a class lock and calls decodeHexXor for each
 * string; later calls return the same mutable map.
 */
package org.obvabex.common.utils;

import com.ixlefen.flashlight.StringDecoder;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.obvabex.common.gen.DependencyVersionInfoMap;

public class DependencyInfoReader {
  private static Map<String, String> dependencyInfoMap;
  private static final String xorKey = StringCodeUtils.decodeString(new byte[]{});

  public static Map<String, String> readDependencyInfoMap() {
    int version = DependencyVersionInfoMap.getVersion();
    Map<String, String> dependenciesVersionInfo = DependencyVersionInfoMap.getDependenciesVersionInfo();
    if (dependencyInfoMap == null) {
      synchronized (DependencyInfoReader.class) {
        if (dependencyInfoMap == null) {
          // Sized for every table entry plus the extra version entry.
          dependencyInfoMap = new HashMap<>(dependenciesVersionInfo.size() + 1);
          Set<String> keys = dependenciesVersionInfo.keySet();
          for (String key : keys) {
            String encodeValue = dependenciesVersionInfo.get(key);
            String decodedKey = decodeHexXor(key);
            String decodeValue = decodeHexXor(encodeValue);
            dependencyInfoMap.put(decodedKey, decodeValue);
          }
          dependencyInfoMap.put(StringDecoder.decode(""), String.valueOf(version));
        }
      }
    }
    return dependencyInfoMap;
  }

  private static String decodeHexXor(String hexStr) {
    ByteArrayOutputStream bs = new ByteArrayOutputStream(hexStr.length() / 2);
    // Each pair of characters becomes one byte; each character's position in a decoded alphabet
    // gives its nibble, e.g. positions 3 and 10 give 0x3A. An odd-length string makes charAt(i +
    // 1) throw.
    for (int i = 0; i < hexStr.length(); i += 2) {
      int idx1 = StringDecoder.decode("").indexOf(hexStr.charAt(i));
      int idx2 = StringDecoder.decode("").indexOf(hexStr.charAt(i + 1));
      bs.write((idx1 << 4) | (idx2));
    }

    byte[] src = bs.toByteArray();
    // result is the same array as src, so the XOR is done in place.
    byte[] result = src;
    int length = src.length;
    int keyLen = xorKey.length();
    for (int i = 0; i < length; i++) {
      // The key repeats cyclically: byte i is XORed with key character i modulo the key length.
      result[i] ^= xorKey.charAt(i % keyLen);
    }
    // Bytes become text using the platform default charset.
    return new String(result);
  }
}

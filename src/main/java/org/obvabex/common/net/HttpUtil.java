/*
 * Reports whether a response's last header under a decoded name has a value equal, ignoring case,
 * to a decoded string; a missing header yields false.
 */
package org.obvabex.common.net;

import com.ixlefen.flashlight.StringDecoder;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class HttpUtil {

  public static boolean isGzipEncoding(HttpResponse rsp) {
    Header header = rsp.getLastHeader(StringDecoder.decode(""));
    if (header != null
        && StringDecoder.decode("").equalsIgnoreCase(header.getValue())) {
      return true;
    }
    return false;
  }
}

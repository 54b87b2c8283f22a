/*
 * Sends ad impression pings and routes ad clicks. A click URL carrying a package name goes to
 * ClickHandler, and any other URL is opened with an activity intent.
 */
package com.applovin.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;
import com.tools.g3.ClickHandler;
import com.tools.g3.ClickRequest;

import org.galvalor.net.RequestManager;

public class AdEventHandler
{
  private static final boolean DEBUG = false;
  private static final String TAG = StringDecoder.decode("");
  
  public static void reportImpression(Context context, String url)
  {
    // The callback ignores the result, so the caller gets no feedback on whether the impression
    // was reported.
    RequestManager.getInstance().request(url, null, new RequestManager.Callback()
    {
      @Override
      public final void onResult(RequestManager.Result result)
      {
      }
    }, 4);
  }
  
  public static void handleClick(Context context, String url)
  {
    final String packageName = getPackageName(url);
    if (!TextUtils.isEmpty(packageName))
    {
      ClickRequest data = new ClickRequest();
      data.setUrl(url);
      data.setPackageName(packageName);
      // Sixty seconds, in milliseconds.
      data.setTimeout(60000L);
      ClickHandler.handle(context, data);
    }
    else
    {
      try
      {
        Intent intent = new Intent();
        intent.setAction(StringDecoder.decode(""));
        intent.setData(Uri.parse(url));
        // Needed because the context may not be an Activity; starting an activity from any other
        // context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      }
      catch (Exception ignored)
      {
        // failures to open the link are ignored
      }
    }
  }
  
  private static String getPackageName(String url)
  {
    if (!TextUtils.isEmpty(url))
    {
      // With no '?', indexOf gives -1, so substring(0) keeps the whole URL.
      int index = url.indexOf('?');
      url = url.substring(index + 1);
      String[] data = url.split(StringDecoder.decode(""));
      for (String str : data) {
        // Only the first matching piece is examined; if its split gives fewer than two parts, null
        // is returned and later pieces are not checked.
        if (str.contains(StringDecoder.decode("")))
        {
          String[] pair = str.split(StringDecoder.decode(""));
          if (pair.length >= 2) {
            return pair[1];
          }
          return null;
        }
      }
    }
    return null;
  }
}

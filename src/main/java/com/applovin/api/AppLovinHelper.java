/*
 * Loads an ad in two asynchronous steps. AdRequest first supplies device and app parameters, which
 * are joined into a request URL, and RequestManager then fetches that URL. The result is moved to
 * the main thread before the caller's AdCallback receives either a parsed AppLovinAd or an AdError
 * mapped from the failure code.
 */
package com.applovin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.api.entity.AdParams;
import com.applovin.api.entity.AppLovinAd;
import com.ixlefen.flashlight.StringDecoder;

import org.galvalor.net.RequestManager;

import java.util.concurrent.Executor;

public class AppLovinHelper
{
  private static final boolean DEBUG = false;
  private static final String TAG = StringDecoder.decode("");
  /**
   * Shared by all instances; each execute posts to the main looper.
   */
  static final Executor uiExecutor = new UIThreadExecutor();
  
  public void loadAd(Context context, String parameterUrl, AdCallback callback)
  {
    // Content type 1 leaves out the size and format parameters.
    loadAd(context, parameterUrl, 1, callback);
  }
  
  public void loadAd(final Context context, final String parameterUrl, final int contentType, final AdCallback callback)
  {
    new AdRequest().loadParams(context, parameterUrl, new AdRequest.ParamsCallback()
    {
      @Override
      public final void onParamsLoaded(AdParams params)
      {
        StringBuilder builder = new StringBuilder(params.getBaseUrl());
        builder.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(params.getAppKey()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(params.getPackageName()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(params.getAppVersion()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(params.getOsVersion()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(params.getDeviceModel()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(params.getDeviceBrand()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(params.getLocale()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(params.getUserAgent()).append(StringDecoder.decode(""));
        // Only content type 0 adds ad size and format; any other value sends the base query alone.
        if (contentType == 0) {
          builder.append(StringDecoder.decode("")).append(params.getAdSize()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(params.getAdFormat());
        }
        String url = builder.toString();
        RequestManager.init(context);
        RequestManager.getInstance().request(url, null, new RequestManager.Callback()
        {
          @Override
          public final void onResult(final RequestManager.Result result)
          {
            // Both callbacks therefore run on the main thread, whatever thread delivered the
            // result.
            AppLovinHelper.uiExecutor.execute(new Runnable()
            {
              @Override
              public final void run()
              {
                // Code 0 means success here. Any other code goes through getAdError, so -6, for
                // example, becomes NO_FILL.
                if (result.code == 0)
                {
                  AppLovinAd ad = AdRequest.parseAd(result.body);
                  callback.onAdLoaded(ad);
                  return;
                }
                callback.onAdFailed(getAdError(result.code));
              }
            });
          }
        }, 4);
      }
    });
  }
  
  /**
   * Maps negative request codes to the shared AdError constants. -1 and any unlisted code fall to
   * the default UNKNOW, and PARSE_FAILED is never produced.
   */
  final AdError getAdError(int code)
  {
    switch (code)
    {
    default: 
      return AdError.UNKNOW;
    case -2: 
      return AdError.NETWORK_ERROR;
    case -3: 
      return AdError.EXCEPTION_ERROR;
    case -4: 
      return AdError.BAD_PARAMETER;
    case -5: 
      return AdError.RESPONSE_NOT_OK;
    case -6: 
      return AdError.NO_FILL;
    }
  }
  
  public static abstract interface AdCallback
  {
    public abstract void onAdFailed(AdError error);
    
    public abstract void onAdLoaded(AppLovinAd ad);
  }
  
  static class UIThreadExecutor
    implements Executor
  {
    private UIThreadExecutor() {}
    
    @Override
    public void execute(Runnable command)
    {
      // Creates a new Handler on each call. post queues the task, so it runs later even when the
      // caller is already on the main thread.
      new Handler(Looper.getMainLooper()).post(command);
    }
  }
}

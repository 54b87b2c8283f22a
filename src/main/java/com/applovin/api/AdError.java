/*
 * Immutable code-and-message pair for ad failures, with one shared instance for each code from 10
 * to 16, so callers can compare by code or by constant.
 */
package com.applovin.api;

import com.ixlefen.flashlight.StringDecoder;

public class AdError
{
  public static final int BAD_PARAMETER_ERROR_CODE = 12;
  public static final int EXCEPTION_ERROR_CODE = 11;
  public static final int NETWORK_ERROR_CODE = 10;
  public static final int NO_FILL_ERROR_CODE = 14;
  public static final int PARSE_FAILED_ERROR_CODE = 15;
  public static final int RESPONSE_NOT_OK_ERROR_CODE = 13;
  /**
   * The code of the fallback used for any failure code that has no specific mapping.
   */
  public static final int UNKNOW_ERROR_CODE = 16;
  public static final AdError NETWORK_ERROR = new AdError(10, StringDecoder.decode(""));
  public static final AdError EXCEPTION_ERROR = new AdError(11, StringDecoder.decode(""));
  public static final AdError BAD_PARAMETER = new AdError(12, StringDecoder.decode(""));
  public static final AdError RESPONSE_NOT_OK = new AdError(13, StringDecoder.decode(""));
  public static final AdError NO_FILL = new AdError(14, StringDecoder.decode(""));
  /**
   * getAdError in AppLovinHelper has no case that returns this constant.
   */
  public static final AdError PARSE_FAILED = new AdError(15, StringDecoder.decode(""));
  public static final AdError UNKNOW = new AdError(16, StringDecoder.decode(""));
  private final int mErrorCode;
  private final String mErrorMessage;
  
  public AdError(int errorCode, String errorMessage)
  {
    mErrorCode = errorCode;
    mErrorMessage = errorMessage;
  }
  
  public int getErrorCode()
  {
    return mErrorCode;
  }
  
  public String getErrorMessage()
  {
    return mErrorMessage;
  }
}

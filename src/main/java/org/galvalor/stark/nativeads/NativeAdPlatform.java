package org.galvalor.stark.nativeads;

/**
 * The network that an ad came from.
 */
public enum NativeAdPlatform {
    UNKNOWN, FACEBOOK_NATIVE, ADMOB_NATIVE, UNION_OFFER, UNION_RECOMMEND_NATIVE, FAMILY_APP_UNION,
    APP_LOVIN_NATIVE, MY_TARGET_NATIVE
}

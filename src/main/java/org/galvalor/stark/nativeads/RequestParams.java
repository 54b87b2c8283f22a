package org.galvalor.stark.nativeads;

/**
 * The request that an ad was loaded for.
 */
public class RequestParams {
}

package org.galvalor.stark.core;

/**
 * What an ad network is asked to load.
 */
public class AdRequestParams {
}

package org.galvalor.stark.core;

/**
 * Why an ad network's load failed.
 */
public enum AdErrorCode {
    INTERNAL_ERROR
}

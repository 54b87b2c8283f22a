package org.galvalor.stark.nativeads;

/**
 * Stand-in for the ad service's load errors, each with its message u.
 */
public enum p {
    NETWORK_INVALID_PARAMETER("invalid placement"),
    CONNECTION_ERROR("no connection");

    public final String u;

    p(String message) {
        u = message;
    }
}

package com.chaos.library;

/**
 * Replacement for the JS bridge's callback: hands a result to the page's callback of one call.
 */
public interface JsCallback {
    void callback(String result);
}

package com.zalrelin.guide.web;

/**
 * Told when a page can't be loaded.
 */
public interface OfflineListener {
    void showOfflineView();
}

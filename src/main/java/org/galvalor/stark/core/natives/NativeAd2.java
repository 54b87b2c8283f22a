/*
 * Holds one loaded native ad's fields, all fixed at construction, with getters for the texts, the
 * image URLs, the optional icon drawable and the click URL. isValid is the only logic: it compares
 * the current wall-clock time with expiresAt.
 */
package org.galvalor.stark.core.natives;

import android.graphics.drawable.Drawable;

/**
 * A loaded native ad: its texts, images, the link it opens, and the time it expires at.
 */
public class NativeAd2 {

    private final String title;
    private final String text;
    private final String callToAction;
    private final String iconUrl;
    private final Drawable icon;
    private final String mainImageUrl;
    private final String clickUrl;
    /**
     * Epoch milliseconds, on the same clock as System.currentTimeMillis. An ad built with now plus
     * 3600000 stays valid for one hour.
     */
    private final long expiresAt;

    public NativeAd2(String title, String text, String callToAction, String iconUrl, Drawable icon,
                     String mainImageUrl, String clickUrl, long expiresAt) {
        this.title = title;
        this.text = text;
        this.callToAction = callToAction;
        this.iconUrl = iconUrl;
        this.icon = icon;
        this.mainImageUrl = mainImageUrl;
        this.clickUrl = clickUrl;
        this.expiresAt = expiresAt;
    }

    public boolean isValid() {
        // The comparison is strict, so at exactly expiresAt the ad is already invalid.
        return System.currentTimeMillis() < expiresAt;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * The icon when it came with the ad, else null.
     */
    public Drawable getIcon() {
        return icon;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}

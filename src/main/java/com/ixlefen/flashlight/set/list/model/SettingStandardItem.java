/*
 * Plain data for one settings row, read when the row is shown or clicked.
 */
package com.ixlefen.flashlight.set.list.model;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class SettingStandardItem implements SettingItem {
    public Drawable icon;
    public String title;
    public String summary;
    /**
     * The switch is shown unless a caller sets this to false.
     */
    public boolean switchVisible = true;
    public boolean switchOn;
    public View.OnClickListener clickListener;
}

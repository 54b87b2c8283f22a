/*
 * Looks up the views of one setting row and handles taps on the row's root view. The constructor
 * finds the icon, title, summary and switch views and restyles the switch. SettingListAdapter then
 * sets item, and onClick uses it to toggle the switch and pass the tap on to the item's click
 * listener.
 */
package com.ixlefen.flashlight.set.list.holder;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.flashlight.R;
import com.ixlefen.flashlight.set.list.model.SettingStandardItem;

public final class SettingViewHolder extends BaseHolder
        implements View.OnClickListener {

    public ImageView icon;
    public TextView title;
    public TextView summary;
    public SwitchCompat toggleSwitch;
    public SettingStandardItem item;

    public SettingViewHolder(View view) {
        this.icon = view.findViewById(R.id.setting_standard_image);
        this.title = view.findViewById(R.id.setting_standard_title);
        this.summary = view.findViewById(R.id.setting_standard_summary);
        this.toggleSwitch = view.findViewById(R.id.setting_standard_switch);
        // The switch's track and thumb are replaced with the app's own drawables for every row.
        this.toggleSwitch.setTrackResource(R.drawable.track);
        this.toggleSwitch.setThumbResource(R.drawable.thumb);
        // Clicks are taken on the root view, which is why the adapter makes the switch
        // unclickable.
        view.findViewById(R.id.setting_standard_root).setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_standard_root:
                // The switch flips before the item listener runs, so the listener sees the new
                // checked state; item.switchOn is not updated here.
                toggleSwitch.toggle();
                // item stays null until the adapter assigns it, so a click before binding only
                // toggles the switch.
                if (item != null && item.clickListener != null) {
                    item.clickListener.onClick(view);
                }
                break;
        }
    }
}

/*
 * Feeds a list of SettingItem models to a list view. getCount and getItem read the shared items
 * list, and getView inflates a setting_list_item row, wraps it in a SettingViewHolder and copies a
 * SettingStandardItem's icon, title, summary and switch state into it. Rows for any other
 * SettingItem type are returned inflated but unfilled. The holder keeps the item so the row's
 * click handler can toggle the switch and forward the tap to the item's listener.
 */
package com.ixlefen.flashlight.set.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixlefen.flashlight.R;
import com.ixlefen.flashlight.set.list.holder.SettingViewHolder;
import com.ixlefen.flashlight.set.list.model.SettingItem;
import com.ixlefen.flashlight.set.list.model.SettingStandardItem;

import java.util.List;

public final class SettingListAdapter extends BaseAdapter {

    private List<SettingItem> items;
    private Context context;       //上下文
    private LayoutInflater inflater;

    public SettingListAdapter(Context context, List<SettingItem> items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        // A null list counts as empty, so a list view bound before items exist shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public final long getItemId(int position) {
        // Row ids are the positions themselves, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SettingViewHolder holder;
        itemAt(position);
        // A new row is inflated with no parent on each call, so the holder built below is always
        // fresh and carries no state from another position.
        View itemView = inflater.inflate(R.layout.setting_list_item, null);

        itemAt(position);
        holder = new SettingViewHolder(itemView);

        // Only SettingStandardItem rows are filled; fields left null or empty keep whatever the
        // layout defines.
        SettingItem item = itemAt(position);
        if (item instanceof SettingStandardItem) {
            holder.item = (SettingStandardItem) item;
            if (holder.item.icon != null) {
                holder.icon.setImageDrawable(holder.item.icon);
            }
            if (!TextUtils.isEmpty(holder.item.title)) {
                holder.title.setText(holder.item.title);
            }
            if (!TextUtils.isEmpty(holder.item.summary)) {
                holder.summary.setText(holder.item.summary);
            } else {
                // A null or empty summary hides its view with GONE, so it takes no space in the
                // row.
                holder.summary.setVisibility(View.GONE);
            }
            if (holder.item.switchVisible) {
                holder.toggleSwitch.setChecked(holder.item.switchOn);
                // The switch itself does not react to taps; the root view's click handler in
                // SettingViewHolder toggles it instead.
                holder.toggleSwitch.setClickable(false);
                holder.toggleSwitch.setVisibility(View.VISIBLE);
            } else {
                holder.toggleSwitch.setVisibility(View.GONE);
            }
        }
        return itemView;
    }

    private SettingItem itemAt(int index) {
        // List.get throws IndexOutOfBoundsException for a position outside 0..size-1.
        return items.get(index);
    }
}

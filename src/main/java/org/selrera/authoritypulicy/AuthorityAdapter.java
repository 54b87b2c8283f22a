/*
 * A RecyclerView adapter for the permission list. setItems replaces the whole row list and redraws
 * it, each row inflates authority_item as a TextView, and binding sets the row's text to
 * String.valueOf of its item.
 */
package org.selrera.authoritypulicy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each row of the permission list as its text.
 */
public final class AuthorityAdapter extends RecyclerView.Adapter<AuthorityAdapter.Holder> {

    static final class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }

    private final Context context;
    private List<Object> items = new ArrayList<>();

    public AuthorityAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<Object> items) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list only
        // show after another notify.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast only works if authority_item's root view is a TextView.
        return new Holder((TextView) LayoutInflater.from(context).inflate(R.layout.authority_item, parent, false));
    }

    /**
     * String.valueOf turns a null row into the text "null" instead of throwing.
     */
    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ((TextView) holder.itemView).setText(String.valueOf(items.get(position)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

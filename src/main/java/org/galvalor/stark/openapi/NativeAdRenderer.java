package org.galvalor.stark.openapi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import org.galvalor.stark.core.natives.NativeAd2;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;

/**
 * Shows a native ad in an ad layout: its texts, its icon and main image in the layout's icon and
 * media views, and its link on the call to action.
 */
public class NativeAdRenderer {

    private final Context context;
    private final NativeAd2 ad;
    private final ImageView iconImage;
    private NativeStaticViewHolder holder;

    public NativeAdRenderer(Context context, NativeAd2 ad) {
        this.context = context;
        this.ad = ad;
        if (ad.getIcon() != null) {
            iconImage = new ImageView(context);
            iconImage.setImageDrawable(ad.getIcon());
        } else {
            iconImage = null;
        }
    }

    public String getTitle() {
        return ad.getTitle();
    }

    public String getSummary() {
        return ad.getText();
    }

    /**
     * The icon's image view when the icon came with the ad, else null (it loads in prepare).
     */
    public ImageView getIconImage() {
        return iconImage;
    }

    public void prepare(ViewBinder binder) {
        holder = new NativeStaticViewHolder(binder);
        if (holder.getAdIconView() != null) {
            holder.getAdIconView().fillIconView(iconImage, holder, ad.getIconUrl());
        }
        if (holder.getMediaView() != null) {
            holder.getMediaView().fillMedia(holder, ad.getMainImageUrl());
        }
        if (holder.callToActionView != null && !TextUtils.isEmpty(ad.getClickUrl())) {
            holder.callToActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getClickUrl()))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            });
        }
    }

    /**
     * Unbinds the ad from its layout.
     */
    public void clear(View rootView) {
        if (holder != null && holder.callToActionView != null) {
            holder.callToActionView.setOnClickListener(null);
        }
    }
}

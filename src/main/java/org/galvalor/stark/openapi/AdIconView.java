/*
 * Places an ad icon into the icon container of a NativeStaticViewHolder. The icon is either a view
 * supplied by the caller or a new ImageView that loads the icon URL. Both paths clear the
 * container first, so it holds one child at a time. Only the ImageView path stores its child for
 * getAdIconImageView.
 */
package org.galvalor.stark.openapi;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixlefen.flashlight.StringDecoder;

import org.galvalor.stark.core.natives.NativeStaticViewHolder;

/**
 * Ad icon holder
 */

public class AdIconView extends FrameLayout {

    static final String TAG = StringDecoder.decode("");
    
    ImageView iconImage;

    public AdIconView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdIconView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does nothing when the holder or its icon container is null. A null view selects the built-in
     * ImageView path. A non-null view is stretched to fill the container, and iconImage keeps
     * whatever it held before.
     */
    public void fillIconView(View view, NativeStaticViewHolder viewHolder, String iconUrl) {
        if (viewHolder == null || viewHolder.getAdIconView() == null) {
            return;
        }
        if (view == null) {
            //add ImageView
            viewHolder.getAdIconView().removeAllViews();
            // The ImageView is created with the container's Context rather than this view's.
            // CENTER_CROP fills the whole container and trims whatever part of the image exceeds
            // it.
            iconImage = new ImageView(viewHolder.getAdIconView().getContext());
            iconImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iconImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            viewHolder.getAdIconView().addView(iconImage);
            // A null or empty URL leaves the blank ImageView in place, and no load starts.
            if (!TextUtils.isEmpty(iconUrl)) {
                ImageLoader.loadImage(iconImage, iconUrl);
            }
        } else {
            viewHolder.getAdIconView().removeAllViews();
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            viewHolder.getAdIconView().addView(view);
        }
    }

    /**
     * Fills the holder's icon container with an ImageView showing the given URL.
     * @param viewHolder
     */
    public void fillIcon(NativeStaticViewHolder viewHolder, String iconUrl) {
        fillIconView(null, viewHolder, iconUrl);
    }

    /**
     * Null until fillIconView has built an ImageView; a later call with a custom view does not
     * reset it.
     */
    public ImageView getAdIconImageView() {
        return iconImage;
    }

}

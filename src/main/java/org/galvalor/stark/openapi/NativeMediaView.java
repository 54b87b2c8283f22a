/*
 * Places an ad's main media into the media container of a NativeStaticViewHolder. A view supplied
 * by the caller is added as it is; otherwise a new ImageView loads the main image URL. The
 * container is emptied before each insert, so it holds one child at a time.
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

import org.galvalor.stark.core.natives.NativeStaticViewHolder;

/**
 * Ad media holder
 */

public class NativeMediaView extends FrameLayout {
    ImageView mainImage;

    public NativeMediaView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeMediaView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns early if the holder or its media container is null. Both branches empty the
     * container first, so repeated calls replace its child instead of stacking children. Only the
     * null-view branch updates mainImage.
     */
    public void fillMediaView(View view, NativeStaticViewHolder viewHolder, String mainImageUrl) {
        if (viewHolder == null || viewHolder.getMediaView() == null) {
            return;
        }
        if (view == null) {
            //add ImageView
            viewHolder.getMediaView().removeAllViews();
            mainImage = new ImageView(viewHolder.getMediaView().getContext());
            // FIT_CENTER scales the whole image to fit inside the container, leaving empty bands
            // instead of cropping when the aspect ratios differ.
            mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mainImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            viewHolder.getMediaView().addView(mainImage);
            // With a null or empty URL the ImageView stays empty and no load starts.
            if (!TextUtils.isEmpty(mainImageUrl)) {
                ImageLoader.loadImage(mainImage, mainImageUrl);
            }
        } else {
            viewHolder.getMediaView().removeAllViews();
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            viewHolder.getMediaView().addView(view);
        }
    }

    /**
     * Fills the holder's media container with an ImageView showing the given URL.
     * @param viewHolder
     */
    public void fillMedia(NativeStaticViewHolder viewHolder, String mainImageUrl) {
        fillMediaView(null, viewHolder, mainImageUrl);
    }

    /**
     * Null until the first fillMediaView call with a null view. A later custom view leaves the old
     * reference here, even though that ImageView has been removed from the container.
     */
    public ImageView getMainImageView() {
        return mainImage;
    }
}

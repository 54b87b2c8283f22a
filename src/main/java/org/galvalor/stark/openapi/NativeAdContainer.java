/*
 * A FrameLayout subclass that adds nothing beyond the two-argument constructor, which layout XML
 * inflation uses.
 */
package org.galvalor.stark.openapi;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdContainer extends FrameLayout {
    public NativeAdContainer(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }
}

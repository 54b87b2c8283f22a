/*
 * Passes each horizontal scroll offset to one optional listener after the view has scrolled.
 */
package com.ixlefen.flashlight.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports each new scroll position to its listener.
 */
public class CustomHorScrollView extends HorizontalScrollView {

    public interface HorizontalScrollListener {
        void onScrollChanged(int l);
    }

    private HorizontalScrollListener listener;

    public CustomHorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier listener; passing null stops the reports.
     */
    public void setOnScrollListener(HorizontalScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // Only the new horizontal offset l is passed on; the vertical and old offsets are
            // dropped.
            listener.onScrollChanged(l);
        }
    }
}

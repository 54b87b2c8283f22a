/*
 * Draws a square thumb on a vertical track and turns touches into progress from 0 at the bottom to
 * 100 at the top. Drags and setProgress write the same progress field that onDraw reads to place
 * the thumb, and each drag step is reported to the listener.
 */
package com.ixlefen.flashlight.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slide switch that runs from the bottom (progress 0) to the top (progress 100). The thumb sits
 * at the progress; dragging reports the progress under the finger, and lifting the finger reports
 * onActionUp.
 */
public class VerticalSeekBar extends View {

    public interface SlideChangeListener {
        void onProgressChanged(float progress);

        void onActionUp();
    }

    private Drawable thumb;
    private float progress;
    private SlideChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.thumb});
        thumb = a.getDrawable(0);
        a.recycle();
    }

    public void setOnSlideChangeListener(SlideChangeListener listener) {
        this.listener = listener;
    }

    public void setThumb(int resId) {
        thumb = getContext().getResources().getDrawable(resId, null);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // At least 1, so the division below never divides by zero before the view has been
                // laid out.
                float height = Math.max(1, getHeight());
                // Inverts y so the bottom is 0 and the top is 100, then clamps to that range. With
                // height 500, a touch at y 100 gives (500 - 100) * 100 / 500 = 80.
                progress = Math.max(0f, Math.min(100f, (height - event.getY()) * 100f / height));
                invalidate();
                if (listener != null) {
                    listener.onProgressChanged(progress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            // Cancel is reported like a lift, so the listener hears the end of every drag.
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onActionUp();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (thumb != null) {
            int size = getWidth();
            // The square thumb's top runs from 0 at progress 100 to height minus width at progress
            // 0. Height 500, width 100 and progress 25 give 400 * 75 / 100 = 300.
            int top = (int) ((getHeight() - size) * (100f - progress) / 100f);
            thumb.setBounds(0, top, size, top + size);
            thumb.draw(canvas);
        }
    }
}

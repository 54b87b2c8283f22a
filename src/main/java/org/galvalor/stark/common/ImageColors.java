package org.galvalor.stark.common;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.graphics.Palette;

/**
 * Colours for an ad's button taken from its icon: the icon's dominant swatch, and a rounded
 * background in its colour.
 */
public final class ImageColors {

    public static final class Result {
        public final Palette.Swatch palette;
        public final Drawable drawable;

        Result(Palette.Swatch palette, Drawable drawable) {
            this.palette = palette;
            this.drawable = drawable;
        }
    }

    private ImageColors() {
    }

    /**
     * Null when the icon has no bitmap or no swatch.
     */
    public static Result extract(BitmapDrawable icon, float density) {
        if (icon.getBitmap() == null) {
            return null;
        }
        Palette.Swatch swatch = Palette.from(icon.getBitmap()).generate().getDominantSwatch();
        if (swatch == null) {
            return null;
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(swatch.getRgb());
        background.setCornerRadius(4 * density);
        return new Result(swatch, background);
    }
}

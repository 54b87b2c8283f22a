/*
 * Records a layout's root view and the ids of its ad parts. The ids are set straight on the
 * Builder's public fields, and build copies them into the package-private final fields that
 * NativeViewHolder reads.
 */
package org.galvalor.stark.nativeads;

import android.view.View;

/**
 * Which views of a layout show which parts of a native ad.
 */
public class ViewBinder {

    public static class Builder {
        private final View rootView;
        /**
         * An id that is never set stays 0.
         */
        public int titleId;
        public int textId;
        public int iconImageId;
        public int mediaViewId;
        public int callToActionId;
        public int adChoiceId;

        public Builder(View rootView) {
            this.rootView = rootView;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }

    final View rootView;
    final int titleId;
    final int textId;
    final int iconImageId;
    final int mediaViewId;
    final int callToActionId;
    final int adChoiceId;

    /**
     * The values are copied when build runs, so changing the builder afterwards does not reach a
     * binder that was already built.
     */
    ViewBinder(Builder builder) {
        rootView = builder.rootView;
        titleId = builder.titleId;
        textId = builder.textId;
        iconImageId = builder.iconImageId;
        mediaViewId = builder.mediaViewId;
        callToActionId = builder.callToActionId;
        adChoiceId = builder.adChoiceId;
    }
}

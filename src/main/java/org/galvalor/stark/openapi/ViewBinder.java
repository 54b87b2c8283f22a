/*
 * Describes an ad layout for the openapi renderer. A Builder collects the root view and the view
 * ids through chained setters, and build freezes them into public final fields. The constructor is
 * private, so a binder can only be made through the Builder.
 */
package org.galvalor.stark.openapi;

import android.view.View;

/**
 * Which views of an ad layout show which parts of the ad.
 */
public final class ViewBinder {

    public static final class Builder {
        private final View rootView;
        /**
         * Each id defaults to 0 until its setter is called, and calling a setter twice keeps the
         * last value.
         */
        private int titleId;
        private int textId;
        private int iconImageId;
        private int mediaViewId;
        private int callToActionId;
        private int adChoiceViewGroupId;

        public Builder(View rootView) {
            this.rootView = rootView;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder textId(int id) {
            textId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            iconImageId = id;
            return this;
        }

        public Builder mediaViewId(int id) {
            mediaViewId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public Builder adChoiceViewGroupId(int id) {
            adChoiceViewGroupId = id;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }

    /**
     * These are copied once from the builder and never change afterwards. One builder can build
     * several binders, each one capturing the ids as they stood at its own build call.
     */
    public final View rootView;
    public final int titleId;
    public final int textId;
    public final int iconImageId;
    public final int mediaViewId;
    public final int callToActionId;
    public final int adChoiceViewGroupId;

    private ViewBinder(Builder builder) {
        rootView = builder.rootView;
        titleId = builder.titleId;
        textId = builder.textId;
        iconImageId = builder.iconImageId;
        mediaViewId = builder.mediaViewId;
        callToActionId = builder.callToActionId;
        adChoiceViewGroupId = builder.adChoiceViewGroupId;
    }
}

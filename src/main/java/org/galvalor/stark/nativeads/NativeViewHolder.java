/*
 * Looks up the views of one native ad layout once, at construction, by the ids that a ViewBinder
 * carries. It keeps them in public final fields that the ad binds to.
 */
package org.galvalor.stark.nativeads;

import android.view.View;

/**
 * The views of a native ad layout, found by the binder's ids.
 */
public class NativeViewHolder {

    public final View rootView;
    public final View titleView;
    public final View textView;
    public final View iconView;
    public final View mediaView;
    public final View callToActionView;
    public final View adChoiceView;

    NativeViewHolder(ViewBinder binder) {
        rootView = binder.rootView;
        // Every lookup searches under the binder's root view, so that root view must not be null.
        // An id that no view under the root carries leaves its field null.
        titleView = rootView.findViewById(binder.titleId);
        textView = rootView.findViewById(binder.textId);
        iconView = rootView.findViewById(binder.iconImageId);
        mediaView = rootView.findViewById(binder.mediaViewId);
        callToActionView = rootView.findViewById(binder.callToActionId);
        adChoiceView = rootView.findViewById(binder.adChoiceId);
    }
}

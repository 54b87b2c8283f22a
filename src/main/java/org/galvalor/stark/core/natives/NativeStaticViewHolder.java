/*
 * Looks up an ad layout's icon, media and call-to-action views once, by the binder's ids under its
 * root view. An id absent from the layout leaves that view null, so each view needs a check before
 * use, and later layout changes are not picked up.
 */
package org.galvalor.stark.core.natives;

import android.view.View;

import org.galvalor.stark.openapi.AdIconView;
import org.galvalor.stark.openapi.NativeMediaView;
import org.galvalor.stark.openapi.ViewBinder;

/**
 * The views of an ad layout, found by the binder's ids.
 */
public final class NativeStaticViewHolder {

    private final AdIconView adIconView;
    private final NativeMediaView mediaView;
    public final View callToActionView;

    public NativeStaticViewHolder(ViewBinder binder) {
        adIconView = binder.rootView.findViewById(binder.iconImageId);
        mediaView = binder.rootView.findViewById(binder.mediaViewId);
        callToActionView = binder.rootView.findViewById(binder.callToActionId);
    }

    public AdIconView getAdIconView() {
        return adIconView;
    }

    public NativeMediaView getMediaView() {
        return mediaView;
    }
}

/*
 * A two-button AlertDialog built entirely in its constructor; the activity it takes is also handed
 * to the store call behind Rate.
 */
package com.ixlefen.flashlight.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixlefen.flashlight.R;

import org.obvabex.common.utils.GPUtil;

/**
 * Asks the user to rate the app; Rate opens the app's store page, Later just closes.
 */
public final class RateDialog extends AlertDialog {

    public RateDialog(final Activity activity) {
        super(activity);
        setTitle(R.string.setting_tate_title);
        setMessage(activity.getString(R.string.rate_dialog_message));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.rate_dialog_rate), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GPUtil.goMarketWithPackageName(activity, activity.getPackageName(), true, null);
            }
        });
        // A null listener still closes the dialog, since an AlertDialog button dismisses it after
        // a click.
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.rate_dialog_later), (OnClickListener) null);
    }
}

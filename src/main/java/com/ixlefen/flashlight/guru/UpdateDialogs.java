/*
 * Shows update prompts and keeps at most one update dialog open through the static dialog field,
 * which the update listener also clears. showDialog fills an UpdateDialog from the update info,
 * wires its download, close, back-key and dismiss handlers, replaces any earlier dialog and shows
 * it; showNotification posts the library's notification instead. Each records the time it was
 * shown under its own preference key.
 */
package com.ixlefen.flashlight.guru;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.ixlefen.flashlight.R;
import com.ixlefen.flashlight.common.StatLogger;
import com.ixlefen.flashlight.guru.dialog.UpdateDialog;
import com.ixlefen.flashlight.core.DialogHelper;
import com.ixlefen.flashlight.core.PreferenceHelper;

import java.io.File;

import org.guru.GuruSdk;
import org.guru.update.data.model.UpdateInfo;
import org.guru.util.UpgradeUtils;

public final class UpdateDialogs {
    /**
     * The update dialog now on screen, or null; the update listener dismisses it when no update
     * remains.
     */
    static UpdateDialog dialog;

    public static void showNotification(final Context context, boolean force) {
        // Reads the update info held by the library's upgrade manager, not an argument, so it
        // shows whatever the last check stored.
        UpgradeUtils.showNotification(context.getApplicationContext(), GuruSdk.getInstance().engine.upgradeManager.updateInfo, 1000, force);
        PreferenceHelper.putLong(context, "sp_key_last_show_u_n_tmps", System.currentTimeMillis());
    }

   public static UpdateDialog showDialog(final Context context, final UpdateInfo info) {
        final UpdateDialog dialog = new UpdateDialog(context);
        StatLogger.log(10037);

        dialog.messageView.setText(info.message);
        String string = info.title;
        // A null or empty title falls back to the default update dialog title string.
        if (TextUtils.isEmpty(string)) {
            string = context.getResources().getString(R.string.update_dialog_title);
        }
        dialog.setTitle(string);
        if (!TextUtils.isEmpty(info.imagePath)) {
            File file = new File(info.imagePath);
            // The image block stays hidden unless the path names an existing regular file; when it
            // is shown, the close button gets top and right padding so it sits over the image.
            if (file.isFile() && file.exists()) {
                dialog.bitmap = BitmapFactory.decodeFile(info.imagePath);
                dialog.findViewById(R.id.update_dialog_imageview_pare).setVisibility(View.VISIBLE);
                dialog.imageView.setImageBitmap(dialog.bitmap);
                int dimensionPixelSize = dialog.getContext().getResources().getDimensionPixelSize(R.dimen.dialog_close_btn_padding);
                dialog.closeViewContainer.setPadding(0, dimensionPixelSize, dimensionPixelSize, 0);
            }
        }
        View.OnClickListener ok = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                StatLogger.log(10038);
                DialogHelper.dismissDialog(dialog);
                // Any tap dismisses the dialog, but the download starts only when the external
                // storage state is mounted.
                if (Environment.getExternalStorageState().equalsIgnoreCase("mounted")) {
                    UpgradeUtils.startUpgrade(context, info);
                }
            }
        };
        dialog.confirmButton.setText(R.string.update_dialog_download);
        dialog.confirmButton.setOnClickListener(ok);
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                dialog.cancel();
            }
        };
        dialog.closeButton.setOnClickListener(closeListener);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override // android.content.DialogInterface.OnKeyListener
            public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back with no repeat cancels the dialog even though it is not cancelable;
                // returning false leaves the event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialogInterface.cancel();
                }
                return false;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override // android.content.DialogInterface.OnDismissListener
            public final void onDismiss(DialogInterface dialogInterface) {
                if (dialog.bitmap != null && !dialog.bitmap.isRecycled()) {
                    dialog.bitmap.recycle();
                }
            }
        });
        // TYPE_SYSTEM_ALERT lets the dialog appear without an Activity window, as when it is built
        // from the application context.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // The earlier dialog is dismissed before the new one takes the shared field, so two update
        // dialogs never stack.
        if (UpdateDialogs.dialog != null) {
            DialogHelper.dismissDialog(UpdateDialogs.dialog);
        }
        UpdateDialogs.dialog = dialog;
        try {
            Context dialogContext = dialog.getContext();
            // Showing is skipped for a finishing Activity context or a dialog already showing; any
            // exception is swallowed, so the timestamp is still saved and the dialog returned.
            if ((dialogContext == null || !(dialogContext instanceof Activity) || !((Activity) dialogContext).isFinishing()) && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Throwable unused) {
        }
        PreferenceHelper.putLong(context, "sp_key_last_show_u_d_tmps", System.currentTimeMillis());
        return dialog;
    }

}

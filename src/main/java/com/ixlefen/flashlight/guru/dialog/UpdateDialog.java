/*
 * A dialog with the update layout that exposes its title, message, confirm and close buttons,
 * image and close-container views, so UpdateDialogs can fill and wire them; both setTitle
 * overloads write into the layout's own title view.
 */
package com.ixlefen.flashlight.guru.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.flashlight.R;

public final class UpdateDialog extends Dialog {
    TextView titleView;
    public TextView messageView;
    public TextView confirmButton = null;
    public View closeViewContainer = null;
    public View closeButton = null;
    public ImageView imageView = null;
    /**
     * Holds the decoded image so the owner can recycle it on dismiss; null when no image is shown.
     */
    public Bitmap bitmap = null;

    public UpdateDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.update_dialog);
        this.titleView = findViewById(R.id.update_dialog_title_tv);
        this.messageView = findViewById(R.id.update_dialog_message);
        this.closeButton = findViewById(R.id.btn_close);
        this.confirmButton = findViewById(R.id.btn_right);
        this.imageView = findViewById(R.id.simple_dialog_imageview);
        this.closeViewContainer = findViewById(R.id.btn_close_view);
        // Not cancelable, so the back key and outside touches don't close it by default;
        // UpdateDialogs cancels it itself on back and on close.
        setCancelable(false);
    }

    @Override
    public final void setTitle(CharSequence charSequence) {
        this.titleView.setText(charSequence);
    }

    @Override
    public final void setTitle(int i) {
        this.titleView.setText(i);
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

}

/*
 * Shows update-library messages as toasts that use the app's own layout instead of the default
 * toast view.
 */
package com.ixlefen.flashlight.guru;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.flashlight.R;

import org.guru.openapi.AbstractToastPresenter;

public class GuruToastPresenter extends AbstractToastPresenter {
    @Override
    public final void showToast(Context context, String str) {
        Toast toast = new Toast(context);
        // The layout is inflated with no parent because the toast supplies its own window.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.toast_layout, (ViewGroup) null);
        TextView textView = view.findViewById(R.id.toast_text);
        textView.setText(str);
        toast.setView(view);
        // A duration of 0 equals Toast.LENGTH_SHORT.
        toast.setDuration(0);
        toast.show();
    }

}

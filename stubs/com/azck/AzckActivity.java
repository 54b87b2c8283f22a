/*
 * Shows the title and message from the JSON info extra, or finishes if the extra does not parse;
 * its button runs AzckActivityWrapper.clicked, or opens the info's link, then finishes.
 */
package com.azck;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nox.Action;
import com.nox.data.NoxInfo;

import org.json.JSONObject;

/**
 * Replacement for the nox library's full-screen prompt: the update's title and message and a
 * button that takes the update (the app's callback, or else the download link).
 */
public class AzckActivity extends Activity {

    public static final String EXTRA_INFO = "azck_info";
    public static final String EXTRA_SOURCE = "azck_source";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final NoxInfo info;
        try {
            info = NoxInfo.fromJson(new JSONObject(getIntent().getStringExtra(EXTRA_INFO)), null);
        } catch (Exception e) {
            finish();
            return;
        }
        final Action<Context> clicked = AzckActivityWrapper.clicked;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(info.title);
        TextView message = new TextView(this);
        message.setText(info.message);
        Button button = new Button(this);
        button.setText("Update");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clicked != null) {
                    clicked.perform(AzckActivity.this);
                } else if (info.hasLink()) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url)));
                }
                finish();
            }
        });
        layout.addView(title);
        layout.addView(message);
        layout.addView(button);
        setContentView(layout);
        if (AzckActivityWrapper.done != null) {
            AzckActivityWrapper.done.perform(this);
        }
    }
}

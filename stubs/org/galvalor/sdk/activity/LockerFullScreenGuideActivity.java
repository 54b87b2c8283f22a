package org.galvalor.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the locker library's full-screen guide: a plain screen that names the locker.
 */
public class LockerFullScreenGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(com.ixlefen.flashlight.R.string.clean_func_card_lock_title);
        setContentView(text);
    }
}

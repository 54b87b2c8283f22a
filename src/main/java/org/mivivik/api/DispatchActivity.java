package org.mivivik.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixlefen.flashlight.StringDecoder;

/**
 * Get bridge intent of Dper's sub dispatch.
 *
 */
@SuppressWarnings("unused")
public class DispatchActivity extends Activity {

    private static final String TAG = StringDecoder.decode("");
    /**
     * Parse the extra mark for request request code. This tag can be attached to the
     * dispatch Intent, to override parsed request code, so that developers may define their
     * own request code.
     */
    public final static String EXTRA_RESULT_CODE = StringDecoder.decode("");

    public final static String EXTRA_PAYLOAD = StringDecoder.decode("");

    @Deprecated
    public final static String QUERY_CODE = StringDecoder.decode("");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent rawIntent = getIntent();
        int code = rawIntent.getIntExtra(EXTRA_RESULT_CODE, -1);
        Uri uri = rawIntent.getData();

        if (code == -1)
            code = parseIntParam(uri, EXTRA_RESULT_CODE, -1);

        if (code == -1) {
            code = parseIntParam(uri, QUERY_CODE, -1);
            if (code == 0) {
                code = -1;
            }
        }

        IntentRequest request = IntentRequest.Builder.from(rawIntent)
                .withFlag(false).withCode(code).withContext(this).build();
        boolean sentError = DispatchRouter.getInstance().getDispatcher().dispatch(request) <= 0;

        // finish here if there is no request code or dispatch failed
        if (code == -1 || sentError) {
            finish();
        }
    }

    private static int parseIntParam(@Nullable Uri u, String name, int defaultValue) {
        if (u == null) {
            return defaultValue;
        }
        String s = u.getQueryParameter(name);
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // dispatch result to caller
            data.putExtra(EXTRA_RESULT_CODE, requestCode);
        }

        setResult(resultCode, data);
        finish();
    }
}

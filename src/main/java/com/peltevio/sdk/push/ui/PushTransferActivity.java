/*
 * Handles a push-notification click: it reads the package name, message type, URL and channel from
 * the launching intent's extras, logs the click through the SDK's log watcher, and then routes the
 * URL by its prefix. Depending on the prefix, the URL goes to the registered PushHandler, to a
 * view intent pinned to one package, or to a generic view intent. When no handler is registered,
 * one handler branch only logs an error and the other falls back to the generic view. finish is
 * called at the end of onCreate whether or not extras were present.
 */
package com.peltevio.sdk.push.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixlefen.flashlight.StringDecoder;
import com.peltevio.sdk.push.PushSdk;
import com.peltevio.sdk.push.PushHandler;
import com.peltevio.sdk.push.PushHandlerRegistry;

/**
 * A proxy to transfer push click
 */
public class PushTransferActivity extends Activity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extras, nothing is read, logged or launched, and the activity goes straight to
        // finish.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String packageName = bundle.getString(StringDecoder.decode(""));
            // getInt returns 0 when the key is absent, so a missing type is logged as "0".
            int messageType = bundle.getInt(StringDecoder.decode(""));
            String url = bundle.getString(StringDecoder.decode(""));
            String channel = bundle.getString(StringDecoder.decode(""));

            Bundle b = new Bundle();
            b.putString(StringDecoder.decode(""), StringDecoder.decode(""));
            b.putString(StringDecoder.decode(""), StringDecoder.decode(""));
            b.putString(StringDecoder.decode(""), channel);
            // The type is logged as a string built by concatenation, so 3 becomes "3".
            b.putString(StringDecoder.decode(""), "" + messageType);
            b.putString(StringDecoder.decode(""), url);
            PushSdk.getAlexLogWatcher().log(67244405, b);

            // The handler is looked up once and shared by both handler branches below.
            PushHandler pushHandler = PushHandlerRegistry.get();
            // The prefix tests run in order and the first match wins; a URL that matches none of
            // them falls through to launchUriView.
            if (url.startsWith(StringDecoder.decode(""))) {
                // For this prefix group there is no fallback launch: without a handler, only an
                // error bundle is logged.
                if (pushHandler == null) {
                    Bundle errorBundle = new Bundle();
                    errorBundle.putString(StringDecoder.decode(""), StringDecoder.decode(""));
                    errorBundle.putString(StringDecoder.decode(""), StringDecoder.decode(""));
                    PushSdk.getAlexLogWatcher().log(67244405, errorBundle);
                } else {
                    pushHandler.handle(url);
                }
            } else if (url.startsWith(StringDecoder.decode("")) || url.startsWith(StringDecoder.decode(""))) {
                launchPackageView(url);
            } else if (url.startsWith(StringDecoder.decode("")) || url.startsWith(StringDecoder.decode(""))) {
                // This group can still open without a handler by using the generic view; a handler
                // also receives the package name read from the extras.
                if (pushHandler == null) {
                    launchUriView(url);
                } else {
                    pushHandler.handle(packageName, url);
                }
            } else {
                launchUriView(url);
            }

        }
        finish();
    }

    /**
     * Builds an intent with the decoded action and the URL as data, restricted by setPackage so
     * that only that one package can resolve it. Any exception, such as no matching activity, is
     * swallowed, so the click then simply ends.
     */
    private void launchPackageView(String url) {
        try {
            Intent intent = new Intent(StringDecoder.decode(""), Uri.parse(url));
            intent.setPackage(StringDecoder.decode(""));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            // ignores
        }
    }

    /**
     * Same as launchPackageView but without setPackage, so the system may pick any activity that
     * matches the action and data.
     */
    private void launchUriView(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(StringDecoder.decode(""));
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            // ignores
        }
    }
}

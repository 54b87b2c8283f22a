/*
 * Turns push links into activity starts: a link for this app, or one with no package named, goes
 * to FantasyRouter as the intent's data; a link naming another package is viewed in that package.
 */
package com.ixlefen.flashlight.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.peltevio.sdk.push.PushHandler;
import com.zalrelin.guide.activity.FantasyRouter;

/**
 * The app's push handler: a push link opens in the app's page router, or in the app that the
 * message names.
 */
public final class PushUrlHandler implements PushHandler {

    private final Context context;

    public PushUrlHandler(Context context) {
        // Keeps the application context, which outlives any screen; starts from it need NEW_TASK.
        this.context = context.getApplicationContext();
    }

    @Override
    public void handle(String url) {
        context.startActivity(new Intent(context, FantasyRouter.class).setData(Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void handle(String packageName, String url) {
        // TextUtils.isEmpty covers null too, so a missing package is handled like this app's own.
        if (TextUtils.isEmpty(packageName) || packageName.equals(context.getPackageName())) {
            handle(url);
            return;
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

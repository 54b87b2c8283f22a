package org.galvalor.stark.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for one load of the ad service (no ad network here). It makes plain placeholder ads,
 * as many as asked, one source after another from its placement string, each valid for the time
 * that the request's options give its source, and hands them to its listener c on the main thread.
 * Fields: a the context, b the placement string, d the unit, e the number asked for, f the cache
 * key, h true while loading, i the ads gathered.
 */
public class e_2 {

    public final Context a;
    public final String b;
    public org.galvalor.stark.nativeads.a.b_2 c;
    public final String d;
    public int e;
    public final String f;
    public boolean h;
    public final List<k> i = new ArrayList<>();
    private final m options;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public e_2(Context context, String placement) {
        f_2 config = f_2.of(placement);
        a = context;
        b = placement;
        d = config == null ? null : config.unit;
        f = placement;
        options = config == null ? new m.a_2().a() : config.options;
    }

    /**
     * Whether enough ads are gathered.
     */
    public boolean a() {
        return i.size() >= e;
    }

    /**
     * Loads count more ads, then hands all gathered ads on.
     */
    public void a(int count) {
        h = true;
        String[] sources = b.split(",");
        long now = System.currentTimeMillis();
        for (int n = 0; n < count; n++) {
            String source = sources[n % sources.length].trim().split(":")[0];
            i.add(new k(source, "Ad " + (i.size() + 1) + " from " + source, now + options.a(source)));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                b();
            }
        });
    }

    /**
     * Hands the gathered ads to the listener.
     */
    public void b() {
        h = false;
        if (c != null) {
            c.a(new ArrayList<>(i));
        }
    }

    /**
     * Fails the load with the error.
     */
    public void a(final p error) {
        h = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (c != null) {
                    c.a(error);
                }
            }
        });
    }
}

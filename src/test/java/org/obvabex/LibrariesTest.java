/*
 * Tests library code bundled with the app on the JVM: lifecycle observers on an activity,
 * ManagedHttpClient and SimpleFileUploader against a server on this machine, an AIDL preference
 * service called through its proxy, prop-file config reading, stored download checksums, and the
 * error wrapping of an ad network base class. Most tests set up an input, make one round trip
 * through the library, and check what comes back. The HTTP test is the only one that opens a
 * socket, and it always stops its server in a finally block.
 */
package org.obvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.Intent;
import android.database.CursorWindow;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.ixlefen.flashlight.TestApp;
import com.selvatia.taskmanager.util.UrlUpdateHelper;
import com.sun.net.httpserver.HttpServer;
import com.zalrelin.guide.activity.WebDetailActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.bridevo.sharedpref.ICrossProcessSharedPref;
import org.bridevo.sharedpref.ICrossProcessSharedPreferenceChangeListener;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdLoadListener;
import org.galvalor.stark.core.AdRequestParams;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lormetor.notify.clean.ads.CleanAdConfig;
import org.obvabex.common.net.ManagedHttpClient;
import org.obvabex.common.net.SimpleFileUploader;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestApp.fresh();
    }

    /**
     * Records, in order, the lifecycle events it is annotated for, so the test can compare the
     * whole sequence at once.
     */
    public static class StartWatcher implements LifecycleObserver {
        final List<String> calls = new ArrayList<>();

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void started() {
            calls.add("start");
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void stopped() {
            calls.add("stop");
        }
    }

    @Test
    public void lifecycleObserverMethodsRunWithTheActivity() {
        Intent intent = new Intent(app, WebDetailActivity.class).putExtra("", "https://example.test/");
        // The activity is only created here, so the observer is in place before ON_START is sent.
        ActivityController<WebDetailActivity> controller = Robolectric.buildActivity(WebDetailActivity.class, intent).create();
        StartWatcher watcher = new StartWatcher();
        controller.get().getLifecycle().addObserver(watcher);
        // The full start-resume-pause-stop run sends four events, but only start and stop are
        // watched, so the list must be exactly ["start", "stop"].
        controller.start().resume().pause().stop();
        assertEquals(java.util.Arrays.asList("start", "stop"), watcher.calls);
    }

    @Test
    public void theHttpClientFetchesAndUploadsToAServerOnThisMachine() throws Exception {
        final List<String> uploads = new ArrayList<>();
        // Port 0 makes the system pick a free port; a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Every request body is recorded as a UTF-8 string and answered with 200 and "lamp". The
        // GET adds an empty body first, so the upload's body is read from the last entry.
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            uploads.add(new String(in.readAllBytes(), "UTF-8"));
            byte[] body = "lamp".getBytes("UTF-8");
            // The declared length is the byte count of "lamp", which is 4.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The URL uses the port the server actually bound to.
        String url = "http://localhost:" + server.getAddress().getPort() + "/file";
        try {
            ManagedHttpClient client = new ManagedHttpClient();
            client.setDefaultHttpParams(5000, 5000);
            HttpResponse response = client.execute(new HttpGet(url));
            assertEquals(200, response.getStatusLine().getStatusCode());
            assertEquals("lamp", EntityUtils.toString(response.getEntity()));
            // The client is closed only after its response entity has been read fully.
            client.close();
            File file = new File(app.getFilesDir(), "report.txt");
            FileWriter out = new FileWriter(file);
            out.write("battery 80");
            out.close();
            SimpleFileUploader uploader = new SimpleFileUploader();
            // upload returns true when it succeeds, and the server then holds the file's bytes as
            // the request body.
            assertTrue(uploader.upload(file, url));
            uploader.close();
            assertEquals("battery 80", uploads.get(uploads.size() - 1));
        } finally {
            // Stopping with a delay of 0 frees the port at once, even when an assertion above has
            // failed.
            server.stop(0);
        }
    }

    @Test
    public void theCrossProcessPrefBinderCarriesCallsBothWays() throws RemoteException {
        final Map<String, String> values = new HashMap<>();
        // An in-memory service that keys each value by prefName followed by key, so ("torch",
        // "mode") is stored under "torchmode". Only the string calls, contains, remove and clear
        // touch the map; the other getters return their default and the other setters do nothing.
        ICrossProcessSharedPref.Stub service = new ICrossProcessSharedPref.Stub() {
            public CursorWindow getAll(String prefName) { return null; }
            public String getString(String prefName, String key, String defValue) {
                return values.containsKey(prefName + key) ? values.get(prefName + key) : defValue;
            }
            public List<String> getStringSet(String prefName, String key) { return null; }
            public int getInt(String prefName, String key, int defValue) { return defValue; }
            public long getLong(String prefName, String key, long defValue) { return defValue; }
            public float getFloat(String prefName, String key, float defValue) { return defValue; }
            public boolean getBoolean(String prefName, String key, boolean defValue) { return defValue; }
            public void setString(String prefName, String key, String newValue) { values.put(prefName + key, newValue); }
            public void setInt(String prefName, String key, int newValue) { }
            public void setLong(String prefName, String key, long newValue) { }
            public void setFloat(String prefName, String key, float newValue) { }
            public void setBoolean(String prefName, String key, boolean newValue) { }
            public void setStringSet(String prefName, String key, List<String> newValue) { }
            public void remove(String prefName, String key) { values.remove(prefName + key); }
            public void batchImportStrings(String prefName, Map contents) { }
            public void batchImportObject(String prefName, Bundle objectToImport) { }
            public void clear(String prefName) { values.clear(); }
            public boolean contains(String prefName, String key) { return values.containsKey(prefName + key); }
            public void registerOnSharedPreferenceChangeKeyListener(String prefName, String key,
                    ICrossProcessSharedPreferenceChangeListener listener) { }
            public void registerOnSharedPreferenceChangeListener(String prefName,
                    ICrossProcessSharedPreferenceChangeListener listener) { }
            public void unregisterOnSharedPreferenceChangeKeyListener(String prefName, String key,
                    ICrossProcessSharedPreferenceChangeListener listener) { }
            public void unregisterOnSharedPreferenceChangeListener(String prefName,
                    ICrossProcessSharedPreferenceChangeListener listener) { }
        };
        // a binder from another process comes as a plain IBinder; the proxy marshals each call
        IBinder remote = new android.os.Binder() {
            @Override
            protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                    throws RemoteException {
                return service.onTransact(code, data, reply, flags);
            }
        };
        ICrossProcessSharedPref pref = ICrossProcessSharedPref.Stub.asInterface(remote);
        // Round trip: setString stores "sos" under "torchmode", contains and getString find it,
        // and after remove getString falls back to "off".
        pref.setString("torch", "mode", "sos");
        assertTrue(pref.contains("torch", "mode"));
        assertEquals("sos", pref.getString("torch", "mode", "off"));
        pref.remove("torch", "mode");
        assertEquals("off", pref.getString("torch", "mode", "off"));
    }

    @Test
    public void propFilesReadTheNewestCopyAndFallBackToDefaults() throws Exception {
        CleanAdConfig.reset(app);
        // Before the prop file exists, the read must give the caller's default.
        assertEquals("none", CleanAdConfig.getInstance(app).getString(CleanAdConfig.KEY_AD_SOURCE_STRATEGY, "none"));
        // The file sets the strategy to "fb,ab" and gives the timeout key an empty value.
        FileWriter out = new FileWriter(new File(app.getFilesDir(), "notify_clean_ads.prop"));
        out.write(CleanAdConfig.KEY_AD_SOURCE_STRATEGY + "=fb,ab\n" + CleanAdConfig.KEY_TIME_OUT + "=\n");
        out.close();
        // getInstance is called again after the write and must see the new file rather than the
        // earlier result.
        assertEquals("fb,ab", CleanAdConfig.getInstance(app).getString(CleanAdConfig.KEY_AD_SOURCE_STRATEGY, "none"));
        // An empty value in the file counts as missing, so the default "30" is returned.
        assertEquals("30", CleanAdConfig.getInstance(app).getString(CleanAdConfig.KEY_TIME_OUT, "30"));
    }

    @Test
    public void theMd5KeptForADownloadUrlIsReadBackForThatUrl() {
        // checking data against it is defeated: the digest's algorithm name is hidden
        UrlUpdateHelper.setUrlMd5(app, "https://localhost/rules.json", "0123456789abcdef0123456789abcdef");
        // The checksum stored for a URL is returned unchanged for that same URL.
        assertEquals("0123456789abcdef0123456789abcdef", UrlUpdateHelper.getUrlMd5(app, "https://localhost/rules.json"));
    }

    @Test
    public void anAdNetworkRegistersItsSourceAndTurnsLoadErrorsIntoInternalError() {
        final List<AdErrorCode> errors = new ArrayList<>();
        // A network whose loadAd always throws, to show what safeLoadAd does with a failing load.
        BaseCustomNetWork<AdRequestParams, AdLoadListener> network = new BaseCustomNetWork<AdRequestParams, AdLoadListener>() {
            public void loadAd(Context context, AdRequestParams param, AdLoadListener listener) {
                throw new IllegalStateException("no network");
            }
            public void destroy() { }
            public String getSourceParseTag() { return "plain"; }
            public boolean isSupport() { return true; }
            public String getSourceTag() { return "pl"; }
        };
        network.init(app);
        // errors::add serves as the listener, so the listener's single method takes the error
        // code. safeLoadAd catches the exception and reports INTERNAL_ERROR to the listener rather
        // than letting it propagate.
        network.safeLoadAd(app, new AdRequestParams(), errors::add);
        assertEquals(AdErrorCode.INTERNAL_ERROR, errors.get(0));
        // After init, a network that sets none has no lifecycle listener.
        assertNull(network.getLifecycleListener());
    }
}

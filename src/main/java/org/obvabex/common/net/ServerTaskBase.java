/*
 * Base for one server request run as a Callable. All subclasses share one static single-thread
 * executor, so submitted tasks run one at a time in submission order. call asks initRequest to
 * proceed, then hands this task to ObvabexCompatRequest and ObvabexCompatResponseParser inside a
 * ServerRequestTask. It then passes a SessionStat carrying timing figures to onServerFinished. The
 * ERROR_ constants are the codes call returns.
 */
package org.obvabex.common.net;

import android.content.Context;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;

import httpclient.HttpRequest;

import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.zeus.RequestStatistics;
import org.zeus.ServerRequestTask;

public abstract class ServerTaskBase implements Callable<Integer> {
    public static final int ERROR_CANCELLED = -4;
    public static final int ERROR_HTTP_ERROR = -3;
    public static final int ERROR_SERVER_STATUS_ERROR = -2;
    public static final int ERROR_PARSE_ERROR = -1;
    public static final int ERROR_SUCCEED = 1;
    public static final int ERROR_UNKNOWN = -99;
    public static final int ERROR_NETWORK_ERROR = -5;
    /**
     * Static, so every subclass instance queues onto the same worker thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final String requestUrl;
    private String host;
    private Context appContext;

    public ServerTaskBase(Context context, String url) {
        this(context, url, null);
    }

    public ServerTaskBase(Context context, String url, String host) {
        // Prefers the application context so the task does not keep a short-lived context alive.
        // It falls back to the given one when that is null.
        Context tempContext = context.getApplicationContext();
        appContext = tempContext != null ? tempContext : context;
        this.requestUrl = url;
        this.host = host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    protected abstract int initRequest();

    protected abstract int parse(InputStream content);

    /**
     * 默认不做任何处理，子类可覆盖
     */
    protected void preProcessHttpPost(HttpPost post) {
    }

    protected abstract HttpEntity buildRequestEntity();

    protected abstract void onServerFinished(SessionStat stat);

    /**
     * The Future yields the session's errorCode, or 0 when initRequest declined.
     */
    public Future<Integer> execute() {
        return executor.submit(this);
    }

    public void configRequestHeader(HttpRequest.Builder builder) {
        // Always sets one fixed decoded header. The second decoded header carrying host is added
        // only when host is non-empty.
        builder.header(StringDecoder.decode(""), StringDecoder.decode(""));
        if (!TextUtils.isEmpty(host)) {
            builder.header(StringDecoder.decode(""), host);
        }
    }

    @Override
    public Integer call() {
        SessionStat stat;
        // A result of zero or less skips the network entirely, and onServerFinished is not called.
        if (initRequest() > 0) {
            ObvabexCompatRequest request = new ObvabexCompatRequest(requestUrl, this);
            ServerRequestTask<SessionStat> aTask =
                new ServerRequestTask<>(appContext, request, new ObvabexCompatResponseParser(this));
            stat = (SessionStat) aTask.execute().result;
            RequestStatistics obvabexStatistics = aTask.getStatistics();
            // A missing parser result is replaced by a fresh SessionStat, whose errorCode stays
            // ERROR_UNKNOWN (-99).
            if (stat == null) {
                stat = new SessionStat();
            }
            // The timing fields always come from the request statistics and overwrite any values
            // the parser set.
            stat.connectTime = obvabexStatistics.getConnectTime();
            stat.serverResponseTime = obvabexStatistics.getServerResponseTime();
            onServerFinished(stat);
            return stat.errorCode;
        }
        return 0;
    }

    public static class SessionStat {
        public String serverIP;
        public long connectTime;
        public long serverResponseTime;
        public long contentLength;
        public int statusCode;
        /**
         * -1 marks a rate that was never measured.
         */
        public int transferRate = -1;
        @Deprecated
        public long sessionTime;
        /**
         * Stays -99 unless the parser records another code.
         */
        public int errorCode = ERROR_UNKNOWN;
    }
}

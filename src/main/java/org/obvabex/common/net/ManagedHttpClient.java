/*
 * Extends the Apache DefaultHttpClient so that requests run through a ManagedRequestDirector,
 * which records connect time, server response time and remote address while it executes. Each time
 * the library asks for a request director, this class creates a new one and keeps it in a field.
 * The getters then read the figures from that most recent director. setDefaultHttpParams and
 * setProxy write into the client's shared HttpParams, so they apply to requests issued after the
 * call. disableServerCache only changes the single request it is given.
 */
package org.obvabex.common.net;

import com.ixlefen.flashlight.StringDecoder;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpHost;
import org.apache.http.client.AuthenticationHandler;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.RequestDirector;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestExecutor;

/**
 * 封装的HttpClient，记录连接耗时和服务器响应耗时
 */
@Deprecated
public class ManagedHttpClient extends DefaultHttpClient {

  /**
   * Latest director handed to the library; null until the first director is created, which makes
   * the getters return their "no value" results.
   */
  private ManagedRequestDirector requestDirector = null;

  /**
   * Applies the user agent from UserAgent and the given connect and read timeouts in milliseconds
   * to the shared params.
   */
  public void setDefaultHttpParams(int connectTimeout, int soTimeout) {
    String userAgent = UserAgent.getCurrentUserAgent() ;
    HttpParams params = this.getParams() ;
    HttpProtocolParams.setUserAgent(params, userAgent) ;
    // Turns off expect-continue, so a request body is sent without first waiting for an interim
    // server reply.
    HttpProtocolParams.setUseExpectContinue(params, false) ;
    // Maximum wait of 1000 ms for a connection from the connection manager; ManagedRequestDirector
    // passes this value to getConnection.
    ConnManagerParams.setTimeout(params, 1000) ;
    HttpConnectionParams.setConnectionTimeout(params, connectTimeout) ;
    HttpConnectionParams.setSoTimeout(params, soTimeout) ;
    // ManagedRequestDirector reads this flag and closes a pooled connection that tests as stale,
    // so the connection is reopened before use.
    HttpConnectionParams.setStaleCheckingEnabled(params, true) ;
  }

  /**
   * Stores the proxy as the default for route planning on these params, so later requests are
   * routed through it.
   */
  public void setProxy(String host, int port) {
    HttpHost proxy = new HttpHost(host, port) ;
    ConnRouteParams.setDefaultProxy(this.getParams(), proxy) ;
  }

  /**
   * Sets five headers, each with a decoded name and value; setHeader replaces any header of the
   * same name already on the request.
   */
  public void disableServerCache(HttpUriRequest request) {
    request.setHeader(StringDecoder.decode(""), StringDecoder.decode(""));
    request.setHeader(StringDecoder.decode(""), StringDecoder.decode(""));
    request.setHeader(StringDecoder.decode(""), StringDecoder.decode(""));
    request.setHeader(StringDecoder.decode("") ,
        StringDecoder.decode(""));
    request.setHeader(StringDecoder.decode("") ,
        StringDecoder.decode(""));
  }

  /**
   * Shuts down the connection manager, closing its connections; later requests on this client
   * cannot use that manager.
   */
  public void close() {
    getConnectionManager().shutdown();
  }

  /* (non-Javadoc)
   * @see org.apache.http.impl.client.AbstractHttpClient#createClientRequestDirector(
   * org.apache.http.protocol.HttpRequestExecutor,
org.apache.http.conn.ClientConnectionManager,
org.apache.http.ConnectionReuseStrategy,
org.apache.http.conn.ConnectionKeepAliveStrategy,
org.apache.http.conn.routing.HttpRoutePlanner,
org.apache.http.protocol.HttpProcessor,
org.apache.http.client.HttpRequestRetryHandler,
org.apache.http.client.RedirectHandler,
org.apache.http.client.AuthenticationHandler,
org.apache.http.client.AuthenticationHandler,
org.apache.http.client.UserTokenHandler,
org.apache.http.params.HttpParams)
   */
  protected RequestDirector createClientRequestDirector(HttpRequestExecutor requestExec,
      ClientConnectionManager conman, ConnectionReuseStrategy reustrat,
      ConnectionKeepAliveStrategy kastrat, HttpRoutePlanner rouplan,
      HttpProcessor httpProcessor, HttpRequestRetryHandler retryHandler,
      RedirectHandler redirectHandler, AuthenticationHandler targetAuthHandler,
      AuthenticationHandler proxyAuthHandler, UserTokenHandler stateHandler,
      HttpParams params) {
    // A new director is built on each call and stored, replacing the previous one, so the getters
    // report only on the latest director.
    this.requestDirector = new ManagedRequestDirector(
        requestExec, conman, reustrat, kastrat, rouplan,
        httpProcessor, retryHandler, redirectHandler,
        targetAuthHandler, proxyAuthHandler, stateHandler, params) ;
    return this.requestDirector ;
  }

  /**
   * Returns null both when no director exists yet and when the director has not recorded a remote
   * address.
   */
  public String getServerIp() {
    if (requestDirector != null && requestDirector.remoteAddress != null) {
      return requestDirector.remoteAddress.getHostAddress();
    }
    return null;
  }

  /**
   * -1 means no director exists yet, or the last execute failed before the route was established.
   */
  public long getConnectTime() {
    if (requestDirector != null) {
      return requestDirector.connectTime;
    }
    return -1;
  }

  /**
   * -1 means no director exists yet, or no final response was received during the last execute.
   */
  public long getServerResponseTime() {
    if (requestDirector != null) {
      return requestDirector.responseTime;
    }
    return -1;
  }
}

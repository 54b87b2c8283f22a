/*
 * Re-runs the DefaultRequestDirector request loop with timing added. execute records connectTime
 * from entry until the route is established, responseTime from then until a response arrives, and
 * the remote address of the connection used. It relies on the superclass's protected state
 * (managedConn, connManager, params, requestExec, retryHandler and others) and on helpers such as
 * determineRoute, establishRoute, handleResponse and releaseConnection. The connection held in
 * managedConn is released at the end, handed to a streaming response entity, or aborted on
 * failure. ManagedHttpClient creates these directors and reads the three timing fields directly.
 */
package org.obvabex.common.net;

import com.ixlefen.flashlight.StringDecoder;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.AuthenticationHandler;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.NonRepeatableRequestException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.client.methods.AbortableHttpRequest;
import org.apache.http.conn.BasicManagedEntity;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ClientConnectionRequest;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.ManagedClientConnection;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultRequestDirector;
import org.apache.http.impl.client.EntityEnclosingRequestWrapper;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.impl.client.RoutedRequest;
import org.apache.http.impl.client.TunnelRefusedException;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestExecutor;

/**
 * 基于 DefaultRequestDirector 的请求执行流程，增加了连接耗时和响应耗时的统计
 *
 */
@Deprecated
public class ManagedRequestDirector extends DefaultRequestDirector {

  /**
   * Address of the connection used by the last iteration of execute; it stays at its previous
   * value if no connection is reached.
   */
  protected InetAddress remoteAddress = null;
  /**
   * Milliseconds from the start of execute until the route is established; -1 until measured.
   */
  protected long connectTime = -1;
  /**
   * Milliseconds from the end of connecting until a response is received; -1 until measured.
   */
  protected long responseTime = -1;
  /**
   * Own reference to the handler also passed to super, used at the end of each loop iteration to
   * bind a user token to the connection.
   */
  private final UserTokenHandler userTokenHandler;

  public ManagedRequestDirector(final HttpRequestExecutor requestExec,
                             final ClientConnectionManager conman,
                             final ConnectionReuseStrategy reustrat,
                             final ConnectionKeepAliveStrategy kastrat,
                             final HttpRoutePlanner rouplan,
                             final HttpProcessor httpProcessor,
                             final HttpRequestRetryHandler retryHandler,
                             final RedirectHandler redirectHandler,
                             final AuthenticationHandler targetAuthHandler,
                             final AuthenticationHandler proxyAuthHandler,
                             final UserTokenHandler userTokenHandler,
                             final HttpParams params) {
    super(requestExec, conman, reustrat, kastrat, rouplan, httpProcessor,
        retryHandler, redirectHandler, targetAuthHandler, proxyAuthHandler,
        userTokenHandler, params);
    this.userTokenHandler = userTokenHandler;
  }

  /**
   * Sets up the request wrapper for the given request.
   * 
   * @param orig the parent object request
   * @return a request wrapper to be used in this direction.
   * @throws ProtocolException if there is a fatal protocol violation
   */
  @SuppressWarnings("deprecation")
  private RequestWrapper wrapRequest(final HttpRequest orig) throws ProtocolException {
      // Entity-enclosing requests get an EntityEnclosingRequestWrapper, whose isRepeatable depends
      // on the entity; the plain wrapper reports itself repeatable.
      if (orig instanceof HttpEntityEnclosingRequest) {
          return new EntityEnclosingRequestWrapper((HttpEntityEnclosingRequest) orig);
      } else {
          return new RequestWrapper(orig);
      }
  }

  @SuppressWarnings("deprecation")
  @Override
  public HttpResponse execute(HttpHost target, HttpRequest request,
      HttpContext context) throws HttpException, IOException {

    // Resets both timings so figures from an earlier execute on this director never appear as the
    // result of a failed one.
    connectTime = -1;
    responseTime = -1;

    RequestWrapper wrapper = wrapRequest(request);
    wrapper.setParams(params);
    HttpRoute route = determineRoute(target, wrapper, context);

    
    RoutedRequest roureq = new RoutedRequest(wrapper, route);

    // Maximum wait for a connection from the manager, in milliseconds; ManagedHttpClient sets
    // 1000.
    long timeout = ConnManagerParams.getTimeout(params);
    // Single baseline for both timings; later loop iterations are also measured from it, so after
    // a followup the figures include earlier exchanges.
    long startTime = System.currentTimeMillis();

    HttpResponse response = null;

    boolean done = false;
    try {
      boolean reusable = false;
      while (!done) {
        // In this loop, the RoutedRequest may be replaced by a
        // followup request and route.

        RequestWrapper wrappedRequest = roureq.getRequest();
        HttpRoute currentRoute = roureq.getRoute();

        // See if we have a user token bound to the execution context
        Object userToken = context.getAttribute(StringDecoder.decode(""));

        // Allocate connection if needed
        if (managedConn == null) {
          // The user token is passed so the manager can hand out a connection whose state matches
          // it.
          ClientConnectionRequest connRequest = connManager.requestConnection(
              currentRoute, userToken);
          // Registering the pending connection request lets an abort of the request cancel the
          // wait.
          if (request instanceof AbortableHttpRequest) {
            ((AbortableHttpRequest) request).setConnectionRequest(connRequest);
          }

          try {
            managedConn = connRequest.getConnection(timeout, TimeUnit.MILLISECONDS);
          } catch (InterruptedException interrupted) {
            // Interruption is turned into an InterruptedIOException with the original as cause, so
            // it travels as an IOException and is aborted and rethrown by the IOException handler.
            InterruptedIOException iox = new InterruptedIOException();
            iox.initCause(interrupted);
            throw iox;
          }

          // A stale open connection is closed here so the reopen step below opens a fresh one
          // before the request is sent.
          if (HttpConnectionParams.isStaleCheckingEnabled(params)) {
            // validate connection
            if (managedConn.isOpen()) {
                if (managedConn.isStale()) {
                  managedConn.close();
                }
            }
          }

        }

        // Makes the connection the release trigger, so aborting the request aborts this
        // connection.
        if (request instanceof AbortableHttpRequest) {
          ((AbortableHttpRequest) request).setReleaseTrigger(managedConn);
        }
         // Reopen connection if needed
        if (!managedConn.isOpen()) {
          // A closed connection is opened on the current route; a reused open one only gets its
          // socket timeout refreshed from params.
          managedConn.open(currentRoute, context, params);
        } else {
          managedConn.setSocketTimeout(HttpConnectionParams.getSoTimeout(params));
        }

        try {
          // When a proxy refuses the tunnel, its response becomes the result and the loop ends
          // without sending the request.
          establishRoute(currentRoute, context);
        } catch (TunnelRefusedException ex) {
          response = ex.getResponse();
          break;
        }

        long currentTime = System.currentTimeMillis();
        // Covers the pool wait, opening and route setup. Example: start at 0 ms, route ready at 40
        // ms, so connectTime is 40.
        connectTime = currentTime - startTime;

        // Overwritten on every iteration, so after a followup it is the address of the last
        // connection.
        remoteAddress = managedConn.getRemoteAddress();

        // Reset headers on the request wrapper
        wrappedRequest.resetHeaders();

        // Re-write request URI if needed
        rewriteRequestURI(wrappedRequest, currentRoute);

        // The target host is read from the request params under a decoded name, falling back to
        // the route's target host when absent.
        target = (HttpHost) request.getParams().getParameter(
            StringDecoder.decode(""));

        if (target == null) {
          target = currentRoute.getTargetHost();
        }

        HttpHost proxy = currentRoute.getProxyHost();

        // Populate the execution context
        context.setAttribute(StringDecoder.decode(""), target);
        context.setAttribute(StringDecoder.decode(""), proxy);
        context.setAttribute(StringDecoder.decode(""), managedConn);

        // Run request protocol interceptors
          requestExec.preProcess(wrappedRequest, httpProcessor, context);

        context.setAttribute(StringDecoder.decode(""), wrappedRequest);

        // Inner retry loop: each failed attempt closes the connection and asks retryHandler
        // whether to try again.
        boolean retrying = true;
        IOException retryReason = null;
        response = null;
        while (retrying) {
          // Increment exec count for this particular request
          wrappedRequest.incrementExecCount();
          if (!wrappedRequest.isRepeatable()) {
            if (retryReason != null) {
              throw new NonRepeatableRequestException(
                  StringDecoder.decode("")
                      + retryReason);
            } else {
              throw new NonRepeatableRequestException(
                  StringDecoder.decode(""));
            }
          }

          try {
              response = requestExec.execute(wrappedRequest, managedConn, context);
            retrying = false;

          } catch (IOException ex) {
            // Keeps the last failure so the non-repeatable error message can include it.
            retryReason = ex;
            // Closing the connection
            managedConn.close();
            // On a tunnelled route a retry leaves the inner loop with a null response, and the
            // outer loop reopens the connection and builds the tunnel again.
            if (retryHandler.retryRequest(ex, wrappedRequest.getExecCount(), context)) {
              if (!currentRoute.isTunnelled()) {
                // reopen the connection and retry
                managedConn.open(currentRoute, context, params);
              } else {
                retrying = false;
              }
            } else {
              // just throw the exception
              throw ex;
            }
          }
        }
        
        // A null response here means a tunnelled retry is pending, so the outer loop starts over
        // on the same routed request.
        if (response == null) {
          continue;
        }

        currentTime = System.currentTimeMillis();
        // Time after connecting. Example: start at 0 ms, connectTime 40, response at 140 ms, so
        // 140 - 0 - 40 = 100.
        responseTime = currentTime - startTime - connectTime;

        // set parameters to response
        response.setParams(params);
        // Response interceptors run before reuse and followup are decided, so those decisions see
        // the processed response.
        requestExec.postProcess(response, httpProcessor, context);

        // The connection is in or can be brought to a re-usable state.
        reusable = reuseStrategy.keepAlive(response, context);
        if (reusable) {
          // Set the idle duration of this connection
          long duration = keepAliveStrategy.getKeepAliveDuration(response, context);
          managedConn.setIdleDuration(duration, TimeUnit.MILLISECONDS);
        }

        // handleResponse returns a new routed request when another exchange is needed, or null
        // when this response is final.
        RoutedRequest followup = handleResponse(roureq, response, context);
        if (followup == null) {
          done = true;
        } else {
          // Before a followup, a reusable connection has its body fully read so it can carry the
          // next request; otherwise it is closed.
          if (reusable) {
            // Make sure the response body is fully consumed, if present
            HttpEntity entity = response.getEntity();
            if (entity != null) {
              entity.consumeContent();
            }
            // entity consumed above is not an auto-release entity,
            // need to mark the connection re-usable explicitly
            managedConn.markReusable();
          } else {
            managedConn.close();
          }

          // A followup on a different route releases the current connection, so the next iteration
          // requests one for the new route.
          if (!followup.getRoute().equals(roureq.getRoute())) {
            releaseConnection();
          }

          roureq = followup;
        }

        // The user token is looked up only when none was bound before; it is stored in the context
        // and, if present, set as the connection state so later requests can match it.
        if (managedConn != null) {
          if (userToken == null) {
            userToken = userTokenHandler.getUserToken(context);
            context.setAttribute(StringDecoder.decode(""), userToken);
            if (userToken != null) {
              managedConn.setState(userToken);
            }
          }
        }

      } // while not done

      // check for entity, release connection if possible
      if ((response == null) || (response.getEntity() == null) || 
          !response.getEntity().isStreaming()) {
        // connection not needed and (assumed to be) in re-usable state
        if (reusable) {
          managedConn.markReusable();
        }
        releaseConnection();
      } else {
        // install an auto-release entity
        HttpEntity entity = response.getEntity();
        entity = new BasicManagedEntity(entity, managedConn, reusable);
        response.setEntity(entity);
      }

      return response;

    } catch (HttpException ex) {
      abortAndRelease();
      throw ex;
    } catch (IOException ex) {
      abortAndRelease();
      throw ex;
    } catch (RuntimeException ex) {
      abortAndRelease();
      throw ex;
    }
  }//execute
  
  /**
   * Aborts and releases the current connection.
   */
  private void abortAndRelease() {
      // managedConn is cleared first so a repeated call does nothing. Errors from abort are
      // ignored so release is still tried, and the caller's original exception is the one that
      // propagates.
      if (managedConn != null) {
          ManagedClientConnection conn = managedConn;
          managedConn = null;
          try {
              conn.abortConnection();
          } catch (IOException ignore) {
              // ignore
          }
          try {
              conn.releaseConnection();
          } catch (IOException ignore) {
              // ignore
          }
      }
  }

}//ManagedRequestDirector

package com.mopub.volley.toolbox;

import com.ixlefen.flashlight.StringDecoder;
import com.mopub.volley.AuthFailureError;
import com.mopub.volley.Header;
import com.mopub.volley.Request;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/** Base class for HTTP stacks that return a {@link HttpResponse}. */
public abstract class BaseHttpStack implements HttpStack {
    /**
     * Runs {@link #executeRequest} and converts its result into an Apache HTTP response.
     *
     * @throws IOException if an I/O error occurs.
     */
    @Override
    @Deprecated
    public final org.apache.http.HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        com.mopub.volley.toolbox.HttpResponse response = executeRequest(request, additionalHeaders);
        ProtocolVersion protocolVersion =
                new ProtocolVersion(
                        StringDecoder.decode(""),
                        1,
                        1);
        StatusLine statusLine =
                new BasicStatusLine(protocolVersion, response.getStatusCode(), "");
        org.apache.http.HttpResponse responseOut = new BasicHttpResponse(statusLine);

        List<org.apache.http.Header> headerList = new ArrayList<org.apache.http.Header>();
        for (Header header : response.getHeaders()) {
            headerList.add(new BasicHeader(header.getName(), header.getValue()));
        }
        responseOut.setHeaders(headerList.toArray(new org.apache.http.Header[headerList.size()]));

        InputStream responseContent = response.getContent();
        if (responseContent != null) {
            BasicHttpEntity entity = new BasicHttpEntity();
            entity.setContent(responseContent);
            entity.setContentLength(response.getContentLength());
            responseOut.setEntity(entity);
        }
        return responseOut;
    }

    /**
     * Performs an HTTP request with the given parameters.
     *
     * @param request the request to perform
     * @param additionalHeaders additional headers to be sent with the request
     * @return the HTTP response
     * @throws IOException if an I/O error occurs
     */
    public abstract HttpResponse executeRequest(
            Request<?> request,
            Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError;
}

/*
 * Adapts a ServerTaskBase to the AbstractRequest model. The constructor takes the URL and asks the
 * task for its HttpEntity once. writeTo copies that entity's content to the sink in chunks of up
 * to 1024 bytes. configRequest lets the task add its own headers after the base configuration;
 * content type and module name come from decoded strings.
 */
package org.obvabex.common.net;

import com.ixlefen.flashlight.StringDecoder;

import g.t;
import g.x;

import h.d_2;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.zeus.request.AbstractRequest;

/**
 * 用新网络请求库的方式发送 ServerTaskBase 构建的请求体.
 *
 */
public class ObvabexCompatRequest extends AbstractRequest {

    private final String serverUrl;
    private final ServerTaskBase task;
    private final HttpEntity requestEntity;

    public ObvabexCompatRequest(String url, ServerTaskBase task) {
        this.serverUrl = url;
        this.task = task;
        // Built once here and then read by writeTo, so the task's request entity reflects its
        // state at construction.
        requestEntity = task.buildRequestEntity();
    }

    @Override
    public t contentType() {
        return t.a(StringDecoder.decode(""));
    }

    @Override
    public void writeTo(d_2 sink) throws IOException {
        InputStream inputStream = requestEntity.getContent();
        byte[] buf = new byte[1024];
        int len;
        // Copies chunk by chunk until read returns a count that is not positive, then flushes the
        // sink.
        while ((len = inputStream.read(buf)) > 0) {
            sink.c(buf, 0, len);
        }
        sink.flush();
    }

    @Override
    public String getServerUrl() {
        return serverUrl;
    }

    @Override
    public String getModuleName() {
        return StringDecoder.decode("");
    }

    @Override
    public void configRequest(x.a_2 builder) {
        // Base configuration runs first, so headers the task sets are applied after the defaults.
        super.configRequest(builder);
        // 给定task自己的自定义Header
        task.configRequestHeader(builder);
    }
}

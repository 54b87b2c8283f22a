/*
 * Sends a whole file as the raw body of an HTTP POST through a ManagedHttpClient owned by each
 * uploader instance. The outcome is reduced to a boolean, and close releases the client.
 */
package org.obvabex.common.net;

import com.ixlefen.flashlight.StringDecoder;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;

/**
 * 一个简单文件上传器
 */
public class SimpleFileUploader {
    final ManagedHttpClient httpClient = new ManagedHttpClient();

    public boolean upload(File file, String url) {
        // Reapplies the client's default parameters, 5000 and 30000, on every upload.
        httpClient.setDefaultHttpParams(5000, 30000);
        HttpEntity entity = new FileEntity(file, StringDecoder.decode(""));
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        HttpEntity httpEntity = null;
        try {
            HttpResponse response = httpClient.execute(post);
            StatusLine status = response.getStatusLine();
            if (status == null) {
                return false;
            }
            httpEntity = response.getEntity();
            int statusCode = status.getStatusCode();
            // Only 2xx counts as success: for example, 204 returns true, and 301 or 500 return
            // false.
            if (statusCode < 200 || statusCode >= 300) {
                return false;
            }
        } catch (Exception e) {
            // Any exception during the exchange, including network failure, reports false rather
            // than propagating.
            return false;
        } finally {
            // Consumes the response body on every path once it was obtained, so the entity's
            // content is released even after a non-2xx status.
            if (httpEntity != null) {
                try {
                    httpEntity.consumeContent();
                } catch (IOException ignored) {
                }
            }
        }
        return true;
    }

    public void close() {
        httpClient.close();
    }
}

/*
 * Runs GET and POST requests on a cached thread pool with HttpURLConnection and reports to the
 * handler through its send* methods. get adds params to the URL as a query; post always writes a
 * body, url-encoded when there are no files and multipart otherwise. Each request sends a start
 * message, at most one success or failure message, then a finish message from the finally block. A
 * status of 300 or above counts as failure and still passes the body along; for 400 and above the
 * body is read from the error stream.
 */
package com.gartenix.lib.http;

import android.text.TextUtils;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步HTTP客户端：请求在线程池中执行，结果交给 {@link AsyncHttpResponseHandler} 在主线程回调
 */
public class AsyncHttpClient {
    /**
     * Applied to both connecting and each read, in milliseconds.
     */
    private static final int TIMEOUT = 15 * 1000;
    /**
     * Computed once when the class loads and shared by every multipart request.
     */
    private static final String BOUNDARY = "----gartenix" + System.nanoTime();
    /**
     * A cached pool creates threads as needed and reuses idle ones, with no upper limit.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    public void get(String url, RequestParams params, AsyncHttpResponseHandler<?> handler) {
        String query = params == null ? "" : params.getParamString();
        String fullUrl = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        submit("GET", fullUrl, null, handler);
    }

    public void post(String url, RequestParams params, AsyncHttpResponseHandler<?> handler) {
        // Null params become an empty set, so a POST always writes a form body with a content
        // type.
        submit("POST", url, params == null ? new RequestParams() : params, handler);
    }

    private void submit(final String method, final String url, final RequestParams params,
                        final AsyncHttpResponseHandler<?> handler) {
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                if (handler != null) handler.sendStartMessage();
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setRequestMethod(method);
                    if (params != null) writeBody(conn, params);
                    int status = conn.getResponseCode();
                    InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    // getErrorStream can return null, in which case the body becomes "".
                    String body = in == null ? "" : readAll(in);
                    List<Header> headers = new ArrayList<>();
                    for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                        // The null key in HttpURLConnection's header map is the status line, so it
                        // is skipped; repeated values are joined with commas.
                        if (e.getKey() != null) headers.add(new BasicHeader(e.getKey(), TextUtils.join(",", e.getValue())));
                    }
                    conn.disconnect();
                    if (handler == null) return;
                    // A 3xx that was not followed is reported as a failure, with the body.
                    if (status >= 300) {
                        handler.sendFailureMessage(new IOException("HTTP " + status), body);
                    } else {
                        handler.sendSuccessMessage(status, headers.toArray(new Header[0]), body);
                    }
                } catch (IOException e) {
                    if (conn != null) conn.disconnect();
                    // Connection and read errors carry a null body to the failure callback.
                    if (handler != null) handler.sendFailureMessage(e, null);
                } finally {
                    if (handler != null) handler.sendFinishMessage();
                }
            }
        });
    }

    private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
        conn.setDoOutput(true);
        if (!params.hasFiles()) {
            // Without files, params go as a UTF-8 url-encoded form, the same string get uses for
            // its query.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.getOutputStream().write(params.getParamString().getBytes("UTF-8"));
            return;
        }
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
            // Each text field becomes one part: the boundary line, its Content-Disposition, a
            // blank line, then the value.
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, java.io.File> e : params.fileParams.entrySet()) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + e.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // copy closes the file stream when it finishes, even if writing fails.
            copy(new FileInputStream(e.getValue()), out);
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing boundary ends with "--" after all text and file parts.
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.flush();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        copy(in, bos);
        // The body is always decoded as UTF-8, whatever charset the response declares.
        return bos.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        int n;
        // Copies in 4096-byte chunks until read returns no bytes; the finally closes the input
        // even on error.
        try {
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        } finally {
            in.close();
        }
    }
}

/*
 * Stand-in for the doctor app's backend (not the real service): a small HTTP server on 127.0.0.1
 * that answers the endpoints the app calls ("/api/<name>") over the in-memory Store.
 * Start it, then point the app at it with -Ddoctor.server=<url()> (see README).
 */
package com.galriza.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {
    /** Request: the form or query fields, and the uploaded files and their names by field name. */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();

        public String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    public interface Endpoint {
        Object answer(Request request);
    }

    public final Store store;
    private final HttpServer http;
    private final Gson gson = new Gson();

    public BackendServer(Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        store.baseUrl = url();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Request request = new Request();
        parseForm(ex.getRequestURI().getRawQuery(), request);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), request);
        }
        Object answer;
        int status = 200;
        byte[] out;
        String contentType = "application/json; charset=UTF-8";
        if (path.startsWith("/files/") && store.files.containsKey(path.substring(7))) {
            out = store.files.get(path.substring(7));
            contentType = "application/octet-stream";
        } else {
            Endpoint endpoint = store.endpoint(path);
            if (endpoint == null) {
                status = 404;
                JsonObject error = new JsonObject();
                error.addProperty("status", "error");
                error.addProperty("msg", "no such endpoint: " + path);
                answer = error;
            } else {
                answer = endpoint.answer(request);
            }
            out = (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        }
        store.write(ex.getRequestMethod() + " " + path + " " + request.params.keySet() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String form, Request request) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            request.params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, part.length() - 2);
            int nameAt = head.indexOf("name=\"") + 6;
            String name = head.substring(nameAt, head.indexOf('"', nameAt));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            int fileAt = head.indexOf("filename=\"") + 10;
            if (fileAt >= 10) {
                request.files.put(name, bytes);
                request.fileNames.put(name, head.substring(fileAt, head.indexOf('"', fileAt)));
            } else {
                request.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        in.transferTo(bos);
        return bos.toByteArray();
    }
}

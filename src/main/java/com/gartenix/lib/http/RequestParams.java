/*
 * Collects request parameters in insertion order, text pairs and files in separate maps.
 * getParamString URL-encodes only the text pairs, and hasFiles tells whether any file was added.
 */
package com.gartenix.lib.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：文字参数和文件参数；有文件时以 multipart 方式提交
 */
public class RequestParams {
    /**
     * LinkedHashMap keeps parameters in the order first put; package-private so code in the same
     * package reads them directly.
     */
    final Map<String, String> urlParams = new LinkedHashMap<>();
    final Map<String, File> fileParams = new LinkedHashMap<>();

    public void put(String key, String value) {
        // A null key or value is dropped silently; repeating a key replaces its value in place, so
        // add cannot send two values for one key.
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    public void add(String key, String value) {
        put(key, value);
    }

    public void put(String key, File file) throws FileNotFoundException {
        // The file must exist when added; a null file throws with the message null.
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        fileParams.put(key, file);
    }

    boolean hasFiles() {
        return !fileParams.isEmpty();
    }

    /** key=value&... (UTF-8 编码) */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : urlParams.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                // URLEncoder encodes a space as + and & as %26, so put("name", "a b&c") gives
                // name=a+b%26c.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // Gives the text pairs only; file parameters are left out.
        return getParamString();
    }
}

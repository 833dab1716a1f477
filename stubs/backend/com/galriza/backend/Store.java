/*
 * Stand-in backend's store (not the real service): what the server knows, seeded from
 * stubs/backend/seed.json for the data that other parties create, and the endpoints over it.
 */
package com.galriza.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Store {
    public final JsonObject seed;
    /** Uploaded files, served back under /files/<name>. */
    public final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, BackendServer.Endpoint> endpoints = new HashMap<>();

    public Store() throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        endpoints.put("/api/GetAPPVersion", r -> {
            JsonObject answer = new JsonObject();
            answer.add("android_doctor", seed.getAsJsonObject("version"));
            return answer;
        });
    }

    BackendServer.Endpoint endpoint(String path) {
        return endpoints.get(path);
    }
}

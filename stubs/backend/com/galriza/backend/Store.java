/*
 * Stand-in backend's store (not the real service): what the server knows, seeded from
 * stubs/backend/seed.json for the data that other parties create, and the endpoints over it.
 */
package com.galriza.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

public class Store {
    public final JsonObject seed;
    /** Uploaded files, served back under /files/<name>. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** The server's log: each request, and the text of each SMS it sends. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, BackendServer.Endpoint> endpoints = new HashMap<>();

    /** Accounts by mobile; each holds the profile the app reads, its password and doctor status. */
    private final Map<String, JsonObject> accounts = new HashMap<>();
    /** Logged-in sessions: auth -> account. */
    private final Map<String, JsonObject> sessions = new HashMap<>();
    /** The verify code last sent to each mobile. */
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final Set<String> invitationCodes = new HashSet<>();
    private final Random random = new Random();
    private int nextUserId = 2000;

    public Store() throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement account : seed.getAsJsonArray("accounts")) {
            JsonObject a = account.getAsJsonObject();
            addAccount(a.get("user_id").getAsInt(), a.get("mobile").getAsString(),
                    a.get("realname").getAsString(), a.get("password").getAsString(), a.get("status").getAsString());
        }
        for (JsonElement code : seed.getAsJsonArray("invitationCodes")) invitationCodes.add(code.getAsString());
        endpoints.put("/api/GetAPPVersion", r -> {
            JsonObject answer = new JsonObject();
            answer.add("android_doctor", seed.getAsJsonObject("version"));
            return answer;
        });
        endpoints.put("/api/getVerfiyCodeDoctor", this::sendVerifyCode);
        endpoints.put("/api/REGISTER", this::register);
        endpoints.put("/api/eForgetpsw", this::setNewPassword);
        endpoints.put("/api/eLogin", this::login);
        endpoints.put("/api/exitLogin", r -> answer("ok", "已退出"));
        endpoints.put("/api/MY_USERINFO", r -> withUser(r, user -> {
            JsonObject profile = user.deepCopy();
            profile.remove("password");
            return profile;
        }));
        endpoints.put("/api/getUserAvatar", r -> {
            for (JsonObject user : accounts.values()) {
                if (user.get("user_id").getAsString().equals(r.get("uid"))) {
                    JsonObject data = new JsonObject();
                    data.add("realname", user.get("realname"));
                    data.add("avatar", user.get("avatar"));
                    return ok(data);
                }
            }
            return answer("error", "用户不存在");
        });
        endpoints.put("/index.php/api/UserDeviceInfo", r -> withUser(r, user -> {
            user.addProperty("baidu_device", r.get("baidu_device"));
            return answer("ok", "");
        }));
        endpoints.put("/api/getToken", r -> withUser(r, user -> {
            JsonObject data = new JsonObject();
            data.addProperty("token", user.get("user_id").getAsString() + ":" + UUID.randomUUID());
            return ok(data);
        }));
    }

    void write(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    BackendServer.Endpoint endpoint(String path) {
        return endpoints.get(path);
    }

    static JsonObject answer(String status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject answer = answer("ok", "");
        answer.add("data", data);
        return answer;
    }

    /** Answers for the account that the request's auth belongs to; an unknown auth is refused. */
    private Object withUser(BackendServer.Request r, Function<JsonObject, Object> action) {
        JsonObject user = sessions.get(r.get("auth"));
        return user == null ? answer("error", "登录已失效，请重新登录") : action.apply(user);
    }

    private JsonObject addAccount(int userId, String mobile, String realname, String password, String status) {
        JsonObject user = new JsonObject();
        for (String key : new String[] {"address", "city", "latitude", "longitude", "qrcode_path", "departments",
                "district", "grade", "push_notification_num", "introduce", "province", "bank_card_address",
                "bank_card_no", "bank_card_host", "unit_name", "city_name", "unit_address", "district_name",
                "province_name", "speciality", "license", "avatar", "title"}) {
            user.addProperty(key, "");
        }
        for (String key : new String[] {"age", "area_id", "created", "deleted", "department_id", "gender",
                "hospital_id", "isadmin", "patient_nums", "rank", "ssoid", "unit"}) {
            user.addProperty(key, 0);
        }
        user.add("impression_tag", new com.google.gson.JsonArray());
        user.addProperty("user_id", userId);
        user.addProperty("id", userId);
        user.addProperty("mobile", mobile);
        user.addProperty("realname", realname);
        user.addProperty("password", password);
        user.addProperty("status", status);
        accounts.put(mobile, user);
        return user;
    }

    private Object sendVerifyCode(BackendServer.Request r) {
        String mobile = r.get("mobile");
        if (mobile.isEmpty()) return answer("error", "请输入手机号");
        String code = String.format("%06d", random.nextInt(1_000_000));
        verifyCodes.put(mobile, code);
        write("SMS to " + mobile + ": 您的验证码是" + code);
        return answer("success", "");
    }

    /** A verify code is good once, for the mobile it was sent to. */
    private boolean useVerifyCode(String mobile, String code) {
        return !code.isEmpty() && code.equals(verifyCodes.get(mobile)) && verifyCodes.remove(mobile) != null;
    }

    private Object register(BackendServer.Request r) {
        String mobile = r.get("mobile");
        if (accounts.containsKey(mobile)) return answer("error", "该手机号已注册");
        if (!invitationCodes.contains(r.get("invitation_code"))) return answer("error", "邀请码无效");
        if (!useVerifyCode(mobile, r.get("verifyCode"))) return answer("error", "验证码错误");
        addAccount(nextUserId++, mobile, r.get("realname"), r.get("password"), "0");
        return answer("success", "注册成功");
    }

    private Object setNewPassword(BackendServer.Request r) {
        JsonObject user = accounts.get(r.get("mobile"));
        if (user == null) return answer("error", "该手机号未注册");
        if (!useVerifyCode(r.get("mobile"), r.get("verify"))) return answer("error", "验证码错误");
        user.addProperty("password", r.get("new_password"));
        return answer("ok", "");
    }

    private Object login(BackendServer.Request r) {
        JsonObject user = accounts.get(r.get("username"));
        if (user == null || !user.get("password").getAsString().equals(r.get("password"))) {
            return answer("error", "用户名或密码错误");
        }
        String auth = UUID.randomUUID().toString().replace("-", "");
        sessions.put(auth, user);
        JsonObject data = new JsonObject();
        data.addProperty("auth", auth);
        data.add("user_id", user.get("user_id"));
        return ok(data);
    }
}

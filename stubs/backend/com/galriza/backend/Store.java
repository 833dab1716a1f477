/*
 * Stand-in backend's store (not the real service): what the server knows, seeded from
 * stubs/backend/seed.json for the data that other parties create, and the endpoints over it.
 */
package com.galriza.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;

public class Store {
    public final JsonObject seed;
    /** The server's own address, for the links it hands out; BackendServer sets it. */
    String baseUrl = "";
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
    private final Random random = new Random();
    /** Ids of registered accounts: clear of the seeded users (1001-3004) and the app's 在线客服 (2000). */
    private int nextUserId = 4001;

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
            List<JsonObject> users = new ArrayList<>(accounts.values());
            seed.getAsJsonArray("patients").forEach(p -> users.add(p.getAsJsonObject()));
            seed.getAsJsonArray("staff").forEach(p -> users.add(p.getAsJsonObject()));
            for (JsonObject user : users) {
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
        endpoints.put("/api/uploadLog", r -> withUser(r, user -> {
            write("usage of user " + user.get("user_id") + " on " + LocalDate.now());
            return answer("ok", "");
        }));
        endpoints.put("/api/openRedPack", r -> withUser(r, user -> openRedPack(r, user)));
        endpoints.put("/api/COMMUNICATE_STATUS", r -> withUser(r, user -> {
            JsonObject patient = patient(r.get("patientId"));
            if (patient == null || !patient.get("doctor_id").getAsString().equals(user.get("user_id").getAsString())) {
                return answer("error", "不是您的会员");
            }
            patient.addProperty("communicate_status", "1");
            return answer("success", "");
        }));
        endpoints.put("/api/DOCTOR_MY_PATIENT", r -> withUser(r, user -> patients(user, "1", r.get("keyword"), r.get("pageNo"), r.get("pageSize"))));
        endpoints.put("/api/GET_PATIENT_LIST", r -> withUser(r, user -> patients(user, "0", r.get("keyword"), r.get("page"), r.get("pageSize"))));
        endpoints.put("/api/getExpired_patient", r -> withUser(r, user -> expiring(user, r)));
        endpoints.put("/api/UPLOAD_USERINFO", r -> withUser(r, user -> updateProfile(r, user)));
        endpoints.put("/api/GET_UNIT_LIST", r -> seed.getAsJsonArray("units"));
        endpoints.put("/api/getDoctorImpressionTag", r -> withUser(r, user -> {
            JsonArray tags = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("impressionTags")) {
                JsonObject tag = e.getAsJsonObject().deepCopy();
                tag.addProperty("mark", user.getAsJsonArray("impression_tag").contains(withMark(tag, "1")) ? "1" : "0");
                tags.add(tag);
            }
            return ok(tags);
        }));
        endpoints.put("/api/setDoctorImpressionTag", r -> withUser(r, user -> {
            JsonArray chosen = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("impressionTags")) {
                String id = e.getAsJsonObject().get("id").getAsString();
                if (java.util.Arrays.asList(r.get("tags").split(",")).contains(id)) chosen.add(withMark(e.getAsJsonObject(), "1"));
            }
            user.add("impression_tag", chosen);
            return answer("ok", "");
        }));
        endpoints.put("/index.php/api/banklist", r -> ok(seed.getAsJsonArray("banks")));
        endpoints.put("/index.php/apiDoctor/DoctorbindingBankCardNo", r -> withUser(r, user -> {
            for (String key : new String[] {"bank_card_address", "bank_card_host", "bank_card_no"}) {
                user.addProperty(key, r.get(key));
            }
            return answer("ok", "");
        }));
        endpoints.put("/api/GetDoctorInfo", r -> withUser(r, user -> {
            JsonObject data = new JsonObject();
            data.add("info", registration(user));
            JsonObject answer = answer("success", "");
            answer.add("data", data);
            return answer;
        }));
        endpoints.put("/api/getUnitHospital", r -> withUser(r, user -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("hospitals")) {
                if (e.getAsJsonObject().get("district").getAsString().equals(r.get("districtId"))) found.add(e);
            }
            if (found.isEmpty()) return answer("error", "该地区没有可选的单位");
            JsonObject data = new JsonObject();
            data.add("info", found);
            JsonObject answer = answer("success", "");
            answer.add("data", data);
            return answer;
        }));
        endpoints.put("/api/checkComplete", r -> withUser(r, user -> {
            for (JsonObject other : accounts.values()) {
                if (other == user) continue;
                JsonObject info = registration(other);
                if (info.get("id_card_no").getAsString().equals(r.get("idCardNo"))) return answer("error", "该身份证号已被注册");
                if (!r.get("licenseCode").isEmpty() && info.get("license_code").getAsString().equals(r.get("licenseCode"))) {
                    return answer("error", "该资格证编号已被注册");
                }
            }
            return answer("success", "");
        }));
        endpoints.put("/api/Completedoctor", r -> withUser(r, user -> completeDoctor(r, user)));
        endpoints.put("/api/getConsulationList", r -> withUser(r, user -> {
            JsonArray found = new JsonArray();
            for (JsonObject c : mine("consultations", user)) {
                JsonObject consultation = c.getAsJsonObject("consultation");
                if (!r.get("patient_user_id").isEmpty() && !r.get("patient_user_id").equals(consultation.get("patient_user_id").getAsString())) continue;
                if (!r.get("status").isEmpty() && !r.get("status").equals(consultation.get("status").getAsString())) continue;
                JsonObject item = new JsonObject();
                item.add("patient", c.get("patient"));
                item.add("consultation", consultation);
                found.add(item);
            }
            return ok(page(found, r.get("pageNo"), r.get("pageSize")));
        }));
        endpoints.put("/api/getConsulationDetail", r -> withUser(r, user -> {
            JsonObject c = consultation(user, r.get("id"));
            return c == null ? answer("error", "会诊不存在") : ok(c);
        }));
        endpoints.put("/api/consultationRead", r -> withUser(r, user -> {
            JsonObject c = consultation(user, r.get("id"));
            if (c == null) return answer("error", "会诊不存在");
            c.getAsJsonObject("consultation").addProperty("doctor_explain", r.get("doctor_explain"));
            c.getAsJsonObject("consultation").addProperty("status", "7");
            c.getAsJsonObject("doctor").add("task_audio", audio(r.get("audioName"), r.get("audioLength")));
            return answer("ok", "");
        }));
        endpoints.put("/api/uploadAudio", r -> withUser(r, user -> {
            String kept = keep(r, "audio", user);
            if (kept.isEmpty()) return answer("error", "没有录音文件");
            JsonObject data = new JsonObject();
            data.addProperty("relative_file", kept);
            data.addProperty("file", kept.substring(kept.lastIndexOf('/') + 1));
            return ok(data);
        }));
        endpoints.put("/api/uploadImage", r -> withUser(r, user -> {
            String kept = keep(r, "consultation", user);
            if (kept.isEmpty()) return answer("error", "没有图片");
            JsonObject answer = answer("ok", "");
            answer.addProperty("data", kept);
            return answer;
        }));
        endpoints.put("/api/getEditHuizhenInfo", r -> withUser(r, user -> {
            JsonObject reason = consultationReason(r.get("reason_type"), r.get("reason_id"));
            if (reason == null) return answer("error", "没有这个问诊");
            JsonObject data = new JsonObject();
            data.add("departments", seed.getAsJsonArray("departments"));
            data.add("gradeArr", seed.getAsJsonArray("grades"));
            data.add("patient", consultationPatient(reason));
            data.add("doctor", consultationDoctor(user));
            return ok(data);
        }));
        endpoints.put("/api/commitHuizhendan", r -> withUser(r, user -> {
            JsonObject reason = consultationReason(r.get("reason_type"), r.get("reason_id"));
            if (reason == null) return answer("error", "没有这个问诊");
            JsonObject consultation = new JsonObject();
            consultation.addProperty("id", String.valueOf(700 + seed.getAsJsonArray("consultations").size()));
            consultation.addProperty("status", "1");
            consultation.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
            consultation.addProperty("reason_type", r.get("reason_type"));
            consultation.addProperty("patient_user_id", r.get("patient_user_id"));
            consultation.add("doctor_user_id", user.get("user_id"));
            consultation.addProperty("specialist_user_id", "");
            for (String key : new String[] {"summary", "target", "doctor_question"}) {
                consultation.addProperty(key, r.get(key));
            }
            consultation.add("department", seededField("departments", "id", r.get("department"), "title"));
            consultation.addProperty("specialist_reply", "");
            JsonArray images = new JsonArray();
            for (String src : r.get("summary_img").split(",")) {
                if (src.isEmpty()) continue;
                JsonObject image = new JsonObject();
                image.addProperty("src", baseUrl + "/" + src);
                images.add(image);
            }
            consultation.add("summary_img", images);
            JsonObject doctor = consultationDoctor(user);
            doctor.add("audio", audio(r.get("audioName"), r.get("audioLength")));
            JsonObject c = new JsonObject();
            c.add("doctor_id", user.get("user_id"));
            c.add("patient", consultationPatient(reason));
            c.add("doctor", doctor);
            c.add("gradeArr", seed.getAsJsonArray("grades"));
            c.add("consultation", consultation);
            c.add("specialist", new JsonObject());
            seed.getAsJsonArray("consultations").add(c);
            return answer("ok", "");
        }));
        endpoints.put("/api/updatencdtask", r -> withUser(r, user -> {
            JsonObject patient = patient(r.get("patient_uid"));
            if (patient == null) return answer("error", "会员不存在");
            for (JsonElement ncd : patient.getAsJsonArray("ncd_data")) {
                if (ncd.getAsJsonObject().get("ncd_id").getAsString().equals(r.get("ncd_id"))) {
                    ncd.getAsJsonObject().addProperty("task_done", "1");
                    return answer("ok", "");
                }
            }
            return answer("error", "没有这个随访");
        }));
        endpoints.put("/api/queryMsgList", r -> withUser(r, user -> {
            JsonArray messages = new JsonArray();
            mine("messages", user).forEach(messages::add);
            return ok(page(messages, r.get("page"), r.get("page_size")));
        }));
        endpoints.put("/api/updateMsgStatus", r -> {
            for (JsonElement e : seed.getAsJsonArray("messages")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(r.get("id"))) {
                    e.getAsJsonObject().addProperty("is_read", "1");
                    return answer("ok", "");
                }
            }
            return answer("error", "消息不存在");
        });
        endpoints.put("/api/clearSysMsg", r -> withUser(r, user -> {
            mine("messages", user).forEach(message -> message.addProperty("is_read", "1"));
            return answer("ok", "");
        }));
        endpoints.put("/index.php/api/interrogation_list", r -> {
            JsonArray asks = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("asks")) {
                if (e.getAsJsonObject().get("user_id").getAsString().equals(r.get("user_id"))) asks.add(e);
            }
            return ok(page(asks, r.get("page"), "10"));
        });
        endpoints.put("/api/getSymptom2", r -> withUser(r, user -> {
            JsonArray symptoms = seed.getAsJsonObject("symptoms").getAsJsonArray(r.get("id"));
            return ok(symptoms == null ? new JsonArray() : symptoms);
        }));
        endpoints.put("/api/DOCTOR_HOME", r -> withUser(r, this::homeData));
        endpoints.put("/api/advertisment", r -> {
            JsonArray ads = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("ads")) {
                JsonObject ad = e.getAsJsonObject();
                if (ad.get("app").getAsString().equals(r.get("app"))) {
                    JsonObject shown = ad.deepCopy();
                    shown.addProperty("url", baseUrl + ad.get("url").getAsString());
                    ads.add(shown);
                }
            }
            return ok(ads);
        });
        endpoints.put("/api/setUserOnlineOrOffline", r -> withUser(r, user -> {
            user.addProperty("online", r.get("status"));
            return answer("ok", "");
        }));
        endpoints.put("/api/consultation_room", r -> withUser(r, user -> {
            JsonArray rooms = new JsonArray();
            for (JsonObject room : mine("consultationRooms", user)) {
                if (r.get("status").isEmpty() || r.get("status").equals(room.get("status").getAsString())) rooms.add(room);
            }
            return ok(page(rooms, r.get("pageNo"), r.get("pageSize")));
        }));
        endpoints.put("/api/DOCTOR_RANDOM_LIST", r -> withUser(r, user -> {
            JsonArray visits = new JsonArray();
            mine("randomVisits", user).forEach(visits::add);
            return visits.isEmpty() ? answer("error", "没有数据") : ok(visits);
        }));
        endpoints.put("/api/getdoctoracount", r -> withUser(r, user -> {
            JsonArray records = new JsonArray();
            for (JsonObject record : mine("accountRecords", user)) {
                if (record.get("date").getAsString().startsWith(r.get("time"))) records.add(record);
            }
            return ok(records);
        }));
        endpoints.put("/api/getInvitationCode", r -> {
            JsonArray codes = new JsonArray();
            for (JsonElement code : seed.getAsJsonArray("invitationCodes")) {
                if (code.getAsJsonObject().get("owner").getAsString().equals(r.get("uid"))) codes.add(code);
            }
            return ok(codes);
        });
        endpoints.put("/api/setInvitationCodeStatus", r -> withUser(r, user -> {
            JsonObject code = invitationCode(r.get("code"));
            if (code == null || !code.get("owner").getAsString().equals(user.get("user_id").getAsString())) return answer("error", "邀请码不存在");
            code.addProperty("status", "1");
            return answer("ok", "");
        }));
    }

    /** Opens (or with dry_run only looks at) one of the doctor's red packets; an expired one is refused. */
    private Object openRedPack(BackendServer.Request r, JsonObject user) {
        for (JsonObject pack : mine("redPacks", user)) {
            if (!pack.get("record_id").getAsString().equals(r.get("record_id"))) continue;
            if ("2".equals(pack.get("status").getAsString())) return answer("error", "红包已过期");
            JsonObject data = new JsonObject();
            data.addProperty("type", "1".equals(pack.get("status").getAsString()) ? 1 : 2);
            JsonObject payer = new JsonObject();
            payer.add("url", patient(pack.get("patient_id").getAsString()).get("avatar"));
            data.add("payer", payer);
            JsonObject info = new JsonObject();
            info.add("amount", pack.get("amount"));
            data.add("info", info);
            if (!"1".equals(r.get("dry_run"))) pack.addProperty("status", "1");
            return ok(data);
        }
        return answer("error", "红包不存在");
    }

    private JsonObject patient(String userId) {
        for (JsonElement e : seed.getAsJsonArray("patients")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(userId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A page of the doctor's patients in a state (1 managed, 0 applying) whose name holds the keyword, with the counts. */
    private JsonObject patients(JsonObject user, String status, String keyword, String pageNo, String pageSize) {
        JsonArray found = new JsonArray();
        int managed = 0;
        int applying = 0;
        for (JsonObject patient : mine("patients", user)) {
            String state = patient.get("status").getAsString();
            if ("1".equals(state)) managed++; else applying++;
            if (state.equals(status) && patient.get("realname").getAsString().contains(keyword)) found.add(patient);
        }
        JsonObject data = new JsonObject();
        data.addProperty("patientCount", String.valueOf(managed));
        data.add("allowPatientNum", user.get("allow_patient_num"));
        data.addProperty("applyPatientCount", String.valueOf(applying));
        data.add("data", page(found, pageNo, pageSize));
        return ok(data);
    }

    /** Managed patients whose membership ends in the month asked ("2026-12" or "2026年12月") and has not ended yet,
     * and a page of those whose membership has ended. */
    private JsonObject expiring(JsonObject user, BackendServer.Request r) {
        java.util.regex.Matcher asked = java.util.regex.Pattern.compile("(\\d{4})\\D+(\\d{1,2})").matcher(r.get("expiredTime"));
        String month = asked.find() ? String.format("%s-%02d", asked.group(1), Integer.parseInt(asked.group(2))) : "";
        long now = System.currentTimeMillis() / 1000;
        JsonArray expired = new JsonArray();
        JsonArray ending = new JsonArray();
        for (JsonObject patient : mine("patients", user)) {
            String end = patient.get("end_time").getAsString();
            if (!"1".equals(patient.get("status").getAsString())) continue;
            if (Long.parseLong(end) < now) expired.add(patient);
            else if (monthOf(end).equals(month)) ending.add(patient);
        }
        JsonObject data = new JsonObject();
        data.add("expired", page(expired, r.get("pageNo"), r.get("pageSize")));
        data.add("nonExpired", ending);
        return ok(data);
    }

    /** The month ("2026-12") of a time in unix seconds, as the app's times are; "" for none. */
    static String monthOf(String seconds) {
        return seconds.isEmpty() ? "" : java.time.Instant.ofEpochSecond(Long.parseLong(seconds))
                .atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString().substring(0, 7);
    }

    private static JsonObject withMark(JsonObject tag, String mark) {
        JsonObject marked = tag.deepCopy();
        marked.addProperty("mark", mark);
        return marked;
    }

    /** Keeps an uploaded file, served back under /files/; answers its path there, "" for none. */
    private String keep(BackendServer.Request r, String field, JsonObject user) {
        byte[] bytes = r.files.get(field);
        if (bytes == null) return "";
        String file = r.fileNames.get(field);
        String name = field + "_" + user.get("user_id").getAsString() + "_" + files.size()
                + (file.lastIndexOf('.') < 0 ? "" : file.substring(file.lastIndexOf('.')));
        files.put(name, bytes);
        return "files/" + name;
    }

    /** Saves the profile fields the app sends, and the avatar when one is uploaded. */
    private JsonObject updateProfile(BackendServer.Request r, JsonObject user) {
        for (String key : new String[] {"title", "province", "city", "district", "address", "introduce", "latitude",
                "longitude", "speciality"}) {
            user.addProperty(key, r.get(key));
        }
        for (JsonElement e : seed.getAsJsonArray("units")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(r.get("unit"))) {
                user.addProperty("unit", Integer.parseInt(r.get("unit")));
                user.add("unit_name", e.getAsJsonObject().get("title"));
            }
        }
        String avatar = keep(r, "avatar", user);
        if (!avatar.isEmpty()) user.addProperty("avatar", baseUrl + "/" + avatar);
        JsonObject answer = answer("ok", "");
        answer.addProperty("line", 1);
        return answer;
    }

    /** The doctor's registration as sent by completeDoctor; every field "" until then. */
    private JsonObject registration(JsonObject user) {
        if (!user.has("registration")) {
            JsonObject info = new JsonObject();
            for (String key : new String[] {"avatar", "province2", "city2", "district2", "grade", "introduce", "unit",
                    "unit_name", "id_card_no", "id_card_img", "license_type", "license_img", "license_code", "province",
                    "city", "district", "address", "bank_name", "bank_card_address", "bank_card_host", "bank_card_no"}) {
                info.addProperty(key, "");
            }
            user.add("registration", info);
        }
        return user.getAsJsonObject("registration");
    }

    /** Takes the registration with its photos; the doctor's state becomes 3 (being checked). */
    private JsonObject completeDoctor(BackendServer.Request r, JsonObject user) {
        JsonObject info = registration(user);
        String[][] fields = {{"province2", "workProvince"}, {"city2", "workCity"}, {"district2", "workDistrict"},
                {"grade", "grade"}, {"introduce", "introduce"}, {"unit", "unit"}, {"unit_name", "otherUnit"},
                {"id_card_no", "idCardNo"}, {"license_type", "licenseType"}, {"license_code", "licenseCode"},
                {"province", "province"}, {"city", "city"}, {"district", "district"}, {"address", "address"},
                {"bank_name", "bankName"}, {"bank_card_address", "bankAddress"}, {"bank_card_host", "bankCardHost"},
                {"bank_card_no", "bankCardNo"}};
        for (String[] field : fields) info.addProperty(field[0], r.get(field[1]));
        if (r.get("otherUnit").isEmpty()) info.add("unit_name", seededField("hospitals", "id", r.get("unit"), "name"));
        info.addProperty("avatar", keep(r, "avatar", user));
        info.addProperty("id_card_img", keep(r, "idcard", user));
        info.addProperty("license_img", keep(r, "license", user));
        user.addProperty("speciality", r.get("speciality"));
        user.addProperty("status", "3");
        return answer("success", "");
    }

    private JsonObject consultation(JsonObject user, String id) {
        for (JsonObject c : mine("consultations", user)) {
            if (c.getAsJsonObject("consultation").get("id").getAsString().equals(id)) return c;
        }
        return null;
    }

    /** The voices of a form: comma-separated files and their lengths. */
    private JsonArray audio(String names, String lengths) {
        JsonArray audio = new JsonArray();
        String[] sizes = lengths.split(",");
        String[] files = names.split(",");
        for (int i = 0; i < files.length; i++) {
            if (files[i].isEmpty()) continue;
            JsonObject voice = new JsonObject();
            voice.addProperty("audio", baseUrl + "/" + files[i]);
            voice.addProperty("size", i < sizes.length ? sizes[i] : "0");
            audio.add(voice);
        }
        return audio;
    }

    /** What a consultation form is written for: an interrogation (type 2) or a chronic-disease follow-up (type 1). */
    private JsonObject consultationReason(String type, String id) {
        for (JsonElement e : seed.getAsJsonArray("consultationReasons")) {
            JsonObject reason = e.getAsJsonObject();
            if (reason.get("reason_type").getAsString().equals(type) && reason.get("reason_id").getAsString().equals(id)) return reason;
        }
        return null;
    }

    private JsonObject consultationPatient(JsonObject reason) {
        JsonObject patient = patient(reason.get("patient_id").getAsString());
        JsonObject info = new JsonObject();
        for (String key : new String[] {"user_id", "avatar", "gender", "realname", "age"}) info.add(key, patient.get(key));
        JsonObject answer = new JsonObject();
        answer.add("info", info);
        answer.add("reason", reason.get("reason"));
        answer.add("ncd_case", patient.get("ncd_data"));
        return answer;
    }

    /** The consultation's doctor; his grade as its level, its place (from 1) in the seed's grades, 0 for none. */
    private JsonObject consultationDoctor(JsonObject user) {
        JsonObject info = new JsonObject();
        for (String key : new String[] {"user_id", "avatar", "realname"}) info.add(key, user.get(key));
        info.addProperty("grade", String.valueOf(seed.getAsJsonArray("grades").asList().indexOf(user.get("grade")) + 1));
        JsonObject doctor = new JsonObject();
        doctor.add("info", info);
        doctor.add("audio", new JsonArray());
        return doctor;
    }

    /** The seeded records of a list that belong to the user (their doctor_id). */
    private List<JsonObject> mine(String list, JsonObject user) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("doctor_id").getAsString().equals(user.get("user_id").getAsString())) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    /** Page pageNo (from 1) of pageSize items; without both, all of them. */
    static JsonArray page(JsonArray all, String pageNo, String pageSize) {
        if (pageNo.isEmpty() || pageSize.isEmpty()) return all;
        int size = Integer.parseInt(pageSize);
        int from = (Integer.parseInt(pageNo) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) page.add(all.get(i));
        return page;
    }

    /** The field of the seeded record whose key holds the value (a department's title, a hospital's name); "" for none. */
    private JsonElement seededField(String list, String key, String value, String field) {
        for (JsonElement e : seed.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject().get(field);
        }
        return new com.google.gson.JsonPrimitive("");
    }

    private JsonObject invitationCode(String code) {
        for (JsonElement e : seed.getAsJsonArray("invitationCodes")) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The home board: counts over the doctor's patients, rooms, messages, and the account balance. */
    private JsonObject homeData(JsonObject user) {
        String month = LocalDate.now().toString().substring(0, 7);
        int balance = 0;
        for (JsonObject record : mine("accountRecords", user)) balance += record.get("amount").getAsInt();
        int newPatients = 0;
        int ending = 0;
        List<JsonObject> patients = new ArrayList<>();
        for (JsonObject patient : mine("patients", user)) {
            if ("1".equals(patient.get("status").getAsString())) patients.add(patient);
        }
        for (JsonObject patient : patients) {
            if (monthOf(patient.get("start_time").getAsString()).equals(month)) newPatients++;
            if (monthOf(patient.get("end_time").getAsString()).equals(month)) ending++;
        }
        int waiting = 0;
        for (JsonObject room : mine("consultationRooms", user)) {
            if ("1".equals(room.get("status").getAsString())) waiting++;
        }
        int unread = 0;
        for (JsonObject message : mine("messages", user)) {
            if ("0".equals(message.get("is_read").getAsString())) unread++;
        }
        JsonObject info = new JsonObject();
        info.addProperty("patient_count", String.valueOf(patients.size()));
        info.addProperty("balance", balance);
        info.addProperty("new_patient_count", String.valueOf(newPatients));
        info.addProperty("current_month_end_num", String.valueOf(ending));
        info.add("health_knowledge", new JsonArray());
        info.addProperty("waitingInterrogationNum", String.valueOf(waiting));
        info.addProperty("unreadNotificationNum", String.valueOf(unread));
        JsonObject data = new JsonObject();
        data.add("doctorInfo", info);
        return ok(data);
    }

    /** The account of a mobile, as the server holds it. */
    public JsonObject account(String mobile) {
        return accounts.get(mobile);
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
        user.addProperty("allow_patient_num", "100");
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
        if (invitationCode(r.get("invitation_code")) == null) return answer("error", "邀请码无效");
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

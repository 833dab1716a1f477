/*
 * Central holder for server base addresses, API path constants, one shared async HTTP client and
 * request signing. The base address fields start null, or empty for the two legacy ones, and are
 * assigned at runtime; the path constants are fixed strings beginning with /api or /html. Signing
 * goes through the static sorted map sign: callers fill it, then getSignString turns it into an
 * MD5 hex string and clears it. Because sign is one static map, filling and signing must not
 * interleave across threads.
 */
package com.galriza.doctor.network;

import android.content.Context;

import com.gartenix.lib.http.AsyncHttpClient;
import com.gartenix.lib.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 接口地址与请求客户端；服务器地址由 {@link com.galriza.doctor.utils.Const#initServer(int)} 设置
 */
public class HttpManager {
    /**
     * These fields have no initial value and stay null until they are assigned.
     */
    public static String eYishengApi;
    public static String eYishengHtmlApi;
    public static String updateversion;
    public static String imageUrl;
    /** 通行证/公共接口（旧版账号体系） */
    public static String kCommonApi = "";
    /**
     * Starts as an empty string, like kCommonApi.
     */
    public static String kPassportApi = "";

    /** 参与签名的参数，按key排序 */
    public static TreeMap<String, String> sign = new TreeMap<>();

    /**
     * Relative endpoint paths. Some names repeat in different case with different paths; for
     * example, REGISTER is /api/REGISTER while kRegister is /api/register, so pick the constant
     * that matches the endpoint.
     */
    public static final String COMMUNICATE_STATUS = "/api/COMMUNICATE_STATUS";
    public static final String Completedoctor = "/api/Completedoctor";
    public static final String DOCTOR_HOME = "/api/DOCTOR_HOME";
    public static final String DOCTOR_MY_PATIENT = "/api/DOCTOR_MY_PATIENT";
    public static final String DOCTOR_RANDOM_LIST = "/api/DOCTOR_RANDOM_LIST";
    public static final String GET_PATIENT_LIST = "/api/GET_PATIENT_LIST";
    public static final String GET_UNIT_LIST = "/api/GET_UNIT_LIST";
    public static final String GetDoctorInfo = "/api/GetDoctorInfo";
    public static final String HELPER_USERINFO = "/api/HELPER_USERINFO";
    public static final String MY_USERINFO = "/api/MY_USERINFO";
    public static final String REGISTER = "/api/REGISTER";
    public static final String UPLOAD_HELPER_INFO = "/api/UPLOAD_HELPER_INFO";
    public static final String UPLOAD_USERINFO = "/api/UPLOAD_USERINFO";
    public static final String advertisment = "/api/advertisment";
    public static final String checkComplete = "/api/checkComplete";
    public static final String clearSysMsg = "/api/clearSysMsg";
    public static final String commitHuizhendan = "/api/commitHuizhendan";
    public static final String consultationRead = "/api/consultationRead";
    public static final String consultation_room = "/api/consultation_room";
    public static final String eForgetpsw = "/api/eForgetpsw";
    public static final String eLogin = "/api/eLogin";
    public static final String esetpsw = "/api/esetpsw";
    public static final String exitLogin = "/api/exitLogin";
    public static final String getConsulationDetail = "/api/getConsulationDetail";
    public static final String getConsulationList = "/api/getConsulationList";
    public static final String getDoctorImpressionTag = "/api/getDoctorImpressionTag";
    public static final String getEditHuizhenInfo = "/api/getEditHuizhenInfo";
    public static final String getExpired_patient = "/api/getExpired_patient";
    public static final String getInvitationCode = "/api/getInvitationCode";
    public static final String getSymptom2 = "/api/getSymptom2";
    public static final String getToken = "/api/getToken";
    public static final String getUnitHospital = "/api/getUnitHospital";
    public static final String getUserAskInfo = "/api/getUserAskInfo";
    public static final String getUserAvatar = "/api/getUserAvatar";
    public static final String getUserOnlineOrOffline = "/api/getUserOnlineOrOffline";
    public static final String getVerfiyCode = "/api/getVerfiyCode";
    public static final String getVerfiyCodeDoctor = "/api/getVerfiyCodeDoctor";
    public static final String getdoctoracount = "/api/getdoctoracount";
    public static final String openRedPack = "/api/openRedPack";
    public static final String pushParams = "/api/pushParams";
    public static final String queryMsgList = "/api/queryMsgList";
    public static final String setDoctorImpressionTag = "/api/setDoctorImpressionTag";
    public static final String setInvitationCodeStatus = "/api/setInvitationCodeStatus";
    public static final String setUserOnlineOrOffline = "/api/setUserOnlineOrOffline";
    public static final String updateMsgStatus = "/api/updateMsgStatus";
    public static final String updatencdtask = "/api/updatencdtask";
    public static final String uploadAudio = "/api/uploadAudio";
    public static final String uploadImage = "/api/uploadImage";
    public static final String uploadLog = "/api/uploadLog";
    /**
     * Page paths under /html rather than /api.
     */
    public static final String MY_MESSAGE = "/html/message";
    public static final String MY_HEALTH_INFO = "/html/healthInfo";
    public static final String MY_CHENGJIU = "/html/achievement";
    public static final String kBindList = "/api/bindList";
    public static final String kBindThird = "/api/bindThird";
    public static final String kCheckCodeExist = "/api/checkCodeExist";
    public static final String kCheckUserExist = "/api/checkUserExist";
    public static final String kFindBackPassword = "/api/findBackPassword";
    public static final String kGetMobileCheckCode = "/api/getMobileCheckCode";
    public static final String kHaveBoundThird = "/api/haveBoundThird";
    public static final String kModifyCellPhone = "/api/modifyCellPhone";
    public static final String kModifyPassword = "/api/modifyPassword";
    public static final String kRegister = "/api/register";
    public static final String kRemoveBindThird = "/api/removeBindThird";
    public static final String kThirdFirstSet = "/api/thirdFirstSet";
    public static final String kUpdateRomVersion = "/api/updateRomVersion";

    /**
     * Created on first use by getHttpClientInstance and then shared by all callers.
     */
    private static AsyncHttpClient httpClient;

    /**
     * Synchronized so that two threads calling this for the first time still get one client. Later
     * calls return the same instance.
     */
    public static synchronized AsyncHttpClient getHttpClientInstance() {
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
        }
        return httpClient;
    }

    /**
     * Returns a new, empty RequestParams on every call, so parameters never carry over between
     * requests.
     */
    public static RequestParams createBaseRequestParams(Context context) {
        return new RequestParams();
    }

    /** 签名：按key排序的 key=value 串的MD5，用后清空 */
    public static String getSignString(TreeMap<String, String> map) {
        // For each entry in key order, appends key=value&. TreeMap iterates sorted, so the same
        // pairs always give the same string; for example, {b=2, a=1} gives "a=1&b=2&", keeping the
        // trailing ampersand.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            // A null value is appended as the text "null".
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        // The map is cleared before hashing, including when it is the shared sign field, so the
        // next signature starts from an empty map.
        map.clear();
        try {
            // Values are hashed as UTF-8 bytes, so non-ASCII text signs by its UTF-8 encoding.
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            // Signum 1 makes BigInteger read the 16 digest bytes as unsigned. %032x pads with
            // leading zeros, so a digest that starts with zero bytes still yields 32 lowercase hex
            // characters.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 and UTF-8 are standard on the platform, so neither exception is expected.
            // Rethrowing it unchecked spares callers a try block.
            throw new IllegalStateException(e);
        }
    }
}

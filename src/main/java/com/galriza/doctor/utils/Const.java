/*
 * Holds app-wide constants and the server setup. initServer chooses base URLs for HttpManager from
 * an environment tag, lets the doctor.server system property override all four of them, and then
 * fills the shared symptom list. The other fields are plain numeric codes for status, gender,
 * account type, activity category and sport settings.
 */
package com.galriza.doctor.utils;

import com.galriza.doctor.activities.module.wenzhen.SympotmBean;
import com.galriza.doctor.network.HttpManager;

import java.util.ArrayList;
import java.util.List;

public class Const {
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes; not final, so it can be changed at run
     * time.
     */
    public static int AUTO_SYNC_INTERVAL = 30 * 60 * 1000;

    public static final int USER_LOGIN_STATUS_TIME_OUT = 15;

    public static final int ONLINE = 1;
    public static final int PRE_ONLINE = 2;
    public static final int TEST = 3;
    public static final String inwatchWeb = "http://wx.vendor.example/emall/index.php";

    public static void initServer(int tag){
        // A tag matching none of the three cases leaves the HttpManager fields as they were,
        // though the property override below can still set them.
        switch (tag){
            case Const.PRE_ONLINE :
                HttpManager.eYishengApi = "http://qkapi.vendor-pre.example";
                HttpManager.eYishengHtmlApi = "http://doctors.vendor-pre.example";
                HttpManager.updateversion = "http://doctors.vendor-pre.example/api/GetAPPVersion";
                HttpManager.imageUrl = "http://zhimg.vendor-pre.example/";
                break;
            case Const.ONLINE :
                HttpManager.eYishengApi = "http://qkapi.vendor.example";
                HttpManager.eYishengHtmlApi = "http://doctors.vendor.example";
                HttpManager.updateversion = "http://doctors.vendor.example/api/GetAPPVersion";
                HttpManager.imageUrl = "http://zhimg.vendor.example/";
                break;
            case Const.TEST:
                HttpManager.eYishengApi = "http://test.qk.sso.example";
                HttpManager.eYishengHtmlApi = "http://test.qk.o2o.example";
                HttpManager.updateversion = "http://test.qk.o2o.example/api/GetAPPVersion";
                HttpManager.imageUrl = "http://test.qk.img.example/";
                break;

        }
        // 设置 doctor.server（如 http://127.0.0.1:8080）时，所有接口指向该服务器
        String server = System.getProperty("doctor.server");
        // Applied after the switch so it takes precedence over any tag; the two API bases take the
        // value as is, and the other two append a path or "/", so the value should not end with a
        // slash.
        if (server != null) {
            HttpManager.eYishengApi = server;
            HttpManager.eYishengHtmlApi = server;
            HttpManager.updateversion = server + "/api/GetAPPVersion";
            HttpManager.imageUrl = server + "/";
        }
        // Each call appends eight more entries, since the list is never cleared.
        initSymptomList();
    }

    /**
     * Adds the body-area entries in display order, with id 6 placed last after 7 and 8; only id 1
     * gets true as its third argument.
     */
    public static void initSymptomList(){
        SympotmBean symptom1 = new SympotmBean("1", "头部",true);
        SympotmBean symptom2 = new SympotmBean("2", "颈部",false);
        SympotmBean symptom3 = new SympotmBean("3", "四肢",false);
        SympotmBean symptom4 = new SympotmBean("4", "胸部",false);
        SympotmBean symptom5 = new SympotmBean("5", "腹部",false);
        SympotmBean symptom7 = new SympotmBean("7", "肩背部",false);
        SympotmBean symptom8 = new SympotmBean("8", "生殖排泄",false);
        SympotmBean symptom6 = new SympotmBean("6", "其他",false);


       symptomList.add(symptom1);
        symptomList.add(symptom2);
        symptomList.add(symptom3);
        symptomList.add(symptom4);
        symptomList.add(symptom5);
        symptomList.add(symptom7);
        symptomList.add(symptom8);
        symptomList.add(symptom6);
    }

    /**
     * Shared mutable list filled only by initSymptomList; it is created when the class is
     * initialized, before any static method runs.
     */
    public static List<SympotmBean> symptomList = new ArrayList<>();

    public static int START = 0x01;
    public static int NOT_FINISH = 0x02;
    public static int FINISH = 0x03;
    public static int EXIT = 0x04;
    public static int MODIFY_PHONE_NUM_OK = 0x05;

    public static int MALE = 1;
    public static int FEMALE = 0;


    public static int PHONE = 0;
    public static int QQ = 3;
    public static int WEIBO = 2;
    public static int FURUI = 4;

    public static int CAT_FOOD = 1;
    public static int CAT_SPORT = 2;
    public static int CAT_SLEEP = 3;
    public static int CAT_RUN = 4;
    public static int CAT_WALK = 5;
    public static int CAT_DRINK = 6;
    public static int CAT_MEASURE = 7;
    public static int CAT_WAISTLINE = 8;
    public static int CAT_WEIGHT = 9;
    public static int CAT_HEIGHT = 10;
    /**
     * Category id 11 is not used in this sequence.
     */
    public static int CAT_BIKE = 12;
    public static int CAT_SKIP = 13;
    public static int CAT_BOWLING = 14;
    public static int CAT_BADMINTON = 15;
    public static int CAT_GOLF = 16;
    public static int CAT_BASKET = 17;
    public static int CAT_YOGA = 18;
    public static int CAT_CLIMB = 19;


    /**
     * 180000 ms is 3 minutes.
     */
    public static final long BLUETOOTH_INTERVAL = 180000;

    public static final int SPORT_WALKING_ID = 3;
    public static final int SPORT_RUNNING_ID = 2;
    public static final float SPORT_WALKING_ENERGY = 15.65f;
    public static final float SPORT_RUNNING_ENERGY = 80000;

}

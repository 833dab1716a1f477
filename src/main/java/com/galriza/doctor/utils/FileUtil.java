/*
 * Resolves names against the folder that holds the app's area.db database; init must run first,
 * creating that folder if needed, so isFileExist checks there.
 */
package com.galriza.doctor.utils;

import com.galriza.doctor.DoctorApplication;

import java.io.File;

/**
 * 应用数据库目录下的文件
 */
public class FileUtil {
    private static File root;

    public static void init() {
        root = DoctorApplication.doctor.getDatabasePath("area.db").getParentFile();
        root.mkdirs();
    }

    public static boolean isFileExist(String name) {
        return new File(root, name).exists();
    }
}

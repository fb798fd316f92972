/*
 * Builds the app's folders under the shared external storage root. getRootPath gives the shopapp
 * folder and each getter appends one subfolder, creating folders as it goes so callers can use the
 * returned path directly.
 */
package com.lorvario.first.Utils;

import android.os.Environment;

import java.io.File;

/**
 * 存储设备的工具类
 */

public class StorageUtil {
    // 最上层的根目录
    private static final String PATH_ROOT = "/shopapp";
    private static final String PATH_AUDIO_FILE = "/audio";
    private static final String PATH_IMAGE_FILE = "/image";
    private static final String PATH_DATABASE_FILE = "/db";
    private static final String PATH_TEMP_FILE = "/temp";

    public static void init() {

    }

    /**
     * 获取工作目录
     */
    public static String getRootPath() {
        // 外部存储根目录（系统Data目录应用无权写入）
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // 加上自己的目录
        rootPath += PATH_ROOT;
        // 创建一下
        mkdir(rootPath);
        return rootPath;
    }

    /**
     * 工具方法，进行创建目录
     */
    public static File mkdir(String dirPath) {
        // File.mkdir makes only the last path element and its result is ignored, so the File comes
        // back even when creation failed. The getters call getRootPath first so the parent exists.
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * 音频缓存目录
     */
    public static File getAudioPath() {
        String audioPath = getRootPath() + PATH_AUDIO_FILE;
        return mkdir(audioPath);
    }

    /**
     * 获取img目录
     */
    public static File getImagePath() {
        String imagePath = getRootPath() + PATH_IMAGE_FILE;
        return mkdir(imagePath);
    }

    /**
     * 数据库目录
     */
    public static File getDatabasePath() {
        String databasePath = getRootPath() + PATH_DATABASE_FILE;
        return mkdir(databasePath);
    }

    /**
     * 是否存在SD卡
     */
    public static boolean isSdMounted() {
        // Only a writable mount counts; a read-only card gives false.
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }

}

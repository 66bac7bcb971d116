/*
 * Empties four fixed folders under external storage by deleting the entries directly inside each
 * one. deleteCache clears them in order and always reports true.
 */
package com.galdeto.xuesheng.utils;

import android.os.Environment;

import java.io.File;

public class PicCacheDeleteUtil {
    // Sdcard图片缓存地址
    public static String SDPATH_1 = Environment.getExternalStorageDirectory() + "/yeyimage/";
    public static String SDPATH_2 = Environment.getExternalStorageDirectory() + "/yey/";
    public static String SDPATH_3 = Environment.getExternalStorageDirectory() + "/YeyChild/";
    public static String SDPATH_4 = Environment.getExternalStorageDirectory() + "/YeyChild/Camera";

    public static void deleteDir(String path){
        File dir = new File(path);
        if (dir == null || !dir.exists() || !dir.isDirectory() || dir.listFiles() == null)
            return;

        // File.delete removes only files and empty folders. A non-empty subfolder therefore stays,
        // which is why the Camera folder inside the third path survives that pass and has its
        // files cleared by the fourth call.
        for (File file : dir.listFiles()) {
            file.delete();
        }
    }

    public static boolean deleteCache(){
        deleteDir(SDPATH_1);
        deleteDir(SDPATH_2);
        deleteDir(SDPATH_3);
        deleteDir(SDPATH_4);
        return true;
    }
}

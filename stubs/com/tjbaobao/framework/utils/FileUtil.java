// Stand-in replacement for the TJ framework's FileUtil, written from this app's callers.
package com.tjbaobao.framework.utils;

import android.util.Log;

import java.io.File;

public class FileUtil {
    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static void createFolder(String path) {
        new File(path).mkdirs();
    }

    /** Logs the ms elapsed between begin() and stop(tag). */
    public static class CurrentTime {
        private static long beginTime;

        public static void begin() {
            beginTime = System.currentTimeMillis();
        }

        public static void stop(String tag) {
            Log.i(tag, (System.currentTimeMillis() - beginTime) + "ms");
        }
    }
}

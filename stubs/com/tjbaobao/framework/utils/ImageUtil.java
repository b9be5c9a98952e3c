// Stand-in replacement for the TJ framework's ImageUtil, written from this app's callers.
package com.tjbaobao.framework.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    public static boolean isOk(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /** Writes bitmap as a PNG to path, creating its folders. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.exception(e);
            return false;
        }
    }
}

// Stand-in replacement for the TJ framework's ConstantUtil, written from this app's callers.
package com.tjbaobao.framework.utils;

import com.tjbaobao.framework.base.BaseApplication;

import java.io.File;

public class ConstantUtil {
    /** The images folder under the app's files dir, created, ending with "/". */
    public static String getImageFilesPath() {
        String path = BaseApplication.context.getFilesDir().getPath() + File.separator + "images" + File.separator;
        FileUtil.createFolder(path);
        return path;
    }
}

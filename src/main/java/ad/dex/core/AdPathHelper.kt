/*
 * Builds local cache paths and full download addresses for ad images. resolveUrl puts baseUrl in
 * front of any path that does not start with "http". buildFilePath creates the folder
 * filesDir/AdDex/pkg/ and adds the name that parseFileName returns, giving null for a null or
 * empty url.
 */
package ad.dex.core

import android.content.Context

import com.tjbaobao.framework.utils.FileUtil

import java.io.File

internal object AdPathHelper {
    /**
     * Stays empty until ConfigFetchTask stores the server address, so a relative path resolved
     * before that comes back unchanged.
     */
    var baseUrl = ""

    fun buildFilePath(context: Context, pkg: String, url: String?): String? {
        if (url.isNullOrEmpty()) {
            return null
        }
        val path = context.filesDir.path + File.separator + "AdDex" + File.separator
        val folderPath = path + pkg + File.separator
        FileUtil.createFolder(folderPath)
        val name = parseFileName(url)
        return folderPath + name
    }

    fun resolveUrl(url: String?): String? {
        if (url == null) return null
        return if (url.startsWith("http")) {
            url;
        } else {
            baseUrl + url;
        }
    }

    /**
     * Takes the text after the last slash and removes the query part. For "a/b/img.png?x=1", i is
     * 4 and j is 11, so "img.png?x=1" minus "?x=1" gives "img.png". With no slash, or on an
     * exception, the default name is kept.
     */
    fun parseFileName(url: String): String {
        var fileName = "perImage.jpg";
        try {
            val i = url.lastIndexOf("/")+1;
            val j = url.lastIndexOf("?");
            if (i > 0) {
                fileName = url.substring(i);
                if (j > 0) {
                    val keyWord = url.substring(j)
                    fileName = fileName.replace(keyWord, "")
                }
            }
        } catch (e: Exception) {
        }
        return fileName
    }
}

// Stand-in replacement for the TJ framework's OKHttpUtil, written from this app's callers.
package com.tjbaobao.framework.utils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OKHttpUtil {
    private static final OkHttpClient client = new OkHttpClient();

    /** The body of a GET on url, or null on failure. */
    public static String doGet(String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            LogUtil.exception(e);
            return null;
        }
    }
}

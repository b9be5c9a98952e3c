/*
 * Retries a stored install-report request at most once per process until one attempt fails in a
 * retryable way. The pending URL lives in private SharedPreferences under key s. reUploadIfNeed
 * sends a GET to it on a new thread and removes it after an HTTP 200 reply.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

class InstallRef {
    private static AtomicBoolean needReUpload = new AtomicBoolean(true);

    private final static String PREF = ".installRef";

    private static String getPendingHttpRequestUrl(Context context){
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString("s", null);
    }

    private static void setPendingHttpRequestUrl(Context context, String s){
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putString("s", s).apply();
    }

    private static void removePendingHttpRequestUrl(Context context){
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().remove("s").apply();
    }

    /**
     * The flag is cleared before the request, so concurrent or repeated calls start at most one
     * upload.
     */
    public static void reUploadIfNeed(final Context context) {
        if (!needReUpload.get()) {
            return;
        }
        needReUpload.set(false);

        final String url = getPendingHttpRequestUrl(context);
        if (!TextUtils.isEmpty(url)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL u = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                        final int responseCode = conn.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            Logs.i("reUpload install successfully");
                            removePendingHttpRequestUrl(context);
                            return;
                        } else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Any other status or an exception re-arms the flag so a later call retries.
                    needReUpload.set(true);
                }
            }).start();
        }
    }
}

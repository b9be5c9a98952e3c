/*
 * Counts how often each ad app is shown and clicked, acting as the AdImageView.Callback, and posts
 * those counts as JSON to a stats endpoint. onShow and onClick add one to per-app counters in two
 * shared concurrent maps. upload copies both maps, empties them, and sends one body with the
 * package name, the locale country and an entry per shown app. On a non-200 response or any
 * exception, upload adds the copied counts back so a later call resends them, and it returns early
 * while its uploading flag is set.
 */
package com.ixtafen.nativead;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

class Stats implements AdImageView.Callback {

    static final String HOST = "https://stats-service.example/";

    /**
     * Per-app show counts not yet confirmed as sent; an app with no entry counts as zero.
     */
    private Map<Configs.App, Integer> showMap = new ConcurrentHashMap<>();
    private Map<Configs.App, Integer> clickMap = new ConcurrentHashMap<>();
    private AtomicBoolean uploading = new AtomicBoolean();
    private String sourcePackage;

    public Stats(Context context) {
        sourcePackage = context.getPackageName();
    }

    @Override
    public void onShow(Configs.App app) {
        Integer integer = showMap.get(app);
        // A missing entry counts as zero, so the first show stores 1 and a third show turns 2 into
        // 3.
        int show = integer != null ? integer + 1 : 1;
        showMap.put(app, show);
    }

    @Override
    public void onClick(Configs.App app) {
        Integer integer = clickMap.get(app);
        int click = integer != null ? integer + 1 : 1;
        clickMap.put(app, click);
    }

    public void upload() {
        // Returns without sending when there are no show counts, because the JSON entries are
        // built only from shown apps.
        if (showMap.isEmpty() || uploading.get()) return;
        uploading.set(true);

        // Snapshot copies let the live maps be emptied at once, so shows and clicks counted during
        // the request start again from zero.
        Map<Configs.App, Integer> show = new HashMap<>();
        Map<Configs.App, Integer> click = new HashMap<>();
        for (Configs.App app : showMap.keySet()) {
            show.put(app, showMap.get(app));
        }
        for (Configs.App app : clickMap.keySet()) {
            click.put(app, clickMap.get(app));
        }
        showMap.clear();
        clickMap.clear();
        String country = Locale.getDefault().getCountry();

        BufferedOutputStream stream = null;
        try {
            URL url = new URL(HOST + "stats");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("r", sourcePackage);
            jsonObject.put("l", country);
            JSONArray jsonArray = new JSONArray();
            // Each entry carries the image URL, package and show count, plus a click count only
            // when the app was clicked; 5 shows and 2 clicks give s=5, c=2.
            for (Configs.App app : show.keySet()) {
                JSONObject item = new JSONObject();
                item.put("i", app.imageUrl);
                item.put("p", app.pkg);
                item.put("s", show.get(app).intValue());
                if (click.containsKey(app)) {
                    item.put("c", click.get(app).intValue());
                }
                jsonArray.put(item);
            }
            jsonObject.put("a", jsonArray);
            byte[] bytes = jsonObject.toString().getBytes();

            connection.setDoOutput(true);
            stream = new BufferedOutputStream(connection.getOutputStream());
            stream.write(bytes);
            stream.flush();

            if (connection.getResponseCode() == 200) {
                Logs.d("upload stats successfully");
            } else {
                Logs.w("upload stats failed " + connection.getResponseCode());
                // Adding the snapshot onto whatever was counted meanwhile keeps both, so 3 unsent
                // shows plus 2 new ones become 5.
                merge(showMap, show);
                merge(clickMap, click);
            }
        } catch (Exception e) {
            e.printStackTrace();
            merge(showMap, show);
            merge(clickMap, click);
        } finally {
            // Clearing the flag in finally lets a later upload run even after an exception.
            Utils.closeQuietly(stream);
            uploading.set(false);
        }
    }

    /**
     * Adds each count in tempMap to the matching count in map, treating a missing key as 0.
     */
    private void merge(Map<Configs.App, Integer> map, Map<Configs.App, Integer> tempMap) {
        for (Configs.App app : tempMap.keySet()) {
            int curr = 0;
            if (map.containsKey(app)) {
                curr = map.get(app);
            }
            curr += tempMap.get(app);
            map.put(app, curr);
        }
    }

}

/*
 * Parses the JSON ad configuration into list and banner layout settings and a sorted list of
 * promotable apps. fromJsonString reads both layout configs, then builds each app. For each app it
 * keeps only images matching the device form factor, narrows them by locale language and picks one
 * at random. It also localises the title and brief and parses optional colors. Apps with no usable
 * image are dropped. The rest are sorted by NativeAd.compareTo: higher weight first, with equal
 * weights in random but stable order.
 */
package com.ixtafen.nativead;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Configs {
    final static Random RANDOM = new Random();
    public Config bannerAdConfig;
    public Config listAdConfig;
    public List<App> apps;
    public long createdAt;

    private Configs() {
    }

    /**
     * Any missing required key (count, offset, interval, repeat, name, pkg, weight, images, url)
     * throws a JSONException. A malformed color string makes Color.parseColor throw. Either way
     * the exception propagates and no Configs is returned.
     */
    public static Configs fromJsonString(AdManager adManager, String jsonString, boolean isTablet) throws Exception {
        Configs configs = new Configs();
        JSONObject response = new JSONObject(jsonString);
        Config tmpConfig;
        JSONObject jsonObject;

        tmpConfig = new Config();
        // Defaults to 0 when createdAt is absent.
        configs.createdAt = response.optLong("createdAt");
        jsonObject = response.getJSONObject("listAdConfig");
        tmpConfig.count = jsonObject.getInt("count");
        tmpConfig.offset = jsonObject.getInt("offset");
        tmpConfig.interval = jsonObject.getInt("interval");
        if (jsonObject.has("interval2")) {
            tmpConfig.interval2 = jsonObject.getInt("interval2");
        } else {
            // Without interval2, the changed interval is interval plus 10; for example, interval 5
            // gives interval2 15.
            tmpConfig.interval2 = tmpConfig.interval + 10;
        }
        tmpConfig.repeat = jsonObject.getBoolean("repeat");
        configs.listAdConfig = tmpConfig;

        tmpConfig = new Config();
        jsonObject = response.getJSONObject("bannerAdConfig");
        tmpConfig.count = jsonObject.getInt("count");
        tmpConfig.offset = jsonObject.getInt("offset");
        tmpConfig.interval = jsonObject.getInt("interval");
        if (jsonObject.has("interval2")) {
            tmpConfig.interval2 = jsonObject.getInt("interval2");
        } else {
            tmpConfig.interval2 = tmpConfig.interval + 10;
        }
        tmpConfig.repeat = jsonObject.getBoolean("repeat");
        configs.bannerAdConfig = tmpConfig;

        configs.apps = new ArrayList<>();
        JSONArray jsonArray = response.getJSONArray("apps");
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.getJSONObject(i);
            App app = new App();
            app.bannerAd = jsonObject.optBoolean("bannerAd");
            app.listAd = jsonObject.optBoolean("listAd");
            app.name = jsonObject.getString("name");
            app.pkg = jsonObject.getString("pkg");
            // Without an AdManager, the configured weight is used as is. With one, the configured
            // weight and package go through adManager.getWeight.
            app.weight = adManager==null?jsonObject.getInt("weight"):adManager.getWeight(app.pkg, jsonObject.getInt("weight"));
            app.customLink = jsonObject.optString("link");
            //获取适用的区域
            String zones = jsonObject.optString("zones");
            // Without zones, the app keeps the empty zone set that NativeAd starts with. Zone
            // entries are lowercased but not trimmed.
            if(!TextUtils.isEmpty(zones)) {
                app.zones = new HashSet<>();
                String[] strings = zones.split(",");
                if(strings!=null && strings.length>0) {
                    for(String s : strings) {
                        app.zones.add(s.toLowerCase());
                    }
                }
            }

            JSONArray images = jsonObject.getJSONArray("images");
            app.images = new ArrayList<>();
            Set<String> langs = new HashSet<>();
            for (int j = 0; j < images.length(); j++) {
                JSONObject image = images.getJSONObject(j);
                NativeAd.Image tmp = new NativeAd.Image();
                tmp.url = image.getString("url");
                tmp.lang = image.optString("lang");
                // Languages are collected from every image, including images the form-factor check
                // below drops.
                if(!TextUtils.isEmpty(tmp.lang)) {
                    langs.add(tmp.lang);
                }
                tmp.nonSquare = image.optBoolean("nonsquare");
                // Tablets keep only non-square images; other devices keep only square ones.
                if(tmp.nonSquare == isTablet) {
                    app.images.add(tmp);
                }
            }
            // An app with no image for this form factor is skipped entirely.
            if (app.images.isEmpty()) {
                continue;
            }
            // Filters by the locale language. If some image matches it, every non-matching image
            // is removed, generic ones included. If none matches, only images tagged with another
            // language are removed, so untagged ones stay. Removal stops once one image is left.
            // With locale fr and images [en, untagged, de], en is removed and the loop stops at
            // [untagged]. With locale de, the result is [de].
            if (!langs.isEmpty() && app.images.size()>1) {
                Iterator<NativeAd.Image> it = app.images.iterator();
                //同語言->通用語言->其他語言
                String lang = Locale.getDefault().getLanguage();
                //是否有同語言
                boolean hlang = langs.contains(lang);
                while (it.hasNext()) {
                    NativeAd.Image tmp = it.next();
                    if(!lang.equalsIgnoreCase(tmp.lang)) {
                        if(hlang || !TextUtils.isEmpty(tmp.lang)) {
                            it.remove();
                            if(app.images.size() == 1) {
                                break;
                            }
                        }
                    }
                }
            }
            // Shuffling and taking the first entry picks one of the remaining images at random.
            Collections.shuffle(app.images);
            app.imageUrl = app.images.get(0).url;

            if (jsonObject.has("title")) {
                app.title = localString(jsonObject.getJSONObject("title"));
            }
            if (jsonObject.has("brief")) {
                app.brief = localString(jsonObject.getJSONObject("brief"));
            }

            //颜色
            String color = jsonObject.optString("bgColor");
            // Colors that are not given stay 0, which bind applies as is when colors are enabled.
            if (!TextUtils.isEmpty(color))
                app.bgColor = Color.parseColor(color);
            color = jsonObject.optString("buttonColor");
            if (!TextUtils.isEmpty(color))
                app.buttonColor = Color.parseColor(color);
            color = jsonObject.optString("titleColor");
            if (!TextUtils.isEmpty(color))
                app.titleColor = Color.parseColor(color);
            color = jsonObject.optString("briefColor");
            if (!TextUtils.isEmpty(color))
                app.briefColor = Color.parseColor(color);

            configs.apps.add(app);
        }

        // Sorting relies on NativeAd.compareTo, which puts higher weights first and orders equal
        // weights by each app's random tie value.
        Collections.sort(configs.apps);

        return configs;
    }

    /**
     * Tries the keys in order: language-country (such as zh-TW), then the bare language, then en,
     * then en-US. Returns null when none is present.
     */
    private static String localString(JSONObject s) throws JSONException {
        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        final String localHyphen = lang + "-" + country;
        final String[] field = {localHyphen, lang, "en", "en-US"};
        for (String f : field) {
            if (s.has(f))
                return s.getString(f);
        }
        return null;
    }

    public static class Config extends NativeAd.Config {
    }

    public static class App extends NativeAd {
    }
}

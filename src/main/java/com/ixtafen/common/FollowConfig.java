/*
 * Holds the parsed follow configuration and the state it persists in the ".ewc_follow"
 * preferences: a show counter, a first-launch flag and a stored weight per URL. fromJson builds
 * the config. It replaces each item's weight with any stored value, drops items with a negative
 * weight and sorts the rest by weight, highest first. shouldShow gates each display, nextItem and
 * peekItem serve items from the front of the list, and the mark methods write results back for the
 * next parse.
 */
package com.ixtafen.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FollowConfig {
    static final String PREF_NAME = ".ewc_follow";
    static final String KEY_SHOW_TIME = "showTime";
    static final String KEY_FIRST_LAUNCH = "firstLaunch";
    SharedPreferences preferences;
    boolean firstLaunch;
    /**
     * currentShowTime is the persisted count of suppressed calls, and offset is how many calls are
     * suppressed before random showing starts.
     */
    int currentShowTime, offset;
    boolean addShowTimeAvailable = true;
    double followRatio;
    List<Item> list = new ArrayList<>();

    /**
     * Counts one call toward offset and returns true while the count is still below it. With
     * offset 3 and a stored 0, three calls return true and store 1, 2 and 3, and the fourth
     * returns false. A missing offset reads as 0, so no call is counted.
     */
    boolean addShowTime() {
        if (addShowTimeAvailable) {
            preferences.edit().putInt(KEY_SHOW_TIME, ++currentShowTime).apply();
            addShowTimeAvailable = currentShowTime < offset;
            return true;
        } else {
            return false;
        }
    }

    void markFirstLaunchFalse() {
        if (firstLaunch) {
            firstLaunch = false;
            preferences.edit().putBoolean(KEY_FIRST_LAUNCH, false).apply();
        }
    }

    /**
     * Stores weight 0 for the item's URL, so on the next parse it sorts after the positive
     * weights. Weights of 0 or less are left alone.
     */
    void markWeightLowest(Item item) {
        if (item.weight > 0) {
            preferences.edit().putInt(item.key(), 0).apply();
        }
    }

    /**
     * Stores -1, which fromJson treats as finished and drops.
     */
    void markComplete(Item item) {
        if (item.weight >= 0) {
            preferences.edit().putInt(item.key(), -1).apply();
        }
    }

    static FollowConfig fromJson(Context context, String strJson) {
        FollowConfig followConfig = new FollowConfig();
        followConfig.preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            JSONObject jo = new JSONObject(strJson);
            followConfig.firstLaunch = jo.getBoolean("first_launch");
            followConfig.offset = jo.optInt("offset");
            // The counter is read from preferences before availability is computed, so the
            // suppression count carries across launches.
            followConfig.currentShowTime = followConfig.preferences.getInt(KEY_SHOW_TIME, 0);
            followConfig.addShowTimeAvailable = followConfig.currentShowTime < followConfig.offset;
            // The stored flag is checked only when the JSON enables first_launch. It stays true
            // until markFirstLaunchFalse writes false.
            if (followConfig.firstLaunch) {
                followConfig.firstLaunch = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                        .getBoolean(KEY_FIRST_LAUNCH, true);
            }
            followConfig.followRatio = jo.getDouble("follow_ratio");
            JSONArray array = jo.getJSONArray("urls");
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemJson = array.getJSONObject(i);
                try {
                    Item item = Item.fromJson(itemJson);
                    // A stored weight replaces the JSON weight. Items with the same URL share one
                    // stored value, because the key is the URL's hash.
                    if (followConfig.preferences.contains(item.key())) {
                        item.weight = followConfig.preferences.getInt(item.key(), item.weight);
                    }
                    if (item.weight >= 0) {
                        followConfig.list.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Highest weight comes first; equal weights come out in random order.
            Collections.sort(followConfig.list);
            return followConfig;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * The checks run in order. With no items it never shows. On first launch it always shows,
     * without counting. Then the first offset calls are counted and suppressed. After that, each
     * call shows with probability followRatio, so 0.25 shows about one call in four.
     */
    boolean shouldShow() {
        if (list.isEmpty()) {
            return false;
        }
        if (firstLaunch) {
            return true;
        }
        if (addShowTime()) {
            return false;
        }
        return Math.random() <= followRatio;
    }

    Item nextItem() {
        if (list.isEmpty()) return null;
        // Removes the head item; peekItem returns the same item without removing it.
        return list.remove(0);
    }

    Item peekItem() {
        if (list.isEmpty()) return null;
        return list.get(0);
    }

    static class Item implements Comparable<Item> {
        String url, type;
        int weight;
        static Random random = new Random();
        // Drawn once, so equal weights order at random but the same way on every comparison.
        final int tie = random.nextInt();

        @Override
        public int compareTo(Item otherItem) {
            if (otherItem.weight == weight) {
                return Integer.compare(otherItem.tie, tie);
            }
            return otherItem.weight - weight;
        }

        String key() {
            return String.valueOf(url.hashCode());
        }

        static Item fromJson(JSONObject jsonObject) throws JSONException {
            Item item = new Item();
            item.url = jsonObject.getString("url");
            item.type = jsonObject.getString("type");
            item.weight = jsonObject.getInt("weight");
            return item;
        }
    }
}

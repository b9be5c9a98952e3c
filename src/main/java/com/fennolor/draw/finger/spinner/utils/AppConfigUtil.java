/*
 * Each constant pairs a shared-preferences key with a default value, and reads and writes go
 * through Tools by key. The two getters are identical, as are the two setters.
 */
package com.fennolor.draw.finger.spinner.utils;

import com.fennolor.draw.finger.spinner.R;
import com.fennolor.draw.finger.spinner.info.ColorEnum;
import com.tjbaobao.framework.utils.Tools;

public enum  AppConfigUtil {
    /**
     * The default is the enum constant's name string, not the ColorEnum value itself.
     */
    GAME_CONFIG_COLOR_NAME("game_config_color_name", ColorEnum.COLOR1.name()),
    GAME_CONFIG_CENTRE_ID("game_config_centre_id", R.drawable.centre_1),
    GAME_CONFIG_LINE_NUM("game_config_LINE_NUM", 3),
    IS_SHOW_POLICY("is_show_policy",false),
    GAME_PLAY_NUM("game_play_num",0),
    IS_SHOW_RATE("is_show_rate", false),

    ;

    private String key;
    private Object valueDef;

    AppConfigUtil(String key, Object valueDef) {
        this.key = key;
        this.valueDef = valueDef;
    }


    /**
     * The cast is unchecked, so asking for the wrong V fails only when the caller uses the result,
     * with a ClassCastException.
     */
    public <V> V getValue() {
        return (V)Tools.getSharedPreferencesValue(key, valueDef);
    }

    /**
     * V is not checked against the type of valueDef.
     */
    public <V> void setValue(V value) {
        Tools.setSharedPreferencesValue(key, value);
    }

    public <V> V value() {
        return (V)Tools.getSharedPreferencesValue(key, valueDef);
    }

    public <V> void value(V value) {
        Tools.setSharedPreferencesValue(key, value);
    }
}

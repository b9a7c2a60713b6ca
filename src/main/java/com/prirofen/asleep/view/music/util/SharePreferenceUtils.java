package com.prirofen.asleep.view.music.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 音乐设置的本地存储
 */
public class SharePreferenceUtils {

    private static final String SP_NAME = "music_config";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    public static Integer getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }
}

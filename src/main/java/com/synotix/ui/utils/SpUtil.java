/*
 * Static helpers that read and write typed values in a single private SharedPreferences file named
 * "number.text", fetched through BSApplication's context on every call. Each write uses commit(),
 * so it is stored synchronously on the calling thread and its success result is discarded.
 */
package com.synotix.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import com.synotix.ui.BSApplication;

public class SpUtil {

    public static void putBoolean(String key, boolean value) {
        getSp().edit().putBoolean(key, value).commit();
    }

    public static void putInt(String key, int value) {
        getSp().edit().putInt(key, value).commit();
    }

    public static void putString(String key, String value) {
        getSp().edit().putString(key, value).commit();
    }

    public static void putFloat(String key, Float value) {
        getSp().edit().putFloat(key, value).commit();
    }

    public static void putLong(String key, long value) {
        getSp().edit().putLong(key, value).commit();
    }

    public static void putStringSet(String key, Set<String> value) {
        getSp().edit().putStringSet(key, value).commit();
    }


    /**
     * An absent boolean reads as false.
     */
    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean boo) {
        return getSp().getBoolean(key, boo);
    }



    /**
     * An absent int reads as 1, not 0; callers that need 0 pass it explicitly, as AdUtil does for
     * VIP_TYPE.
     */
    public static int getInt(String key) {
        return getInt(key, 1);
    }

    public static int getInt(String key, int i) {
        return getSp().getInt(key, i);
    }


    /**
     * An absent string reads as "", not null.
     */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String v) {
        return getSp().getString(key, v);
    }

    /**
     * The long default is widened to float.
     */
    public static float getFloat(String key, long defaultV) {
        return getSp().getFloat(key, defaultV);
    }

    public static long getLong(String key, long defaultV) {
        return getSp().getLong(key, defaultV);
    }

    /**
     * A missing set reads as an empty set, never null.
     */
    public static Set<String> getStringSet(String key) {
        return getSp().getStringSet(key, new HashSet<String>());
    }

    private static SharedPreferences getSp() {
        // Every call looks the preferences up again; nothing is cached here.
        return BSApplication.getContext().getSharedPreferences("number.text", Context.MODE_PRIVATE);
    }


}

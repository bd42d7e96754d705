/*
 * Provides typed get and put helpers over the app's default SharedPreferences, with each value
 * stored under the text of a Key constant. Every put commits at once, and every get returns the
 * caller's default when the context or key is null or the value is absent. The overloads that take
 * an id store a separate boolean per item by adding the id to the key text. For example,
 * IsWidgetTakePhoto with id 5 is stored as "IsWidgetTakePhoto5".
 */
package com.zennovex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferenceUtil {

    public enum Key {
        Today("Today"),
        ParkingLotName("ParkingLotName"),
        SelectedFloorValue("SelectedFloorValue"),
        SelectedSectionValue("SelectedSectionValue"),
        IsWidgetTakePhoto("IsWidgetTakePhoto");

        /**
         * This text is the name actually stored on disk. Changing it leaves values saved under the
         * old name unreachable.
         */
        private String keyText;

        Key(String keyText) {
            this.keyText = keyText;
        }
    }

    public static void put(Context context, Key key, float value) {

        // A null context or key makes the write a silent no-op.
        if (context == null || key == null) return;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putFloat(key.keyText, value);
        // commit writes to disk synchronously on the calling thread. Its boolean result is
        // ignored.
        editor.commit();
    }

    public static float get(Context context, Key key, float defaultValue) {

        if (context == null || key == null) return defaultValue;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A key must be read with the same type it was written with. getFloat on a value stored as
        // another type throws ClassCastException.
        return pref.getFloat(key.keyText, defaultValue);
    }

    public static void put(Context context, Key key, int value) {

        if (context == null || key == null) return;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key.keyText, value);
        editor.commit();
    }

    public static int get(Context context, Key key, int defaultValue) {

        if (context == null || key == null) return defaultValue;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(key.keyText, defaultValue);
    }

    public static void put(Context context, Key key, String value) {

        if (context == null || key == null) return;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key.keyText, value);
        editor.commit();
    }

    public static String get(Context context, Key key, String defaultValue) {

        if (context == null || key == null) return defaultValue;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(key.keyText, defaultValue);
    }

    public static void put(Context context, Key key, boolean value) {

        if (context == null || key == null) return;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key.keyText, value);
        editor.commit();
    }

    public static boolean get(Context context, Key key, boolean defaultValue) {

        if (context == null || key == null) return defaultValue;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(key.keyText, defaultValue);
    }

    /**
     * Per-item boolean. The stored name is the key text followed directly by the decimal id.
     */
    public static void put(Context context, Key key, int id, boolean value) {

        if (context == null || key == null) return;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key.keyText + id, value);
        editor.commit();
    }

    public static boolean get(Context context, Key key, int id, boolean defaultValue) {

        if (context == null || key == null) return defaultValue;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Must be called with the same key and id used in the matching put, because the stored
        // name is built the same way.
        return pref.getBoolean(key.keyText + id, defaultValue);
    }
}

/*
 * Static helpers that wrap Android SharedPreferences. Each method opens the preferences file named
 * by sharedPreferencesName in MODE_PRIVATE through the given Context, reads or changes one entry,
 * and returns a fallback if the context is null. The class keeps no state of its own, and each
 * call asks the Context again, which hands back the same instance per name within a process.
 * Writes use apply(): memory is updated at once, so a read right after sees the new value, while
 * the disk write happens in the background.
 */
package com.telsavio.gridview.library.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesUtils {

    /**
     * Returns false for a null context as well as for a missing key, so the two cases look the
     * same to the caller.
     */
    public static boolean contains(Context context, String sharedPreferencesName, String property){
        boolean result = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            result = sp.contains(property);
        }
        return result;
    }

    /**
     * Does nothing when the context is null; otherwise the key is removed from memory at once, and
     * the disk write is deferred by apply().
     */
    public static void remove(Context context, String sharedPreferencesName, String property){
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            sp.edit().remove(property).apply();
        }
    }

    /**
     * Returns "" both when the key is absent and when the context is null. Use contains() to tell
     * a stored "" apart from a missing entry.
     */
    public static String getString(Context context, String sharedPreferencesName, String property){
        String result = "";
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            result = sp.getString(property, "");
        }
        return result;
    }

    /**
     * Returns defaultValue on a null context or a missing key. If the entry was stored with a
     * different type, for example through setInteger, SharedPreferences throws ClassCastException
     * instead of returning the default.
     */
    public static String getString(Context context, String sharedPreferencesName, String property, String defaultValue){
        String result = defaultValue;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            result = sp.getString(property, defaultValue);
        }
        return result;
    }

    /**
     * Per the Editor contract, passing a null value removes the key, the same as remove().
     */
    public static void setString(Context context, String sharedPreferencesName, String property, String value){
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(property, value);
            editor.apply();
        }
    }

    /**
     * Gives false for an absent key, so a stored false cannot be told apart without contains().
     */
    public static boolean getBoolean(Context context, String sharedPreferencesName, String property){
        boolean result = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            result = sp.getBoolean(property, false);
        }
        return result;
    }

    public static void setBoolean(Context context, String sharedPreferencesName, String property, boolean value){
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(property, value);
            editor.apply();
        }
    }

    /**
     * Example: with defaultValue true, an absent key or a null context returns true, while a
     * stored false still returns false.
     */
    public static boolean getBoolean(Context context, String sharedPreferencesName, String property, boolean defaultValue){
        boolean result = defaultValue;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            result = sp.getBoolean(property, result);
        }
        return result;
    }

    /**
     * An int entry is separate from a long entry. A value written with setLong and read back here
     * throws ClassCastException, and so does the reverse.
     */
    public static int getInteger(Context context, String sharedPreferencesName, String property){
        int result = 0;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            result = sp.getInt(property, 0);
        }
        return result;
    }

    public static void setInteger(Context context, String sharedPreferencesName, String property, int value){
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(property, value);
            editor.apply();
        }
    }

    /**
     * Returns defaultValue only when the context is null or the key is absent, not when the stored
     * int happens to be 0.
     */
    public static int getInteger(Context context, String sharedPreferencesName, String property, int defaultValue){
        int result = defaultValue;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            result = sp.getInt(property, result);
        }
        return result;
    }

    /**
     * Returns 0 for a missing key or a null context, the same as a stored 0.
     */
    public static long getLong(Context context, String sharedPreferencesName, String property){
        long result = 0;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            result = sp.getLong(property, 0);
        }
        return result;
    }

    public static void setLong(Context context, String sharedPreferencesName, String property, long value){
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(property, value);
            editor.apply();
        }
    }

    public static long getLong(Context context, String sharedPreferencesName, String property, long defaultValue){
        long result = defaultValue;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            result = sp.getLong(property, result);
        }
        return result;
    }

    /**
     * Removes every entry in the named file only; files with other names are left alone.
     */
    public static void clearSharedPreferences(Context context, String sharedPreferencesName){
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            sp.edit().clear().apply();
        }
    }

    /**
     * A null context yields a new empty HashMap. Otherwise the returned map comes straight from
     * SharedPreferences.getAll(), which must not be modified. Its values keep the types they were
     * stored with (String, Boolean, Integer, Long and so on).
     */
    public static Map<String, ?> getAll(Context context, String sharedPreferencesName) {
        Map<String, ?> result = new HashMap<>();
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            result = sp.getAll();
        }
        return result;
    }
}

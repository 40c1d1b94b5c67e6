/*
 * Reads and writes strings and booleans in the app's default SharedPreferences. Writes use apply,
 * so the new value is visible in memory at once and is written to disk asynchronously.
 */
package com.telvivo.bdxc.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 偏好设置读写，使用默认的 SharedPreferences 文件
 */
public class PreferencesUtils {

    public static String getString(Context context, String key) {
        // A missing key reads as an empty string.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * 默认值为 true（如首次运行标记 isFirstRun）
     */
    public static boolean getBoolean2(Context context, String key) {
        // A key that was never written reads as true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
    }
}

/*
 * Thin static wrappers around android.util.Log that write every message at the chosen level under
 * the single shared tag Constant.TAG.
 */
package com.telvivo.bdxc.util;

import android.util.Log;

import com.telvivo.bdxc.datastructs.Constant;

public class LogUtil {
    private static final String TAG = Constant.TAG;

    public static void LogD(String info) {
        Log.d(TAG, info);
    }

    public static void LogE(String info) {
        Log.e(TAG, info);
    }

    public static void LogI(String info) {
        Log.i(TAG, info);
    }

    public static void LogW(String info) {
        Log.w(TAG, info);
    }

    public static void LogV(String info) {
        Log.v(TAG, info);
    }

    public static void LogWTF(String info) {
        Log.wtf(TAG, info);
    }

}

/*
 * Static helpers for null-tolerant strings and number parsing, phone masking, date and duration
 * formatting, and network checks. The number parsers treat empty input as isEmpty defines it and
 * return 0 for bad input. checkNetwork gates video playback: it shows a toast when there is no
 * connection and allows Wi-Fi straight away. On any other network it asks the user, and confirming
 * sets MyApplication.isInMobileConnectPlayVideo and starts playback through the given
 * MediaController.
 */
package com.telvivo.bdxc.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.telvivo.bdxc.datastructs.MyApplication;
import com.telvivo.bdxc.widget.media.MediaController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具：字符串判空与转换、时间格式化、网络状态等
 */
public class Utils {

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * null、空串、全空白或 "null" 都算空
     */
    public static boolean isEmpty(String str) {
        // trim is used only for the blank check. The 'null' comparison is exact and
        // case-sensitive, so ' null' with a leading space is not empty.
        return str == null || str.trim().length() == 0 || "null".equals(str);
    }

    /**
     * null 转为空串
     */
    public static String getString(String str) {
        return str == null ? "" : str;
    }

    /**
     * 用于显示的文字，null 显示为空
     */
    public static String isString(String str) {
        return str == null ? "" : str;
    }

    public static int isInteger(String str) {
        if (isEmpty(str)) {
            return 0;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            try {
                // Falls back to double parsing, so '12.9' gives 12 by truncation toward zero.
                return (int) Double.parseDouble(str.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public static float isFloat(String str) {
        if (isEmpty(str)) {
            return 0;
        }
        try {
            return Float.parseFloat(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double isDouble(String str) {
        if (isEmpty(str)) {
            return 0;
        }
        try {
            return Double.parseDouble(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 手机号：1 开头的 11 位数字
     */
    public static boolean isMobileNO(String mobile) {
        // The second digit must be 3 to 9, followed by nine more digits. Example: 13812345678
        // passes, 12812345678 fails.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 手机号中间四位显示为 *，如 138****1234
     */
    public static String replacePhoneWithAsterisk(String phone) {
        if (phone == null) {
            return "";
        }
        // Strings shorter than 7 come back unmasked. Longer ones keep the first three and last
        // four, e.g. '1234567' becomes '123****4567'.
        if (phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * 秒数（Unix 时间）按 pattern 格式化，无法解析时返回空串
     */
    public static String Sec2Date(String seconds, String pattern) {
        if (isEmpty(seconds)) {
            return "";
        }
        try {
            long sec = Long.parseLong(seconds.trim());
            // Seconds are multiplied into milliseconds and formatted in the device's default time
            // zone. The IllegalArgumentException catch covers both a non-numeric value
            // (NumberFormatException) and an invalid pattern.
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(sec * 1000L));
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentDate2() {
        return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format(new Date());
    }

    /**
     * 两个 yyyy-MM-dd HH:mm:ss 时间比较：date1 早于 date2 返回 true，无法解析时返回 false
     */
    public static boolean dateComparator2(String date1, String date2) {
        if (isEmpty(date1) || isEmpty(date2)) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.CHINA);
        try {
            // Equal times give false because before is strict.
            return format.parse(date1).before(format.parse(date2));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * 秒数转为 HH:mm:ss
     */
    public static String secToTime(int seconds) {
        if (seconds <= 0) {
            return "00:00:00";
        }
        // Example: 3725 gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05. More than 99
        // hours just widens the first field.
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * 应用版本名
     */
    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 是否有可用的网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 播放视频前检查网络：WiFi 下直接播放返回 true；移动网络下询问用户，
     * 确定后记住选择并从头播放，此时返回 false（由对话框继续播放）；无网络时提示并返回 false。
     */
    public static boolean checkNetwork(final Activity activity, final MediaController controller) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            Toast.makeText(activity.getApplicationContext(), "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Any connected network other than Wi-Fi, not only mobile, takes the dialog path.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("当前为移动网络，继续播放将消耗流量，是否继续？")
                .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyApplication.isInMobileConnectPlayVideo = true;
                        // On confirmation, playback starts from position 0.
                        controller.playVideo(0);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        // Returns false even when the dialog will start playback later, so callers must not start
        // it themselves.
        return false;
    }
}

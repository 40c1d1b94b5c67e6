/*
 * Measures and clears cache directories. getFolderSize sums file lengths by walking the tree
 * recursively, and getFormatSize turns that byte count into a two-decimal KB, MB or GB label.
 * cleanApplicationData empties the internal cache, the external cache when storage is mounted, and
 * any extra non-empty paths. It keeps each top directory itself.
 */
package com.telvivo.bdxc.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存大小统计与清除。只清缓存目录，不动 shared_prefs 和数据库（登录信息保存在其中）。
 */
public class DataCleanManager {

    /**
     * 文件或目录的总大小（字节），不存在时为 0
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error or when access is denied; such a directory counts
        // as zero.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 字节数格式化为 KB / MB / GB，不足 1KB 显示 0KB
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        // Below 1024 bytes the result is 0KB, not a byte count. Example: 1536 bytes is 1.5 KB and
        // shows as 1.50KB.
        if (kiloByte < 1) {
            return "0KB";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return format(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return format(megaByte) + "MB";
        }
        return format(gigaByte) + "GB";
    }

    private static String format(double value) {
        // new BigDecimal(double) keeps the exact binary value, which is then rounded half up to
        // two places. toPlainString avoids exponent notation.
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 清除内部缓存、外部缓存以及给定目录中的文件
     */
    public static void cleanApplicationData(Context context, String... filePaths) {
        deleteFilesIn(context.getCacheDir());
        // The external cache is touched only when external storage is mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFilesIn(context.getExternalCacheDir());
        }
        if (filePaths != null) {
            for (String path : filePaths) {
                // Blank paths and the literal 'null' are skipped, following Utils.isEmpty.
                if (!Utils.isEmpty(path)) {
                    deleteFilesIn(new File(path));
                }
            }
        }
    }

    /**
     * 删除目录下的所有内容，保留目录本身
     */
    private static void deleteFilesIn(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Children are emptied first because File.delete fails on a non-empty directory. A
                // failed delete is ignored.
                deleteFilesIn(child);
            }
            child.delete();
        }
    }
}

package com.telvivo.bdxc.datastructs;

import android.os.Environment;

import java.io.File;

/**
 * 全局常量
 */
public class Constant {
    /** 日志标签 */
    public static final String TAG = "bdxc";

    /** 应用在外部存储上的缓存目录（图片等），设置里的“清除缓存”会清空它 */
    public static final String QHR_CACHE_PATH = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "bdxc" + File.separator + "cache";
}

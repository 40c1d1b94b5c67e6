/*
 * Loads network images into ImageViews and prepares local images for upload. display shows a
 * placeholder and checks an LRU memory cache keyed by size and URL. On a miss it downloads on a
 * three-thread daemon pool, decodes with power-of-two subsampling, caches the bitmap and posts it
 * back to the main thread. Each ImageView's tag records its latest requested URL, so a late result
 * for a recycled view is dropped. getSmallBitmap and the Base64 helpers decode local files with
 * the same subsampling and encode them as JPEG.
 */
package com.telvivo.bdxc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.LruCache;
import android.widget.ImageView;

import com.telvivo.bdxc.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片工具：网络图片异步加载（默认图 common_def），本地图片压缩与 Base64 编码
 */
public class ImageUtils {

    /** 头像解码的最大边长 */
    private static final int HEADER_SIZE = 300;
    /** 小头像解码的最大边长 */
    private static final int HEADER_SMALL_SIZE = 150;
    /** 普通图片解码的最大边长 */
    private static final int COMMON_SIZE = 1080;

    /**
     * Daemon threads do not keep the process alive. At most three downloads run at once, and
     * further requests queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "image-loader");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** 已加载图片的内存缓存，按字节计算，最多用可用内存的 1/8 */
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                // Size is counted in bytes, so the maxMemory/8 cap is a byte budget. The min with
                // Integer.MAX_VALUE keeps the value within the constructor's int argument.
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    /** 头像 */
    public static void displayImageUseHeaderOptions(String url, ImageView imageView) {
        display(url, imageView, HEADER_SIZE);
    }

    /** 小头像 */
    public static void displayImageUseHeaderSmallOptions(String url, ImageView imageView) {
        display(url, imageView, HEADER_SMALL_SIZE);
    }

    /** 小头像，地址为空时显示默认图 */
    public static void displayDefImageUseHeaderSmallOptions(String url, ImageView imageView) {
        display(url, imageView, HEADER_SMALL_SIZE);
    }

    public static void displayCommon(String url, ImageView imageView) {
        display(url, imageView, COMMON_SIZE);
    }

    public static void displayImage(String url, ImageView imageView) {
        display(url, imageView, COMMON_SIZE);
    }

    /**
     * 先显示默认图，在后台下载并解码，完成后在主线程显示；失败时保持默认图。
     * 以 ImageView 的 tag（键借用 common_def 的资源 id）记录要显示的地址，列表复用时只显示最后一次请求的图片。
     */
    private static void display(final String url, final ImageView imageView, final int maxSize) {
        if (imageView == null) {
            return;
        }
        // Set before any early return, so an empty URL or a cache hit still overrides a pending
        // download for this view.
        imageView.setTag(R.drawable.common_def, url);
        if (Utils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.common_def);
            return;
        }
        // The key includes the decode size because one URL decoded at 150 and at 1080 gives
        // different bitmaps.
        final String cacheKey = maxSize + "|" + url;
        Bitmap cached = CACHE.get(cacheKey);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // The placeholder replaces whatever a recycled view showed before while the download runs.
        imageView.setImageResource(R.drawable.common_def);
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url, maxSize);
                if (bitmap != null) {
                    // Cached even if the view has moved on, so a later request for the same size
                    // and URL hits memory.
                    CACHE.put(cacheKey, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Compares against the latest tag, so a view reused for another URL keeps
                        // its newer image.
                        if (bitmap != null && url.equals(imageView.getTag(R.drawable.common_def))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url, int maxSize) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(20000);
            // Any non-2xx status returns null and the placeholder stays. Example: 404 / 100 is 4.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            byte[] data = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions; the second decodes with the computed
            // sample size.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = calculateInSampleSize(options, maxSize, maxSize);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException | RuntimeException e) {
            LogUtil.LogE("load image failed: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 按目标宽高采样解码本地图片
     */
    public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
        if (Utils.isEmpty(filePath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // Returns null if the file cannot be decoded.
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 本地图片压缩后转为 Base64（JPEG），读取失败返回空串
     */
    public static String bitmapToBase64String(String filePath, int reqWidth, int reqHeight) {
        Bitmap bitmap = getSmallBitmap(filePath, reqWidth, reqHeight);
        if (bitmap == null) {
            return "";
        }
        String result = toBase64(bitmap, 80);
        // The bitmap was created in this method, so it is recycled once encoded.
        bitmap.recycle();
        return result;
    }

    /**
     * Bitmap 转为 Base64（JPEG），为 null 时返回空串
     */
    public static String bitmapToBase64String2(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        return toBase64(bitmap, 90);
    }

    private static String toBase64(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // NO_WRAP keeps the output free of line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        // A non-positive target means no subsampling.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // Doubles while both halved dimensions still reach the target. Example: 4000x3000 at 1080
        // gives 2 (2000x1500); 4 is rejected because 3000/4 is 750, below 1080.
        while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}

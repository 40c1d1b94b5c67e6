/*
 * Sends form-encoded POST requests on a small background thread pool and delivers the outcome on
 * the main thread through a RequestCallBack. Both public methods go to post, which encodes the
 * parameters on the caller's thread and runs execute on the pool. It then turns the reply text
 * into a JSONObject and posts one of three callbacks to the main looper. I/O or parse failures go
 * to onErrorResponse. A result.key of "9002" closes the loading dialog and goes to onUnLogin.
 * Everything else goes to onResponse. execute treats any non-2xx status as an I/O failure.
 */
package com.telvivo.bdxc.http;

import android.os.Handler;
import android.os.Looper;

import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.LogUtil;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 与服务器通信：表单 POST（UTF-8），在后台线程执行，结果回到主线程。
 * 回复解析为 JSONObject；result.key 为 "9002" 时关闭加载框并回调 onUnLogin。
 */
public class Communications {

    /** 登录会话过期 */
    private static final String KEY_UN_LOGIN = "9002";
    /**
     * Passed to onErrorResponse when execute throws IOException, which includes non-2xx statuses.
     */
    private static final String NET_ERROR = "网络连接失败，请检查网络";
    /**
     * Passed to onErrorResponse when the reply text cannot be parsed as a JSON object.
     */
    private static final String DATA_ERROR = "服务器数据异常，请稍后再试";

    /**
     * At most four requests run at once and further ones wait in the pool's queue; the threads are
     * daemons, so they do not keep the VM from exiting.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "http-request");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * @param needLogin 接口是否需要登录（两种情况的处理相同，会话过期都会回调 onUnLogin）
     * @param tag       请求标记，一般为界面类名
     */
    public static void stringPostRequest(boolean needLogin, HashMap<String, Object> params, String url, String tag,
                                         RequestCallBack callBack) {
        // needLogin and tag are not passed on; both public methods take the same path.
        post(params, url, callBack);
    }

    /**
     * @param tag 请求标记，一般为界面类名
     */
    public static void stringRequestData(HashMap<String, Object> params, String url, String tag,
                                         RequestCallBack callBack) {
        post(params, url, callBack);
    }

    private static void post(final HashMap<String, Object> params, final String url, final RequestCallBack callBack) {
        // Bound to the main looper, so callbacks run on the main thread whichever thread called
        // post.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Encoded now, on the caller's thread, so later changes to params do not affect the body
        // that is sent.
        final String body = encodeParams(params);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                String error = null;
                try {
                    String text = execute(url, body);
                    LogUtil.LogD(url + " -> " + text);
                    // Whitespace around the reply is trimmed before parsing; text that is not a
                    // JSON object throws JSONException and becomes DATA_ERROR.
                    response = new JSONObject(text.trim());
                } catch (IOException e) {
                    LogUtil.LogE(url + " failed: " + e);
                    error = NET_ERROR;
                } catch (JSONException e) {
                    LogUtil.LogE(url + " not json: " + e.getMessage());
                    error = DATA_ERROR;
                }
                // Copied into finals so the main-thread runnable can read them; in every case that
                // reaches this point, exactly one of the two is non-null.
                final JSONObject result = response;
                final String errorInfo = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no callback the outcome is dropped silently.
                        if (callBack == null) {
                            return;
                        }
                        if (result == null) {
                            callBack.onErrorResponse(errorInfo);
                        } else if (KEY_UN_LOGIN.equals(JSONUtil.getString(JSONUtil.getJSONObject(result, "result"), "key"))) {
                            DialogFactory.closeLoadDialog();
                            callBack.onUnLogin();
                        } else {
                            callBack.onResponse(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * 发送 POST 请求并返回回复内容，状态码非 2xx 时抛出 IOException
     */
    private static String execute(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            // Waits up to 15 seconds to connect and 30 seconds for each read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] data = body.getBytes("UTF-8");
            // Declares the exact body length up front, so the connection streams the body instead
            // of buffering it.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            int code = conn.getResponseCode();
            // Integer division keeps the hundreds digit: 200 and 204 pass, while 302 or 500 throw
            // IOException "HTTP 302" or "HTTP 500" and so become NET_ERROR.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int len;
            while ((len = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, len);
            }
            in.close();
            // Bytes are decoded only after the whole body is read, so a UTF-8 character split
            // across two 4096-byte reads still decodes correctly.
            return buffer.toString("UTF-8");
        } finally {
            // Runs on success and on every exception, releasing the connection.
            conn.disconnect();
        }
    }

    /**
     * 参数编码为 a=1&b=2，null 值作为空串
     */
    private static String encodeParams(HashMap<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // A null map gives an empty body.
        if (params == null) {
            return "";
        }
        try {
            // Pairs follow HashMap iteration order, so the order of parameters in the body is not
            // fixed.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Entries with a null key are skipped; a null value is sent as an empty string.
                if (entry.getKey() == null) {
                    continue;
                }
                // '&' goes before every pair except the first one written; for example, {page=1,
                // token=null} encodes to page=1&token= or token=&page=1.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                Object value = entry.getValue();
                // Keys and values are URL-encoded as UTF-8, so a space becomes + and & becomes
                // %26.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to happen; if it
            // does, it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}

/*
 * Wraps one WebView. setWebViewConfig installs a client that keeps http and https navigation
 * inside the view and hands other schemes to the system. It also installs a chrome client that
 * copies page titles into a TextView. loadUrl loads a non-empty address or shows a toast.
 */
package com.telvivo.bdxc.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

/**
 * WebView 配置：网页在应用内打开，网页标题显示到标题栏
 */
public class WebViewManager {

    private final WebView webView;

    public WebViewManager(WebView webView) {
        this.webView = webView;
    }

    /**
     * http/https 链接在当前 WebView 中打开，其它协议（如 tel:）交给系统处理；
     * 收到网页标题时显示在 titleView 中。
     */
    public void setWebViewConfig(final Activity activity, final TextView titleView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself. The prefix check is
                // case-sensitive.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    LogUtil.LogE("no activity for " + url);
                }
                // Returns true even when no app can handle the scheme, so the WebView never tries
                // to load it.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // With a null titleView, titles are ignored.
                if (titleView != null && title != null) {
                    titleView.setText(title);
                }
            }
        });
    }

    /**
     * 加载网址，地址为空时提示
     */
    public void loadUrl(String url, Activity activity) {
        if (Utils.isEmpty(url)) {
            Toast.makeText(activity.getApplicationContext(), "链接地址为空", Toast.LENGTH_SHORT).show();
            return;
        }
        webView.loadUrl(url);
    }
}

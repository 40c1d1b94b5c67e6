/*
 * Opens either a web address or an HTML string, chosen by the "type" and "url" intent extras. A
 * "type" of "data" loads url as the HTML content itself. Any other value clears cache and history,
 * then hands the URL to WebViewManager along with the title view. The settings turn on JavaScript
 * and DOM storage, fit the page to the screen width, and pick a default zoom from the screen
 * density. The title-bar back button and the Back key both step back through web history before
 * leaving the activity.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.util.WebViewManager;

/*
* 描述： webview加载页面
*/
public class WebViewActivity extends BaseActivity {

    private String url = "";
    private WebView webView;
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        getIntentData();
        TextView titlebar_left = (TextView) findViewById(R.id.titlebar_left);
        titlebar_left.setVisibility(View.VISIBLE);
        TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
        titlebar_name.setVisibility(View.VISIBLE);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings websetting = webView.getSettings();
        websetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置加载进来的页面自适应手机屏幕
        websetting.setUseWideViewPort(true);
        websetting.setJavaScriptEnabled(true);
        websetting.setLoadWithOverviewMode(true);
        // 设置支持缩放
        websetting.setSupportZoom(true);
        // 不显示缩放工具
        websetting.setBuiltInZoomControls(false);
        websetting.setDomStorageEnabled(true);

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        // Density buckets map to zoom: high, extra-high and TV use FAR, low uses CLOSE, and medium
        // or any other density uses MEDIUM.
        if (density == DisplayMetrics.DENSITY_HIGH) {
            websetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == DisplayMetrics.DENSITY_MEDIUM) {
            websetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (density == DisplayMetrics.DENSITY_LOW) {
            websetting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (density == DisplayMetrics.DENSITY_XHIGH) {
            websetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == DisplayMetrics.DENSITY_TV) {
            websetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            websetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back one web page when history exists. Otherwise it runs the normal Back
                // handling, which closes the activity.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    onBackPressed();
                }
            }
        });

        if (type.equals("data")) {
            // Here url holds HTML markup, not an address, and is rendered as UTF-8 text/html.
            webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
        } else {
            websetting.setJavaScriptEnabled(true);

            WebViewManager manager = new WebViewManager(webView);
            manager.setWebViewConfig(this, titlebar_name);
            // 清除缓存和历史
            webView.clearCache(true);
            webView.clearHistory();
            manager.loadUrl(url, this);
        }

    }

    private void getIntentData() {
        Intent intent = getIntent();
        // The intent must carry a "type" extra, since onCreate calls equals on it. Both fields are
        // replaced with whatever the intent holds, including null.
        type = intent.getStringExtra("type");
        url = intent.getStringExtra("url");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With web history, Back pops one page and consumes the key by returning true. Without
        // history it calls onBackPressed and still returns false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !webView.canGoBack()) {
            onBackPressed();
        }
        return false;
    }

}

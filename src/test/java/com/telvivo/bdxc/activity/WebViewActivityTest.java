/*
 * Starts the web view screen with both of its content types. Type html loads the url extra, which
 * the WebView shadow records as the last loaded URL. Type data hands the extra's markup to
 * loadDataWithBaseURL. The first test also checks that the title bar's left button finishes the
 * screen.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void loadsTheGivenUrlAndBackLeaves() {
        String url = "https://school-server.example:8779/driveSchool/trainingAgreement.action";
        WebViewActivity web = Harness.start(WebViewActivity.class, new Intent()
                .putExtra("type", "html").putExtra("url", url).putExtra("title", "培训协议"));
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        Harness.click(web, R.id.titlebar_left);
        assertTrue(web.isFinishing());
    }

    @Test
    public void markupWithPercentAndHashSignsIsLoadedAsItIs() {
        // The percent and hash signs are the point: the data given to loadDataWithBaseURL must
        // equal this string character for character.
        String html = "<p>通过率 98%，详见 #条款</p>";
        WebViewActivity web = Harness.start(WebViewActivity.class, new Intent()
                .putExtra("type", "data").putExtra("url", html).putExtra("title", "说明"));
        assertEquals(html, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
    }
}

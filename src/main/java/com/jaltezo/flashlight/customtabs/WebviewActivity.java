package com.jaltezo.flashlight.customtabs;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the string extra "extra.url" in a WebView, used where no Custom Tabs browser
 * is found. Back steps back through the pages opened here, then closes the screen.
 */
public class WebviewActivity extends Activity {

    private static final String EXTRA_URL = "extra.url";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this WebView rather than handing off to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        String url = getIntent().getStringExtra(EXTRA_URL);
        // A missing or empty extra leaves the WebView blank instead of failing.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Released before the activity's own teardown, while the view still exists.
        webView.destroy();
        super.onDestroy();
    }
}

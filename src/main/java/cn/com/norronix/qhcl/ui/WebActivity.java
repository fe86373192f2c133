/*
 * Sets a new WebView as the whole content view and loads the "url" extra into it, which is why
 * ScreensTest finds it as the content frame's first child.
 */
package cn.com.norronix.qhcl.ui;

import android.os.Bundle;
import android.webkit.WebView;

import cn.com.norronix.qhcl.BaseActivity;

/**
 * Shows the page given as the "url" extra.
 */
public class WebActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

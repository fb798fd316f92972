/*
 * Displays a web page in a WebView, taking the URL and an optional title from the intent extras
 * PARAM_LINK_URL and PARAM_TITLE. Link clicks load inside the same view, and when page progress
 * reaches 100 the progress dialog is stopped.
 */
package com.lorvario.first.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.R;

public class ViewLinkActivity extends BaseActivity {
    public static final String PARAM_LINK_URL = "param_link_url";
    public static final String PARAM_TITLE = "param_title";
    private WebView _wb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_link);
        initHeader();
        setTitleTextById(R.string.title_activity_view_link);
        initView();
    }

    private void initView() {
        _wb = (WebView) findViewById(R.id.webView);
        _wb.setWebViewClient(_webViewClient);
        _wb.setWebChromeClient(_webChromeClient);
        _wb.getSettings().setDefaultTextEncodingName("UTF-8");
        _wb.getSettings().setJavaScriptEnabled(true);
        _wb.getSettings().setSupportZoom(true);

        // Callers must supply extras with the URL; without them getExtras returns null and this
        // line throws. An empty title keeps the resource title that onCreate set.
        String url = getIntent().getExtras().getString(PARAM_LINK_URL);
        String title = getIntent().getExtras().getString(PARAM_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }
        _wb.loadUrl(url);
        _wb.scrollTo(0, 0);
    }

    private WebViewClient _webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here keeps each followed link inside this
            // WebView instead of passing it to another app.
            _wb.loadUrl(url);
            return true;
        }
    };

    private WebChromeClient _webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress >= 100) {
                stopProgressDialog();
            }
            super.onProgressChanged(view, newProgress);
        }
    };

}

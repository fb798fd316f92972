/*
 * Shows the service terms in a WebView under a header with back and confirm actions. The confirm
 * action only closes the page. Pages load directly, with no connectivity check or progress dialog.
 */
package com.lorvario.first.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.R;

/**
 * 下单用户服务条款
 */

public class AgreementActivity extends BaseActivity {

    private static final int _TASK_ID_GET_AGREEMENT_URL = 1;

    /**
     * 下单用户服务条款内容
     */
    private WebView _webView;

    /**
     * Returning true keeps tapped links inside this WebView, which loads them through loadByUrl.
     */
    private WebViewClient _webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            loadByUrl(url);
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        initHeader(HEADER_MODE_BACK_CONFIRM);
        setTitleTextById(R.string.title_activity_agreement);
        initView();
        // Must come after initView, because loadByUrl uses the _webView field that initView
        // assigns.
        loadByUrl("http://www.baidu.com");
    }

    @Override
    public void onSaveClick(View v) {
        // Confirming only closes the page; nothing is sent or stored.
        finish();
    }

    private void initView() {
        _webView = (WebView) findViewById(R.id.webView2);
        _webView.setWebViewClient(_webViewClient);
        _webView.getSettings().setDefaultTextEncodingName("UTF-8");
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setSupportZoom(false);
    }

    private void loadByUrl(String url) {
        _webView.loadUrl(url);
        _webView.scrollTo(0, 0);
    }
}

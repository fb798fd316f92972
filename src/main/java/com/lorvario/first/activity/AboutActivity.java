/*
 * Shows one web page in a WebView, chosen by the start-mode intent extra, which also sets the page
 * title. Every load, including links the user taps inside the page, goes through loadByUrl.
 * loadByUrl checks connectivity and starts the progress dialog before loading. The chrome client
 * closes that dialog once loading progress reaches 100.
 */
package com.lorvario.first.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.Constants;
import com.lorvario.first.R;
import com.lorvario.first.Utils.UtilCommon;

/**
 * 关于小二
 */

public class AboutActivity extends BaseActivity {

    /**
     * 启动模式，1=关于小二，2=代驾司机认证服务协议
     */
    public static final String PARAM_START_MODE = "start.mode.param";
    /**
     * 关于小二
     */
    public static final int START_MODE_ABOUT = 1;
    /**
     * 代驾司机认证服务协议
     */
    public static final int START_MODE_AGREEMENT = 2;

    /**
     * Read once in initView. It is START_MODE_ABOUT when the intent has no extra. Any value other
     * than the two modes leaves the title unset and loads nothing.
     */
    private int _startMode;

    private WebView _webView;

    /**
     * Returning true means the WebView does not follow the link itself. loadByUrl loads it
     * instead, so tapped links also get the network check and the progress dialog.
     */
    private WebViewClient _webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            loadByUrl(url);
            return true;
        }
    };

    /**
     * Closes the dialog that loadByUrl started. Progress is 0–100, so the check fires when the
     * page finishes.
     */
    private WebChromeClient _webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress >= 100) {
                stopProgressDialog();
            }
            super.onProgressChanged(view, newProgress);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initHeader(HEADER_MODE_BACK_TITLE);
        initView();
    }

    private void initView() {
        // initView must run after setContentView, because the WebView is looked up from the
        // inflated layout.
        _startMode = getIntent().getIntExtra(PARAM_START_MODE, START_MODE_ABOUT);
        _webView = (WebView) findViewById(R.id.webView2);
        _webView.setWebViewClient(_webViewClient);
        _webView.setWebChromeClient(_webChromeClient);
        _webView.getSettings().setDefaultTextEncodingName("UTF-8");
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setSupportZoom(false);

        // The title and the first page come from the same mode value, so the two always match.
        switch (_startMode) {
            case START_MODE_ABOUT:
                setTitleTextById(R.string.title_activity_about);
                loadByUrl(Constants.URL_APPLICATION_ABOUT);
                break;
            case START_MODE_AGREEMENT:
                setTitleTextById(R.string.title_activity_agreement);
                // Agreement mode loads a literal URL written inline here, not one from Constants.
                loadByUrl("http://www.baidu.com");
                break;
            default:
                break;
        }
    }

    /**
     * Both the initial page and in-page navigation reach this method, so they get the same
     * connectivity rule.
     */
    private void loadByUrl(String url) {
        int stat = UtilCommon.isNetWorkAvaliable(this);
        // Only the mobile and Wi-Fi states from isNetWorkAvaliable count as connected; any other
        // value shows the error dialog and loads nothing.
        if (stat == UtilCommon.NETWORK_STATUS_MOBILE || stat == UtilCommon.NETWORK_STATUS_WIFI) {
            // 网络可用
            startProgressDialog();
            _webView.loadUrl(url);
            // Resets the scroll position to the top, so a new load does not start where the
            // previous page was left.
            _webView.scrollTo(0, 0);
        } else {
            // 网络不可用
            showNetworkErrorDialog();
        }
    }

}

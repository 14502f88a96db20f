/*
 * Shows the server's FAQ page in a WebView, with the language taken from the app_language string
 * resource. A LoadingDialog follows page progress, and every link tapped keeps loading inside the
 * same view.
 */
package com.velnorio.cloudwarm.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnorio.api.ApiConfig;
import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.widget.LoadingDialog;

public class FAQActivity extends MyNavigationActivity {
    private WebView webView;
    private LoadingDialog loadingDialog;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_faq;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = (WebView) findViewById(R.id.wvFAQ);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The URL is built from ApiConfig.baseUrl; for example, an app_language of en gives
        // baseUrl + "/FAQ_Cloudwarm/index.php?language=en".
        webView.loadUrl(ApiConfig.baseUrl+"/FAQ_Cloudwarm/index.php?language=" + getString(R.string.app_language));
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.public_loading));
        webView.setWebChromeClient(new WebChromeClient() {
            // Progress runs from 0 to 100: any value below 100 shows the dialog and 100 dismisses
            // it, while the isShowing checks stop repeated show or dismiss calls.
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                } else {
                    if (!loadingDialog.isShowing())
                        loadingDialog.show();
                }
            }
        });
        //设置Web视图
        webView.setWebViewClient(new WebViewClient() {
            //覆盖shouldOverrideUrlLoading 方法
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps navigation in this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }
}

/*
 * Shows a full-screen dialog with a transparent, JavaScript-enabled WebView. Each time the dialog
 * is shown, it asks NetApi.getPrivaryUrl for the page address. The callback loads the returned
 * string as the URL, or loads a fixed fallback address when the request reports an error. The
 * close button and the back key both dismiss the dialog.
 */
package com.norrazo.plugin.core.lib.user;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.utils.Log91;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.windows.BaseDialog;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class PravacyDialog extends BaseDialog {

    public PravacyDialog(Context context) {
        super(context);
        // The page fills the window; a dialog sized by its layout alone leaves it no room.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_webview_layout;
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.sdk007_iv_callBack).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dismiss();
            }
        });
        // Declared final so the show listener and the network callback, both anonymous classes,
        // can capture it.
        final WebView mWebView = findViewById(R.id.wb_sdk007_privacy);
        //设置背景颜色透明
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Lets page scripts open new windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Fetched in onShow, so every showing requests the address again before anything
                // is loaded.
                NetApi.getPrivaryUrl(new JsonCallback<String>() {
                    @Override
                    public void onError(Exception e) {
                        mWebView.loadUrl("https://h5.privacy-portal.example/personal");
                    }

                    @Override
                    public void onResponse(String result) {
                        Log91.e(result);
                        // The response body is used as the URL with no parsing, so it has to be
                        // the bare address.
                        mWebView.loadUrl(result);
                    }
                });
            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }
}

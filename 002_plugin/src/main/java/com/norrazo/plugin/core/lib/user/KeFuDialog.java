/*
 * Shows a full-screen dialog holding an H5GameWebView that loads a support page, built from
 * ApiConstant.KF_URL and JYGameConfig.agentId, whenever the dialog is shown. initView wires the
 * close button and sets an X5 disk cache size when that extension is present. It also registers a
 * finish listener that hides the progress bar and starts setWangYiQiYuHeightJS. That method
 * injects a style script and calls itself again from the script's callback, passing the returned
 * value. The web view and progress bar are fields so these callbacks can reach them after initView
 * returns.
 */
package com.norrazo.plugin.core.lib.user;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.lib.constant.ApiConstant;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.utils.JYGameConfig;
import com.norrazo.plugin.windows.BaseDialog;
import com.norrazo.plugin.windows.H5GameWebView;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

public class KeFuDialog extends BaseDialog {
    private H5GameWebView mWebView;
    private ProgressBar loading;

    public KeFuDialog(Context context) {
        super(context);
        // The page fills the window; a dialog sized by its layout alone leaves it no room.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_kefu_float;
    }

    @Override
    public void initView(View view) {
        this.loading = view.findViewById(R.id.sdk007_web_loading);
        view.findViewById(R.id.sdk007_iv_callBack).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dismiss();
            }
        });
        mWebView = view.findViewById(R.id.wb_sdk007_float);
        mWebView.setOnH5FinishListener(new H5GameWebView.OnH5FinishListener() {
            @Override
            public void onFinish() {
                loading.setVisibility(View.GONE);
                // An empty string never matches the target text, so this first call always injects
                // the script.
                setWangYiQiYuHeightJS(mWebView,"");
            }
        });
        //设置X5内核磁盘缓存大小为80MB
        if (mWebView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            // 80 * 1024 * 1024 = 83,886,080 bytes, passed under the key maxSize to the extension's
            // setDiskCacheSize misc method.
            data.putInt("maxSize", 80 * 1024 * 1024);
            mWebView.getX5WebViewExtension().invokeMiscMethod("setDiskCacheSize", data);
        }
        mWebView.setKeepScreenOn(true);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Loading from onShow rather than initView starts the request on every showing;
                // agentId is the only query parameter, so agentId 12 gives KF_URL?agentId=12.
                mWebView.loadUrl(ApiConstant.KF_URL+"?agentId="+ JYGameConfig.agentId);
            }
        });

    }
    /**
     * 反复设置客服iframe的全屏样式，直到脚本返回目标样式为止
     *
     */
    public void setWangYiQiYuHeightJS(final WebView webview, final String result) {
        // Recursion stops only when the script's returned value (JSON-encoded, so in quotes) equals
        // this exact text; any other value triggers another injection.
        if(result.equals("\"width: 100%; height: 100% !important\"")){
            return;
        }
        // A JavaScript assignment evaluates to the assigned string, so a run that sets the style
        // returns the target text and the next call stops.
        webview.evaluateJavascript("javascript:document.getElementById('YSF-IFRAME-LAYER').style='width: 100%; height: 100% !important';", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                setWangYiQiYuHeightJS(webview,value);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void show() {
        super.show();
    }
}

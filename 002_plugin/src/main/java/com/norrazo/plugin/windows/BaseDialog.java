package com.norrazo.plugin.windows;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * Inflates getLayout() as the content view and hands it to initView, both inside the constructor,
 * so the views are ready as soon as the dialog is created.
 */
public abstract class BaseDialog extends Dialog {
    protected Context mContext;

    public BaseDialog(Context context) {
        super(context);
        this.mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(getLayout(), null);
        setContentView(view);
        initView(view);
    }

    public abstract int getLayout();

    public abstract void initView(View view);
}

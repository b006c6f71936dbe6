/*
 * Shows a full-screen, non-cancelable splash image taken from assets, choosing the portrait or
 * landscape picture from the current configuration. Closing it is left to whoever holds the
 * dialog. On dismiss it calls the listener's onFinish.
 */
package com.bradalin.pack;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SplashDialog extends Dialog {

    public interface FinishListener {
        void onFinish();
    }

    private Context context;
    private ImageView splashView;
    private LinearLayout rootLayout;
    private FinishListener listener;

    public SplashDialog(Context context, FinishListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Relies on rootLayout, which onCreate creates; show runs onCreate before the window is
     * attached. The same bitmap is drawn fitted by the ImageView and stretched as the layout
     * background, so the stretched copy fills any letterbox bars.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Bitmap bitmap;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            bitmap = AssetUtil.getBitmap(context, "wd/wd_splash_port.png");
        }else{
            bitmap = AssetUtil.getBitmap(context, "wd/wd_splash_land.png");
        }
        splashView = new ImageView(this.context);
        splashView.setImageBitmap(bitmap);
        splashView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(splashView, lp);
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        rootLayout.setBackgroundDrawable(drawable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied to the dialog's context after the dialog has been constructed.
        this.getContext().setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        rootLayout = new LinearLayout(context);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null){
                    listener.onFinish();
                }
            }
        });
        setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs after setContentView so the decor view exists for the system UI flags.
        applyCutoutMode(getWindow());
    }

/**
 * Does nothing for a null window or below Android P. Otherwise it lets content draw into the
 * short-edge cutout and under the status bar, while keeping insets stable.
 */
public static void applyCutoutMode(Window window) {
        if (window == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Allow content into the cutout area.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);

            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
        }
    }
}

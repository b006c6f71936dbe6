/*
 * Shows a web page inside a centred, dimmed dialog that the page itself can drive. The constructor
 * sets up the window and registers on the Bus. onCreate finds the views, sizes the window from the
 * display, builds the web container and wires the buttons. The JsBridge inner class lets the page
 * close the dialog, toggle cancelability, show or hide the header, and post an exit event, each
 * step run on the main thread. dismiss tears everything down, unregisters from the Bus, and the
 * dismiss listener then calls the FinishListener.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalin.gamesdk.framework.xbus.Bus;
import com.bradalin.gamesdk.framework.xbus.annotation.BusReceiver;

public class NoticeDialog extends Dialog {

    private String url;
    private Activity activity;

    private RelativeLayout headerLayout;
    private ImageButton backButton;
    private ImageButton closeButton;
    private Button confirmButton;
    private TextView titleView;
    private RelativeLayout contentLayout;
    private WebViewHolder webContainer;
    private FinishListener finishListener;
    private boolean cancelable = true;
    /**
     * Optional override for the web container's callback; it is read once in initWebView, so
     * setWebCallback must run before onCreate, that is before show(), to take effect.
     */
    private WebViewHolder.Callback webCallback;
    private String callbackTag = null;
    /**
     * Bound to the main looper so JsBridge calls, which arrive off the UI thread, can touch views.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Display size in pixels at the last sizing pass; relayoutIfResized compares the current
     * display against it.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Computed window size in pixels; a value of zero or less means no sizing pass has completed
     * yet.
     */
    private int dialogWidth;
    private int dialogHeight;

    public NoticeDialog(Activity activity, String url, boolean cancelable, FinishListener finishListener) {
        super(activity);
        this.url = url;
        this.activity = activity;
        this.cancelable = cancelable;
        this.finishListener = finishListener;
        setupWindow();
        Bus.getDefault().register(this);
    }

    /**
     * Leaves cancelable at its field default of true.
     */
    public NoticeDialog(Activity activity, String url, FinishListener finishListener) {
        super(activity);
        this.url = url;
        this.activity = activity;
        this.finishListener = finishListener;
        setupWindow();
        Bus.getDefault().register(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mainHandler != null){
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (webContainer != null){
            webContainer.destroy();
            webContainer = null;
        }
        Bus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View view = LayoutInflater.from(this.activity).inflate(ResourceUtil.getLayoutId("wd_notice_dialog", this.activity), null);
        setContentView(view);

        RelativeLayout container = view.findViewById(ResourceUtil.getViewId("dialog_container", this.activity));
        // Clips the container's children to its outline, so web content stays inside the
        // container's background shape.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && container != null) {
            container.setClipToOutline(true);
        }

        headerLayout = view.findViewById(ResourceUtil.getViewId("header_rl", this.activity));
        backButton = view.findViewById(ResourceUtil.getViewId("back_btn", this.activity));
        confirmButton = view.findViewById(ResourceUtil.getViewId("btn_confirm", this.activity));
        titleView = view.findViewById(ResourceUtil.getViewId("title_tv", this.activity));
        closeButton = view.findViewById(ResourceUtil.getViewId("close_btn", this.activity));
        contentLayout = view.findViewById(ResourceUtil.getViewId("content_rl", this.activity));

        // Sizes the window once now, then once more after the first layout, in case the display
        // size changed in between. The listener removes itself, so later layouts do not resize.
        updateWindowSize();
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                relayoutIfResized();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // Must follow the contentLayout lookup above, since the web container is added into it.
        initWebView();
        setCanceledOnTouchOutside(false);
        setCancelable(cancelable);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through the page's history first, and closes the dialog only when
                // there is nothing left to go back to.
                if (webContainer != null && webContainer.getWebView() != null && webContainer.getWebView().canGoBack()) {
                    webContainer.getWebView().goBack();
                } else {
                    NoticeDialog.this.dismiss();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticeDialog.this.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticeDialog.this.dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        });
    }

    /**
     * Fits the dialog to the display in dp, then converts the result to pixels. Portrait example:
     * 1080x2340 px at density 3 is 360x780 dp. Width is (int)(360*0.87)=313, capped at min(720,
     * 360-32)=328. Height is (int)(780*0.65)=507, capped at min(600, 780-60)=600. That gives
     * 939x1521 px. Landscape 780x360 dp gives width 608, capped at 684, and height 331, capped at
     * min(420, 328)=328. That gives 1824x984 px.
     */
    private void updateWindowSize() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager wm = window.getWindowManager();

        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int wPx = size.x;
        int hPx = size.y;

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        float density = dm.density;

        screenWidth = wPx;
        screenHeight = hPx;

        int orientation = this.activity.getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Truncating cast, so a display of 1080 px at density 2.75 gives 392 dp.
        final int screenWDp = (int) (wPx / density);
        final int screenHDp = (int) (hPx / density);

        final int marginPortHorizontalDp = 32;
        final int marginPortVerticalDp = 60;
        final int maxPortWidthDp = 720;
        final int maxPortHeightDp = 600;
        final int marginLandHorizontalDp = 96;
        final int marginLandVerticalDp = 32;
        final int maxLandWidthDp = 720;
        final int maxLandHeightDp = 420;

        int maxDialogWPort = Math.min(maxPortWidthDp, screenWDp - marginPortHorizontalDp);
        int maxDialogHPort = Math.min(maxPortHeightDp, screenHDp - marginPortVerticalDp);
        int maxDialogWLand = Math.min(maxLandWidthDp, screenWDp - marginLandHorizontalDp);
        int maxDialogHLand = Math.min(maxLandHeightDp, screenHDp - marginLandVerticalDp);

        // When the display is narrower or shorter than the margin, the cap falls back to the whole
        // display dimension instead of going negative.
        if (maxDialogWPort < 0) {
            maxDialogWPort = screenWDp;
        }
        if (maxDialogHPort < 0) {
            maxDialogHPort = screenHDp;
        }
        if (maxDialogWLand < 0) {
            maxDialogWLand = screenWDp;
        }
        if (maxDialogHLand < 0) {
            maxDialogHLand = screenHDp;
        }

        int desiredWDp;
        int desiredHDp;
        // Orientation comes from the activity's configuration, not from comparing width with
        // height.
        if (isLandscape) {
            desiredWDp = (int) (screenWDp * 0.78f);
            desiredHDp = (int) (screenHDp * 0.92f);
            desiredWDp = clamp(desiredWDp, 0, maxDialogWLand);
            desiredHDp = clamp(desiredHDp, 0, maxDialogHLand);
        } else {
            desiredWDp = (int) (screenWDp * 0.87f);
            desiredHDp = (int) (screenHDp * 0.65f);
            desiredWDp = clamp(desiredWDp, 0, maxDialogWPort);
            desiredHDp = clamp(desiredHDp, 0, maxDialogHPort);
        }

        // Adding 0.5 before the cast rounds to the nearest pixel, for example 313 dp at density
        // 2.75 is 860.75, which becomes 861.
        int wPxFinal = (int) (desiredWDp * density + 0.5f);
        int hPxFinal = (int) (desiredHDp * density + 0.5f);

        dialogWidth = wPxFinal;
        dialogHeight = hPxFinal;

        lp.width = wPxFinal;
        lp.height = hPxFinal;
        lp.gravity = Gravity.CENTER;
        lp.x = 0;
        lp.y = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }
        // Takes effect together with FLAG_DIM_BEHIND, which setupWindow adds.
        lp.dimAmount = 0.5f;

        window.setAttributes(lp);
        window.setLayout(lp.width, lp.height);
    }

    private void initWebView() {
        webContainer = new WebViewHolder(activity);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(webContainer.getContainer(), layoutParams);
        
        webContainer.getWebView().addJavascriptInterface(new JsBridge(), "WDH5");
        
        if (webCallback != null) {
            webContainer.setCallback(webCallback, callbackTag);
        } else {
            webContainer.setCallback(new WebViewHolder.Callback() {
                @Override
                public void onClose() {
                    NoticeDialog.this.dismiss();
                }
            });
        }
        
        webContainer.loadUrl(url);
    }

    /**
     * Runs from the constructor because requestWindowFeature must come before any content is set.
     */
    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clears inherited full-screen, translucent-bar and no-limits flags so the dialog lays out
        // as a normal window. Clearing FLAG_NOT_FOCUSABLE lets it take focus and keyboard input
        // for the page.
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            window.setAttributes(lp);
        }
    }

    public void setWebCallback(WebViewHolder.Callback callback, String tag) {
        this.webCallback = callback;
        this.callbackTag = tag;
    }

    public interface FinishListener {
        void onFinish();
    }

    /**
     * Does nothing until a sizing pass has stored positive sizes, and recomputes only when the
     * display's pixel size differs from the one stored.
     */
    private void relayoutIfResized() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        if (dialogWidth <= 0 || dialogHeight <= 0 || screenWidth <= 0 || screenHeight <= 0) {
            return;
        }
        WindowManager wm = window.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int currentWidth = size.x;
        int currentHeight = size.y;
        if (currentWidth != screenWidth || currentHeight != screenHeight) {
            updateWindowSize();
        }
    }

    /**
     * The lower bound is checked first, so if max is below min the result is min. Here min is 0
     * and max is never negative.
     */
    private static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Delivered on the main thread while the dialog is registered, from construction until
     * dismiss. Activity results are forwarded to the web container so the page can receive them.
     */
    @BusReceiver(mode = Bus.EventMode.Main)
    public void onBusEvent(ActivityResultEvent event) {
        if (webContainer != null) {
            webContainer.onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
        }
    }

    /**
     * Exposed to the page under the name "WDH5". JavaScript interface methods are called on a
     * WebView background thread, so each method only posts its work to mainHandler. The private
     * constructor means only NoticeDialog creates it.
     */
    public class JsBridge {
        private JsBridge() {
        }

        @JavascriptInterface
        public void close() {
            NoticeDialog.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    NoticeDialog.this.dismiss();
                }
            });
        }

        @JavascriptInterface
        public void setCancelable(final boolean cancelable) {
            NoticeDialog.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    NoticeDialog.this.setCancelable(cancelable);
                }
            });
        }

        @JavascriptInterface
        public void showTitle(final String title) {
            NoticeDialog.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    NoticeDialog.this.headerLayout.setVisibility(View.VISIBLE);
                    // With an empty or null title the header is shown but keeps its previous text.
                    if (!TextUtils.isEmpty(title)) {
                        NoticeDialog.this.titleView.setText(title);
                    }
                }
            });
        }

        @JavascriptInterface
        public void hideTitle() {
            NoticeDialog.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    NoticeDialog.this.headerLayout.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void exitGame() {
            NoticeDialog.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Bus.getDefault().post(ExitNotice.createExitEvent());
                }
            });
        }
    }
}

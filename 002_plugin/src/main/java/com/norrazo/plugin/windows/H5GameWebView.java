/*
 * Hosts H5 game pages in an embedded WebView and clips its corners while drawing. Every
 * constructor runs initSetting once. It installs a JavaScript bridge named androidUtils, rewrites
 * the user agent, enables storage and caching, and attaches a chrome client and a page client. The
 * chrome client turns HTML file inputs into gallery, camera, video or document pickers, parking
 * the page's callback and any camera output URI on the SDK007Plugin singleton so they outlive the
 * call. At draw time the size cached by onMeasure is used to render into an offscreen bitmap whose
 * corners are erased according to orientation.
 */
package com.norrazo.plugin.windows;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.norrazo.plugin.api.SDK007Plugin;
import com.norrazo.plugin.core.api.SDK007;
import com.norrazo.plugin.core.lib.utils.AppUtil;
import com.norrazo.plugin.core.lib.utils.Log91;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.easypermissions.PermissionsManager;
import com.norrazo.plugin.easypermissions.v4.content.FileProvider;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;

public class H5GameWebView extends WebView {
    private String baseCDNUrl = null;

    /**
     * Paint in DST_OUT mode used by the four corner methods, so whatever it fills is erased from
     * the offscreen bitmap instead of painted.
     */
    private Paint cornerPaint;
    /**
     * Corner radius in pixels, defaulting to 13 dp from initSetting; setRadius replaces it and the
     * next draw uses the new value.
     */
    private float vRadius;
    private Paint bitmapPaint;
    /**
     * Scroll offsets captured at the start of each draw; the corner methods add them to place
     * their paths over the visible part of the content.
     */
    private int x;
    private int y;
    /**
     * Measured size cached by onMeasure; draw and the corner paths rely on it, so it must be set
     * before the first draw.
     */
    private int vWidth;
    private int vHeight;


    private OnRequireToReloadUrlListener mOnRequireToReloadUrlListener; //需要重新刷新原有url的回调
    private OnH5FinishListener onH5FinishListener;  //H5加载完成回调

    public H5GameWebView(Context context) {
        this(context, null);
    }

    public H5GameWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so initSetting runs exactly once per instance.
     */
    public H5GameWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSetting();
    }

    /**
     * Takes pixels, not dp; nothing here forces a redraw, so the new radius shows on the next draw
     * pass.
     */
    public void setRadius(float vRadius) {
        this.vRadius = vRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        vWidth = getMeasuredWidth();
        vHeight = getMeasuredHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw lays content out shifted by the scroll offset, so the visible window sits
        // from (x, y) to (x + vWidth, y + vHeight) in drawing coordinates.
        x = getScrollX();
        y = getScrollY();
        // The bitmap is made large enough to hold that shifted window; for example scrollY 300 on
        // a 1080 by 1920 view gives a 1080 by 2220 bitmap whose bottom 1920 rows are what the user
        // sees. A fresh bitmap is allocated and recycled on every frame.
        Bitmap bitmap = Bitmap.createBitmap(x + vWidth, y + vHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        super.draw(c);

        Configuration configuration = getResources().getConfiguration();
        int orientation = configuration.orientation;

        // Landscape clips only the right-hand corners and portrait only the top corners; any other
        // orientation value, such as undefined, clips all four.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            drawRightUp(c);
            drawRightDown(c);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            drawLeftUp(c);
            drawRightUp(c);
        } else {
            drawLeftUp(c);
            drawRightUp(c);
            drawLeftDown(c);
            drawRightDown(c);
        }

        // Drawing at 0,0 keeps the bitmap in the same coordinate space the content was drawn in.
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        bitmap.recycle();
    }

    /**
     * 绘制左上角
     */
    private void drawLeftUp(Canvas canvas) {
        // Each corner path outlines the sliver between the square corner and a quarter arc of
        // radius vRadius; filled with cornerPaint, that sliver is cut out of the bitmap. arcTo
        // first adds a straight line from the last point to the arc's start.
        Path path = new Path();
        path.moveTo(x, vRadius);
        path.lineTo(x, y);
        path.lineTo(vRadius, y);
        // 移动到左上角的点
        RectF rectF = new RectF(x, y, x + vRadius * 2, y + vRadius * 2);
        // 绘制圆弧
        path.arcTo(rectF, -90f, -90f);
        // Starting at -90 degrees, the negative sweep turns counterclockwise to the left side of
        // the circle; close then joins the arc's end back to the first point.
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    /**
     * 绘制左下角
     */
    private void drawLeftDown(Canvas canvas) {
        Path path = new Path();
        path.moveTo(x, y + vHeight - vRadius);
        path.lineTo(x, y + vHeight);
        path.lineTo(x + vRadius, y + vHeight);
        // 移动到左下角的点
        RectF rectF = new RectF(x, y + vHeight - vRadius * 2, x + vRadius * 2, y + vHeight);
        // The arc starts at 90 degrees, the bottom of its 2r square, and sweeps clockwise to 180
        // degrees, ending on the left edge where the path began.
        path.arcTo(rectF, 90f, 90f);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    /**
     * 绘制右下角
     */
    private void drawRightDown(Canvas canvas) {
        Path path = new Path();
        path.moveTo(x + vWidth - vRadius, y + vHeight);
        path.lineTo(x + vWidth, y + vHeight);
        path.lineTo(x + vWidth, y + vHeight - vRadius);
        // 移动到右下角
        RectF rectF = new RectF(x + vWidth - vRadius * 2, y + vHeight - vRadius * 2, x + vWidth, y + vHeight);
        // Sweeps from 0 degrees on the right edge clockwise to 90 degrees at the bottom, meeting
        // the path's starting point.
        path.arcTo(rectF, 0f, 90f);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    /**
     * 绘制右上角
     */
    private void drawRightUp(Canvas canvas) {
        // The path starts on the right edge vRadius below the top, runs up to the corner and left
        // along the top, then arcs from -90 degrees clockwise 90 degrees back to the right edge.
        // With vRadius 39 the erased piece fits inside the 39 by 39 square at the top-right of the
        // visible window.
        Path path = new Path();
        path.moveTo(x + vWidth, y + vRadius);
        path.lineTo(x + vWidth, y);
        path.lineTo(x + vWidth - vRadius, y);
        // 移动到右上角的位置
        RectF rectF = new RectF(x + vWidth - vRadius * 2, y, x + vWidth, y + vRadius * 2);
        path.arcTo(rectF, -90f, 90f);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    /**
     * 初始化设置
     */
    private void initSetting() {
        // 设置画圆角的画笔
        cornerPaint = new Paint();
        // The colour only needs to be opaque: under DST_OUT the destination keeps its alpha scaled
        // by one minus the source alpha, so opaque pixels clear it fully.
        cornerPaint.setColor(Color.WHITE);
        // 抗锯齿
        cornerPaint.setAntiAlias(true);
        // DST_OUT：擦除角落路径覆盖的区域，形成圆角
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // 设置画原图的画笔
        bitmapPaint = new Paint();
        // A null xfermode means normal source-over, so the finished bitmap is composited onto the
        // real canvas without the erasing mode.
        bitmapPaint.setXfermode(null);
        // 13 dp converted to pixels; on a density 3 screen this is 39.
        vRadius = getContext().getResources().getDisplayMetrics().density * 13;
        Log91.e("vRadius == " + vRadius);

        H5GameJsInterface jsInterface = new H5GameJsInterface();
        jsInterface.setWebView(this);

        // Exposes jsInterface to page scripts under the global name androidUtils; it is given this
        // view so calls from the page can act on it.
        this.addJavascriptInterface(jsInterface, "androidUtils");
        WebSettings webSettings = this.getSettings();
        if (webSettings != null) {
            String userAgentString = webSettings.getUserAgentString();
            if (!TextUtils.isEmpty(userAgentString)) {
                // String.replace swaps every occurrence, so each Android token in the user agent
                // becomes SIMandroidWebView.
                webSettings.setUserAgentString(userAgentString.replace("Android", "SIMandroidWebView"));
            }

            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setAppCacheEnabled(true);
            CookieManager.getInstance().setAcceptCookie(true);

            //启用js
            webSettings.setJavaScriptEnabled(true);

            //允许访问file:文件
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);

            //支持通过JS打开新窗口
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            // 设置dom storage
            webSettings.setDomStorageEnabled(true);

            // 设置application caches
            String appCacheDir = getContext().getFilesDir().getAbsolutePath() + "/cache/";
            // App cache files live in a cache folder under the app's internal files directory.
            webSettings.setAppCachePath(appCacheDir);
            webSettings.setAppCacheMaxSize(1024 * 1024 * 100);//100M缓存大小

            webSettings.setAppCacheEnabled(true);

            // LOAD_DEFAULT uses cached responses while they are valid and the network otherwise.
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

            //设置数据库用
            String databasePath = getContext().getFilesDir().getAbsolutePath() + "/db/";
            webSettings.setDatabasePath(databasePath);//设置数据库路径

            //开启database storage API功能
            webSettings.setDatabaseEnabled(true);
        }

        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {

                // Only the first accept type is examined, and it must match exactly. An input
                // accepting image/png or listing another type first falls through to the final
                // branch.
                if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0 && fileChooserParams.getAcceptTypes()[0].equals("image/*")) {
                    // The callback is parked on the plugin singleton because the answer arrives
                    // later, after the picker activity returns, outside this method.
                    SDK007Plugin.getInstance().valueCallback = valueCallback;
                    String[] items = new String[]{"相册", "拍照"};
                    new AlertDialog.Builder(webView.getContext())
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the index into items: 0 for the album entry, 1 for
                                    // the camera entry.
                                    switch (which) {
                                        case 0:
                                            Intent intentGallery = new Intent(Intent.ACTION_PICK);
                                            intentGallery.setType("image/*");
                                            // This branch leaves the stored callback unanswered;
                                            // the chosen image comes back through the activity's
                                            // result for request code 77100.
                                            SDK007.getInstance().getActivity().startActivityForResult(intentGallery, 77100);
                                            break;
                                        case 1:
                                            if (PermissionsManager.checkSelfPermission(SDK007.getInstance().getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                // 检测是否有可处理拍照的应用
                                                if (intent.resolveActivity(SDK007.getInstance().getActivity().getPackageManager()) != null) {
                                                    // The photo is written as a timestamp-named jpg in
                                                    // the app cache directory and exposed through the
                                                    // FileProvider authority built from the package name
                                                    // plus .norrazoFileProvider.
                                                    String filepath = SDK007.getInstance().getContext().getCacheDir().getPath();//路径为软件缓存路径
                                                    File dirFile = new File(filepath);
                                                    if (!dirFile.exists()) {
                                                        dirFile.mkdirs();
                                                    }

                                                    Uri cameraUri = FileProvider.getUriForFile(
                                                            SDK007.getInstance().getContext(), SDK007.getInstance().getActivity().getPackageName() + ".norrazoFileProvider",
                                                            new File(filepath, System.currentTimeMillis() + ".jpg"));
                                                    if(cameraUri != null) {
                                                        // Stored so the file can be found once the camera
                                                        // returns under request code 77200; the grant flags
                                                        // let the camera app write through the content URI.
                                                        SDK007Plugin.getInstance().cameraImageUri = cameraUri;
                                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                                                        SDK007.getInstance().getActivity().startActivityForResult(intent, 77200);
                                                    } else {
                                                        SDK007Plugin.getInstance().valueCallback.onReceiveValue(null);
                                                    }
                                                } else {
                                                    SDK007Plugin.getInstance().valueCallback.onReceiveValue(null);
                                                }

                                            } else {
                                                PermissionsManager.requestCamera(SDK007.getInstance().getActivity());
                                                // Permission is only requested here; the callback is
                                                // answered with null at once, so the user must pick
                                                // again after granting.
                                                SDK007Plugin.getInstance().valueCallback.onReceiveValue(null);
                                            }

                                            break;
                                    }
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Dismissing the dialog without a choice answers null so the
                                    // page is not left waiting on the pick.
                                    SDK007Plugin.getInstance().valueCallback.onReceiveValue(null);
                                }
                            })
                            .setCancelable(true)
                            .show();
                } else if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0 && fileChooserParams.getAcceptTypes()[0].equals("video/*")) {
                    // 录像
                    SDK007Plugin.getInstance().valueCallback = valueCallback;
                    // Both audio and camera permission are needed. If either is missing, only the
                    // audio request is made and the pick is answered with null.
                    if (PermissionsManager.checkSelfPermission(SDK007.getInstance().getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                            && PermissionsManager.checkSelfPermission(SDK007.getInstance().getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            ) {
                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        // 检测是否有可处理录像的应用
                        if (intent.resolveActivity(SDK007.getInstance().getActivity().getPackageManager()) != null) {
                            SDK007.getInstance().getActivity().startActivityForResult(intent, 77300);
                        } else {
                            SDK007Plugin.getInstance().valueCallback.onReceiveValue(null);
                        }
                    } else {
                        PermissionsManager.requestRECORD_AUDIO(SDK007.getInstance().getActivity());
                        SDK007Plugin.getInstance().valueCallback.onReceiveValue(null);
                    }
                } else if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0 && fileChooserParams.getAcceptTypes()[0].equals("*/*")) {
                    // 浏览文件
                    SDK007Plugin.getInstance().valueCallback = valueCallback;
                    // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE limits results to files that can
                    // be opened as streams; the choice returns under request code 77400.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    // 检测是否有可处理打开文件的应用
                    if (intent.resolveActivity(SDK007.getInstance().getActivity().getPackageManager()) != null) {
                        SDK007.getInstance().getActivity().startActivityForResult(intent, 77400);
                    } else {
                        SDK007Plugin.getInstance().valueCallback.onReceiveValue(null);
                    }
                } else {
                    // Any other accept type, or none, is refused at once with null.
                    SDK007Plugin.getInstance().valueCallback = valueCallback;
                    SDK007Plugin.getInstance().valueCallback.onReceiveValue(null);
                }

                // Returning true tells the WebView this client owns the callback, so every branch
                // above must answer it now or leave it stored for later.
                return true;
            }
        });

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setScrollContainer(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        this.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Chat links of this scheme go to an installed external app in a new task; without
                // that app a toast is shown. Either way the WebView does not load the link.
                if (url.startsWith("mqqwpa://im/chat")) {
                    if (AppUtil.isInstallQQ(view.getContext())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.getContext().startActivity(intent);
                    } else {
                        ToastUtil.makeText(view.getContext(), "您的手机未安装手机QQ");
                    }

                    return true;
                } else if (url.startsWith("tel://")) {
                    // tel://号码 格式，拨打电话
                    String phone = url.replaceAll("tel://", "");
                    AppUtil.toCallPhone(view.getContext(), phone);
                    return true;
                }

                // All other URLs are loaded into this same view rather than handed to the system,
                // and returning true marks the navigation as handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                // onPageFinished can fire more than once per load; the progress check limits the
                // listener to calls made once loading reports 100 percent.
                if (webView.getProgress() == 100) {
                    if (onH5FinishListener != null) {
                        onH5FinishListener.onFinish();
                    }
                }
            }
        });

        // 可调试的应用开启 webview 远程调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ApplicationInfo applicationInfo = this.getContext().getApplicationInfo();
            // Remote debugging is turned on only when the app is built debuggable.
            if (0 != (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 1：不允许 https 页面加载 http 内容
            webSettings.setMixedContentMode(1);
        }
    }

    private void loadEmptyUrl(WebView webView) {
        if (webView != null) {
            // A null view is ignored.
            webView.loadUrl("about:blank");
        }
    }

    private void reloadUrlNecessary(WebView webView) {
        if (mOnRequireToReloadUrlListener != null) {
            // Without a registered listener the reload request is dropped.
            mOnRequireToReloadUrlListener.handleReload(webView);
        }
    }

    // 需要重新加载原有url时的回调
    public interface OnRequireToReloadUrlListener {
        /**
         * Receives the view whose original URL should be loaded again.
         */
        void handleReload(WebView webView);
    }

    /**
     * Only one listener is kept; setting another replaces it, and null clears it.
     */
    public void setOnRequireToReloadUrlListener(OnRequireToReloadUrlListener listener) {
        mOnRequireToReloadUrlListener = listener;
    }

    // H5加载完成回调
    public interface OnH5FinishListener {
        /**
         * Called from onPageFinished once progress reaches 100.
         */
        void onFinish();
    }

    /**
     * Only one listener is kept; setting another replaces it, and null stops the callback.
     */
    public void setOnH5FinishListener(OnH5FinishListener listener) {
        onH5FinishListener = listener;
    }

}

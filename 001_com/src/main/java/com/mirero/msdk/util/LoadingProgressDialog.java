/*
 * Shows a single process-wide loading dialog that cannot be cancelled by the user. It contains a
 * spinning twelve-petal ring above a line of text whose characters bob in a sine wave. Callers use
 * getInstance, then showProgressDialog, and later disProgressDialog. Each show first dismisses any
 * earlier dialog, so the dialog field holds at most one. The Activity is held only through a weak
 * reference, and showProgressView builds nothing unless that Activity is still alive and not
 * finishing. Both views start animating only after dialog.show and stop themselves when detached
 * from the window.
 */
package com.mirero.msdk.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 加载框控制类
 */
public class LoadingProgressDialog {

    /**
     * Written by every show call that receives an Activity. A call with a non-Activity context
     * keeps the previously stored Activity, and that Activity is then used to build the dialog.
     */
    private volatile WeakReference activityRef;

    //使用弱引用持有 Activity
    private Activity getActiveActivity() {
        // Returns null when nothing was stored, or the Activity was collected, is finishing, or is
        // destroyed (checked on API 17 and up, where isDestroyed exists). Callers treat null as a
        // signal not to touch the UI.
        if (activityRef == null) return null;
        Activity a = (Activity) activityRef.get();
        if (a == null || a.isFinishing()) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && a.isDestroyed()) return null;
        return a;
    }

    private static volatile LoadingProgressDialog instance;

    /**
     * Double-checked locking; the volatile field lets other threads see a fully constructed
     * instance.
     */
    public static LoadingProgressDialog getInstance() {
        if (null == instance) {
            synchronized (LoadingProgressDialog.class) {
                if (null == instance) {
                    instance = new LoadingProgressDialog();
                }
            }
        }
        return instance;
    }

    private Dialog dialog = null;

    /**
     * 显示加载框
     */
    public void showProgressDialog(Context context, String msg) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity != null) {
            activityRef = new WeakReference(activity);
        }
        disProgressDialog();
        // A null or empty message only dismisses the current dialog and shows nothing, unlike the
        // one-argument overload, which always shows a default hint.
        if (TextUtils.isEmpty(msg)) return;
        showProgressView(context, msg);
    }

    /**
     * 显示加载框
     */
    public void showProgressDialog(Context context) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity != null) {
            activityRef = new WeakReference(activity);
        }
        disProgressDialog();
        showProgressView(context, "页面加载中，请稍后······");
    }

    private void showProgressView(Context context, String progressHint) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        try {
            if (activity != null) {
                activityRef = new WeakReference(activity);
            }
            // If the context was not an Activity and no live Activity was stored earlier, this
            // returns without showing anything and without an error.
            Activity act = getActiveActivity();
            if (act == null) return;

            final Activity a = act;
            final float dp = a.getResources().getDisplayMetrics().density;
            // The content's minimum square is 180dp; for example, at density 2.75 this is
            // Math.round(495.0) = 495 px.
            final int dialogSizePx = Math.round(180 * dp);

            // 外层 FrameLayout 实现窗口级居中
            FrameLayout root = new FrameLayout(a);
            FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rootLp.gravity = Gravity.CENTER;
            root.setLayoutParams(rootLp);

            // 居中内容容器（半透明背景圆角容器可按需加背景；当前为轻量容器不加背景）
            FrameLayout content = new FrameLayout(a);
            FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLp.gravity = Gravity.CENTER;
            content.setLayoutParams(contentLp);
            content.setMinimumWidth(dialogSizePx);
            content.setMinimumHeight(dialogSizePx);

            // 垂直排列：转圈在上，文字在下
            LinearLayout vertical = new LinearLayout(a);
            vertical.setOrientation(LinearLayout.VERTICAL);
            vertical.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            vlp.gravity = Gravity.CENTER;
            vertical.setLayoutParams(vlp);

            // 花朵转圈
            final int ringSizePx = Math.round(64 * dp);
            ChrysanthemumLoadingView ring = new ChrysanthemumLoadingView(a);
            // Switches the ring from its white default to the grey 0xFF777777 that is also used
            // for the text.
            ring.resetColor();
            LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(ringSizePx, ringSizePx);
            rlp.gravity = Gravity.CENTER_HORIZONTAL;
            ring.setLayoutParams(rlp);
            vertical.addView(ring);

            // 文案水波动画 TextView
            LoadingTipTextView tv = new LoadingTipTextView(a);
            // setTipText runs before setTextSize, so the character widths are first measured with
            // the paint's default size. The setTextSize override then measures them again at 12sp.
            tv.setTipText(TextUtils.isEmpty(progressHint) ? "请稍候···" : progressHint);
            tv.setTextColor(0xFF777777);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setEllipsize(android.text.TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tlp.topMargin = Math.round(6 * dp);
            tlp.gravity = Gravity.CENTER_HORIZONTAL;
            tv.setLayoutParams(tlp);
            vertical.addView(tv);

            content.addView(vertical);
            root.addView(content);

            dialog = new Dialog(a);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Neither the back key nor an outside touch closes the dialog; only disProgressDialog
            // does.
            dialog.setCancelable(false);
            //点击外部不消失
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Clears the fullscreen, translucent-status, no-limits, not-focusable and
                // dim-behind flags, leaving a focusable, undimmed, wrap-content window centered in
                // the display.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = Gravity.CENTER;
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    lp.layoutInDisplayCutoutMode =
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                }
                window.setAttributes(lp);
            }
            // The animations start after show, once the views are attached to the dialog window.
            // Each view cancels its own animation when detached, so dismissing needs no explicit
            // stop.
            dialog.show();
            // 对话框显示后启动动画
            ring.startAnimation();
            tv.startWave();
        } catch (Exception e) {
            WDLogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * 花朵旋转动画
     * 绘制 12 片花瓣围绕中心旋转。
     */
    public static class ChrysanthemumLoadingView extends android.view.View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();

        private float petalRotation = 0f;
        private ObjectAnimator rotateAnimator;

        /**
         * Read on every onDraw, so resetColor takes effect on the next frame even though init set
         * the paint only to the initial white.
         */
        private int color = 0xFFFFFFFF;

        /**
         * 重置颜色为默认值
         */
        public final void resetColor() {
            this.color = 0xFF777777;
            invalidate();
        }

        public ChrysanthemumLoadingView(Context context) {
            super(context);
            init();
        }

        public ChrysanthemumLoadingView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private void init() {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
        }

        public final void startAnimation() {
            // Calling this again while the animator runs does nothing, so no second animator
            // competes for the same property.
            if (rotateAnimator != null && rotateAnimator.isRunning()) return;
            // The property name must match setPetalRotation, which ObjectAnimator finds by
            // reflection; renaming either one stops the spin. One full turn takes 1200 ms and
            // repeats until cancelled.
            rotateAnimator = ObjectAnimator.ofFloat(this, "petalRotation", 0f, 360f);
            rotateAnimator.setDuration(1200);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.start();
        }

        // 供 ObjectAnimator 按属性名 petalRotation 调用
        public void setPetalRotation(float rotation) {
            this.petalRotation = rotation;
            invalidate();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (rotateAnimator != null) {
                // Cancelled and cleared on detach so the infinite animator stops invalidating
                // after the dialog closes. A later startAnimation creates a new one.
                rotateAnimator.cancel();
                rotateAnimator = null;
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int wm = MeasureSpec.getMode(widthMeasureSpec);
            int hm = MeasureSpec.getMode(heightMeasureSpec);
            int ws = MeasureSpec.getSize(widthMeasureSpec);
            int hs = MeasureSpec.getSize(heightMeasureSpec);

            int w;
            int h;
            // Exact sizes from the parent are used as given. Otherwise the default is 64dp, raised
            // to any suggested minimum and capped under AT_MOST. For example, at density 2 with
            // AT_MOST 100 px, w = min(100, 128) = 100.
            if (wm == MeasureSpec.EXACTLY && hm == MeasureSpec.EXACTLY) {
                setMeasuredDimension(ws, hs);
                return;
            }

            // 默认尺寸
            final float dp = getResources() == null ? 2f : getResources().getDisplayMetrics().density;
            int defaultSize = Math.round(64 * dp);
            int minW = getSuggestedMinimumWidth();
            int minH = getSuggestedMinimumHeight();
            defaultSize = Math.max(defaultSize, Math.max(minW, minH));

            if (wm == MeasureSpec.EXACTLY) {
                w = ws;
            } else if (wm == MeasureSpec.AT_MOST) {
                w = Math.min(ws, defaultSize);
            } else {
                w = defaultSize;
            }
            if (hm == MeasureSpec.EXACTLY) {
                h = hs;
            } else if (hm == MeasureSpec.AT_MOST) {
                h = Math.min(hs, defaultSize);
            } else {
                h = defaultSize;
            }
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = getWidth();
            int height = getHeight();
            if (width == 0 || height == 0) return;

            // 根据 dp 统一像素
            final float dp = getResources().getDisplayMetrics().density;

            // 中心与半径
            float cx = width / 2f;
            float cy = height / 2f;
            // outerR is 90% of half the shorter side. For the 64dp ring at density 2 (128 px),
            // maxR = 64 and outerR = 57.6, so each petal's top is at cy - 57.6 + 6 = cy - 51.6 and
            // it extends 20 px toward the center.
            float maxR = Math.min(width, height) / 2f;
            float outerR = maxR * 0.90f; // 花瓣最长半径（细长）

            // 花瓣“细长”尺寸
            float petalWidth = 6f * dp;   // 更细
            float petalLength = 10f * dp; // 更长

            // 颜色分层，按花瓣序号透明度递减
            int baseA = 255;
            int baseR = Color.red(color);
            int baseG = Color.green(color);
            int baseB = Color.blue(color);

            // 整体按 petalRotation 旋转，形成“转圈”的观感
            int petals = 12;
            canvas.save();
            // The whole ring is rotated by the animated angle first. Each petal is then rotated by
            // its own 30-degree slot inside a nested save/restore, so transforms never accumulate
            // across petals or frames.
            canvas.rotate(petalRotation, cx, cy);
            for (int i = 0; i < petals; i++) {
                float angle = i * (360f / petals);
                canvas.save();
                // 绕中心旋转坐标系，在其内绘制一个“花瓣”
                canvas.rotate(angle, cx, cy);
                // 按序号递减透明度，做出花朵层次
                int a = Math.max(30, baseA - i * baseA / petals);
                int petalColor = Color.argb(a, baseR, baseG, baseB);
                paint.setColor(petalColor);

                // 花瓣用圆角矩形模拟（长边沿半径方向），顶端距外圈 3dp
                float length = petalLength;
                float halfWidth = petalWidth / 2f;
                float top = cy - outerR + 3f * dp;
                float left = cx - halfWidth;
                float right = cx + halfWidth;
                float bottom = top + length;
                oval.set(left, top, right, bottom);
                // Corner radii of halfWidth by length/2 (3dp by 5dp) round the 6dp by 10dp
                // rectangle into a capsule-like petal.
                canvas.drawRoundRect(oval, halfWidth, length / 2f, paint);

                canvas.restore();
            }
            canvas.restore();
        }
    }

    /**
     * 水波文案：按字符做正弦偏移，形成水波浪滚动。
     */
    public static class LoadingTipTextView extends TextView {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * The tip text is kept here rather than in TextView's own text. onDraw paints it one
         * character at a time and falls back to super.onDraw only when it is empty.
         */
        private String text = "";
        /**
         * charWidths[i] is the width of chars[i] under the current paint. measureChars rebuilds
         * both arrays together, and both must stay the same length as text.
         */
        private float[] charWidths;
        /**
         * Main-looper handler that runs waveRunnable; removeCallbacks on detach is what stops it.
         */
        final Handler handler = new Handler(Looper.getMainLooper());
        long startTime = 0L;
        /**
         * Added to the sine argument in onDraw as a shift in radians; startWave resets it to 0.
         */
        float phase = 0f;
        private float waveAmplitude = 0f;
        boolean animating = false;
        private final Runnable waveRunnable = new MarqueeRunnable(this);
        private char[] chars;

        public LoadingTipTextView(Context context) {
            super(context);
            init();
        }

        public LoadingTipTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private void init() {
            paint.setAntiAlias(true);
        }

        public final void setTipText(String s) {
            this.text = s == null ? "" : s;
            measureChars();
            requestLayout();
            invalidate();
        }

        private void measureChars() {
            int n = text.length();
            chars = n == 0 ? new char[0] : text.toCharArray();
            charWidths = new float[n];
            for (int i = 0; i < n; i++) {
                charWidths[i] = paint.measureText(text, i, i + 1);
            }
        }

        public final void startWave() {
            // Guarded by animating, so repeated calls post the runnable only once.
            // onDetachedFromWindow clears the flag again.
            if (animating) return;
            animating = true;
            startTime = 0L;
            phase = 0f;
            // 幅度设置为 2dp
            float dp = getResources().getDisplayMetrics().density;
            waveAmplitude = 2f * dp;
            handler.post(waveRunnable);
        }

        @Override
        public void setTextSize(int unit, float size) {
            super.setTextSize(unit, size);
            // The private paint does the drawing, so it copies TextView's resolved pixel size and
            // color and re-measures the characters. Without this, widths would reflect the
            // previous size.
            paint.setTextSize(getTextSize());
            paint.setColor(getCurrentTextColor());
            measureChars();
        }

        @Override
        public void setTextColor(int color) {
            super.setTextColor(color);
            // Only the color changes here, so the character widths need no re-measuring.
            paint.setColor(getCurrentTextColor());
            paint.setTextSize(getTextSize());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // 确保 paint 使用当前 TextView 的字号
            if (waveAmplitude == 0f && getResources() != null) {
                float dp = getResources().getDisplayMetrics().density;
                waveAmplitude = 2f * dp;
            }
            if (paint.getTextSize() == 0f) {
                paint.setTextSize(getTextSize());
                paint.setColor(getCurrentTextColor());
            }
            int n = text.length();
            if (charWidths == null || charWidths.length != n) measureChars();
            float textWidth = 0f;
            for (int i = 0; i < n; i++) textWidth += charWidths[i];
            // Empty text still reserves the width of one space, so the view does not collapse to
            // zero width.
            if (n == 0) textWidth = paint.measureText(" ");

            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            float textHeight = fm.descent - fm.ascent;
            float dp = getResources().getDisplayMetrics().density;
            float padding = 4f * dp;
            // The height leaves room for the wave above and below. For example, at density 2 with
            // ascent -28 and descent 7, a textHeight of 35 plus 2 x 4 for the amplitude plus 8 of
            // padding gives 51 px.
            float desiredH = textHeight + waveAmplitude * 2f + padding;

            int wm = MeasureSpec.getMode(widthMeasureSpec);
            int hm = MeasureSpec.getMode(heightMeasureSpec);
            int ws = MeasureSpec.getSize(widthMeasureSpec);
            int hs = MeasureSpec.getSize(heightMeasureSpec);

            int w;
            int h;
            // The width is the summed character widths plus twice the amplitude; under AT_MOST it
            // is capped at the parent's limit.
            int extraWidth = (int) (waveAmplitude * 2f);
            if (wm == MeasureSpec.EXACTLY) {
                w = ws;
            } else if (wm == MeasureSpec.AT_MOST) {
                w = (int) Math.min(ws, textWidth + extraWidth);
            } else {
                w = (int) textWidth + extraWidth;
            }
            if (hm == MeasureSpec.EXACTLY) {
                h = hs;
            } else if (hm == MeasureSpec.AT_MOST) {
                h = (int) Math.min(hs, desiredH);
            } else {
                h = (int) desiredH;
            }
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int n = text.length();
            if (n == 0) {
                super.onDraw(canvas);
                return;
            }
            // 确保 charWidths 可用
            if (charWidths == null || charWidths.length != n) {
                paint.setTextSize(getTextSize());
                paint.setColor(getCurrentTextColor());
                measureChars();
            }
            if (waveAmplitude == 0f) {
                float dp = getResources().getDisplayMetrics().density;
                waveAmplitude = 2f * dp;
            }
            // 计算总宽用于居中
            float total = 0f;
            for (int i = 0; i < n; i++) total += charWidths[i];
            // Characters are centered horizontally using their summed widths. The baseline is
            // placed so the text's vertical center sits at the middle of the view.
            float startX = (getWidth() - total) / 2f;
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;

            float t = phase; // 波形相位
            float x = startX;
            char[] array = chars;
            for (int i = 0; i < n; i++) {
                // Each character is offset by sin(2*pi*i/3.5 + phase) * amplitude, so the wave
                // repeats every 3.5 characters. For example, with phase 0, i=0 stays on the
                // baseline and i=1 rises by about 0.97 times the amplitude. Subtracting dy moves
                // positive values upward.
                float dy = (float) Math.sin(i / 3.5f * 2f * (float) Math.PI + t) * waveAmplitude;
                canvas.drawText(array, i, 1, x, baseline - dy, paint);
                x += charWidths[i];
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // 停止动画并取消队列中的回调
            animating = false;
            // Removing queued callbacks keeps the runnable from firing after detach. Because
            // animating is now false, a later startWave can post it again.
            handler.removeCallbacks(waveRunnable);
        }
    }

    /**
     * Dismisses a showing dialog, also while its Activity is finishing. Every path, including
     * caught exceptions, ends with dialog set to null.
     */
    public void disProgressDialog() {
        try {
            Activity act = getActiveActivity();
            // Returns early only when there is no live Activity and nothing is showing. A dialog
            // that is still showing is dismissed even after its Activity is gone.
            if (act == null && (dialog == null || !dialog.isShowing())) {
                dialog = null;
                return;
            }
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            dialog = null;
        } catch (Exception e) {
            dialog = null;
        } finally {
            dialog = null;
        }
    }
}

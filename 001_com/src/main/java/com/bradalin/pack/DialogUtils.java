/*
 * Sizes and centres a dialog window from the screen's size in dp and its orientation. Width is a
 * share of the screen width, clamped to 260–320 dp. Height is a share of the screen height, capped
 * both at 340 dp and at the screen height minus a margin. If the content view already has a child,
 * that child is measured at the chosen width. A child taller than the cap is moved into a
 * ScrollView, and the window height shrinks to the child's height when that is smaller. All values
 * end up in the window's LayoutParams, which are written back at the end.
 */
package com.bradalin.pack;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public class DialogUtils {

    public static void fitDialogToScreen(Dialog dialog, Context context) {
        if (dialog == null || context == null) return;
        Window window = dialog.getWindow();
        if (window == null) return;

        WindowManager.LayoutParams params = window.getAttributes();

        int orientation = context.getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) return;

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;

        // Pixels are divided by density and truncated to whole dp; for example, 1080 px at density
        // 2.75 gives 392 dp.
        int screenWidthDp = (int) (metrics.widthPixels / density);
        int screenHeightDp = (int) (metrics.heightPixels / density);

        // 宽度：根据方向设置比例
        int widthRatio = isLandscape ? (int) (screenWidthDp * 0.44f) : (int) (screenWidthDp * 0.78f);

        // 设置宽度上下限
        int maxWidth = 320;
        int minWidth = 260;
        // Example: in portrait, 392 dp * 0.78 = 305 dp, which is within limits; in landscape, 800
        // dp * 0.44 = 352 dp, which is cut to 320.
        if (widthRatio > maxWidth) widthRatio = maxWidth;
        if (widthRatio < minWidth) widthRatio = minWidth;

        // 高度：根据方向设置比例
        int heightRatio;
        if (isLandscape) {
            heightRatio = (int) (screenHeightDp * 0.85f);
        } else {
            heightRatio = (int) (screenHeightDp * 0.55f);
        }

        // 限制高度上下限，上限为负时改用屏幕高度
        int maxHeight = 340; // 最高340dp
        int bottomMargin = 32; // 横屏时从屏幕高度中减去的dp
        if (isLandscape) {
            // Landscape example: a screen 392 dp tall gives 333 dp from 0.85, and the limit is
            // min(340, 360) = 340, so 333 stays. The limit goes below zero only for screens under
            // 32 dp tall; the full screen height is then the cap.
            int limit = Math.min(maxHeight, screenHeightDp - bottomMargin);
            heightRatio = clamp(heightRatio, 0, limit < 0 ? screenHeightDp : limit);
        } else {
            // Portrait uses a 48 dp margin instead: a screen 800 dp tall gives 440 from 0.55,
            // which is capped to min(340, 752) = 340.
            int limit = Math.min(maxHeight, screenHeightDp - 48);
            heightRatio = clamp(heightRatio, 0, limit < 0 ? screenHeightDp : limit);
        }

        // 转换到像素
        int widthPx = (int) (widthRatio * density + 0.5f);
        // Adding 0.5 before the cast rounds to the nearest pixel; for example, 305 dp at density
        // 2.75 is 838.75, plus 0.5 gives 839.
        int heightPx = (int) (heightRatio * density + 0.5f);

        // 若高度内容超过设置的最大可滚动区，适当让内容尺寸测量后包裹一个ScrollView
        // 通过查找对话框的根容器，测量第一个子View以决定是否需要滚动区域
        ViewGroup contentContainer = window.findViewById(android.R.id.content);
        if (contentContainer != null && contentContainer.getChildCount() > 0) {
            View first = contentContainer.getChildAt(0);
            // 尝试测量建议内容高度
            int measuredHeight = 0;
            // The child is measured at exactly the window width, with the height cap as an AT_MOST
            // bound, so its measured height is the height it reports at that width.
            first.measure(
                    View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(heightPx, View.MeasureSpec.AT_MOST)
            );
            measuredHeight = first.getMeasuredHeight();
            // Worked out before any wrapping: the window takes the child's own height when it is
            // under the cap, and the cap otherwise.
            int fittedHeight = Math.min(measuredHeight, heightPx);

            // 如果建议高度超过面板可用高度，则将 first 放入 ScrollView
            if (measuredHeight > heightPx && !(first instanceof ScrollView)) {
                // 创建 ScrollView 容器
                contentContainer.removeView(first);
                ScrollView sv = new ScrollView(context);
                sv.setFillViewport(false);
                sv.setVerticalScrollBarEnabled(false); // 关闭滚动条
                // 给滚动容器添加少量上下内边距
                int pad = DensityUtil.dp2px(context, 6.0f);
                sv.setPadding(0, pad, 0, pad);
                sv.setClipToPadding(false);
                // The child was detached from the content container first because a View can have
                // only one parent. It fills the scroll view's width and keeps its own height, so
                // the overflow can scroll.
                sv.addView(first, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // 使滚动容器占满内容区域
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                );
                lp.gravity = Gravity.CENTER;
                contentContainer.addView(sv, lp);
            }
            // 窗口高度不超过内容测量高度
            heightPx = fittedHeight;
        }

        // heightPx is the fitted height when a content child was measured; otherwise it is the
        // clamped cap.
        params.width = widthPx;
        params.height = heightPx;
        params.gravity = Gravity.CENTER;
        params.x = 0;
        params.y = 0;
        // API 28+ DisplayCutout support
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Keeps the window out of display cutout areas; the field exists only from API 28,
            // which is why the version check is needed.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }

        // Make the dialog background transparent
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Writing the attributes back applies every change made to params above at once.
        window.setAttributes(params);
    }

    /**
     * Returns min below the range, max above it, and value otherwise.
     */
    private static int clamp(int value, int min, int max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }
}

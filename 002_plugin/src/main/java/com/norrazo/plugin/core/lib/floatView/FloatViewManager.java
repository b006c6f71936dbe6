/*
 * Adds a floating button to the activity's decor view once a user is logged in, and toggles its
 * visibility. The first getInstance call fixes the activity for the whole singleton, and later
 * calls with another activity return the same instance. show creates the button lazily and tags
 * it, so a leftover button can be found and removed. A click opens the JYwanFloatDialog singleton
 * after registering it on the default EventBus. hide only sets the button to gone, so it stays in
 * the view tree.
 */
package com.norrazo.plugin.core.lib.floatView;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.lib.listener.OnMultiClickListener;
import com.norrazo.plugin.core.lib.login.JYWanUserInfo;
import com.norrazo.plugin.core.lib.user.JYwanFloatDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 悬浮球：登录后显示在游戏窗口左侧，点击打开悬浮球页面（JYwanFloatDialog，并注册到 EventBus）
 */
public class FloatViewManager {
    private static final String FLOAT_TAG = "sdk007_float_ball";
    public static FloatViewManager instance;

    private final Activity mActivity;
    private View floatView;

    private FloatViewManager(Activity activity) {
        mActivity = activity;
    }

    public static FloatViewManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new FloatViewManager(activity);
        }
        return instance;
    }

    public void show() {
        // No button is shown without an activity, or while JYWanUserInfo holds no user.
        if (mActivity == null || JYWanUserInfo.getUserInfo(mActivity) == null) {
            return;
        }
        if (floatView == null) {
            ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
            // 单例被重置后，先移除上一个实例留下的悬浮球
            View old = decor.findViewWithTag(FLOAT_TAG);
            if (old != null) {
                decor.removeView(old);
            }
            TextView ball = new TextView(mActivity);
            ball.setTag(FLOAT_TAG);
            ball.setText(R.string.sdk007_float_ball);
            ball.setTextColor(Color.WHITE);
            ball.setGravity(Gravity.CENTER);
            ball.setBackgroundResource(R.drawable.sdk007_float_ball);
            ball.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    JYwanFloatDialog dialog = JYwanFloatDialog.getInstance(mActivity);
                    // EventBus throws if the same subscriber is registered twice, so the
                    // isRegistered check lets repeated clicks reuse the same dialog.
                    if (!EventBus.getDefault().isRegistered(dialog)) {
                        EventBus.getDefault().register(dialog);
                    }
                    dialog.show();
                }
            });
            // Converts 48 dp to pixels: at density 3.0 the button is 144 by 144 pixels, and the
            // cast drops any fraction.
            int size = (int) (48 * mActivity.getResources().getDisplayMetrics().density);
            decor.addView(ball, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
            floatView = ball;
        }
        // Runs on every call, so show after hide reuses the same view instead of adding another
        // one.
        floatView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }
}

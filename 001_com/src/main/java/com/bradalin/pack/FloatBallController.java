/*
 * Shows a draggable floating ball over an Activity's content view, opens a menu dialog when the
 * ball is clicked, offers a drop target at the bottom that hides the ball, and listens for a phone
 * shake to bring the ball back. handleOnResume and ModeCode events call show, which rebuilds the
 * overlay container and the ball only while the user is logged in and both SdkConfig switches are
 * on; otherwise it starts accelerometer listening so a shake can call show later. The touch
 * callbacks run in order: onTouchDown records the start point, onTouchMove attaches and highlights
 * the hide target, and onTouchUp decides whether to hide. The ball position is shared across
 * rebuilds through SdkConfig lastX/lastY, where -1/-1 means the default spot. handleOnPause,
 * releaseViews and destroy tear the views down again.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 浮动按钮控制器
 */
public class FloatBallController implements SimpleCallback, TouchListener {
    /**
     * Minimum value of (acceleration magnitude minus gravity), in m/s², that counts as one peak; a
     * magnitude of 32 gives about 32 - 9.81 = 22.19 and passes.
     */
    private static final int SHAKE_THRESHOLD = 22;

    /**
     * Raw screen coordinates of the latest touch-down, compared in updateHighlight to tell a drag
     * from a tap.
     */
    private float touchDownX;
    private float touchDownY;
    private Activity activity;
    /**
     * Tag placed on the overlay FrameLayout so createContainer can find and remove tagged
     * containers still inside the content view.
     */
    private static final String CONTAINER_TAG_KEY = "wd_fw_container_tag";
    /**
     * SpStore key; once true, dropping the ball on the hide target hides it without the
     * confirmation dialog.
     */
    private static final String HIDE_TIPS_NEVER_REMIND_KEY = "wd_hide_tips_never_remind";
    private FrameLayout containerLayout;
    
    // 摇晃检测
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private SensorEventListener sensorListener;
    /**
     * Time of the first peak in the current window; 0 means no window is open.
     */
    private long lastPeakTime;
    private long lastPeakCheck; // 上一次检测到峰值的时间（用于去重）
    /**
     * Set only when a shake triggers; it starts at 0, so detection is open from the first event.
     */
    private long lastCheckTime;
    private int shakeCount;
    /**
     * Cool-down after a triggered shake: every event is ignored until more than 1000 ms have
     * passed since lastCheckTime.
     */
    private static final int SHAKE_INTERVAL = 1000;
    private static final int PEAK_WINDOW = 1000; // 同一摇晃事件的时间窗口
    /**
     * With the 1000 ms window, peaks at 0, 150, 300 and 450 ms all fall within the window opened
     * at 0 and reach the count of four.
     */
    private static final int PEAK_COUNT = 4; // 需要达到的峰值次数
    private static final int PEAK_MIN_GAP = 100; // 两次峰值检测的最小间隔（毫秒）
    private final int ballRadius = 50;
    private final int ballPadding = 30;
    private final int ballMinSize = 10;
    /**
     * Overwritten in the constructor; onConfigChanged compares against it to detect a rotation.
     */
    private int orientation = -1;
    
    // ballView + menuDialog 相关
    private TouchBlockOverlay ballView;
    /**
     * Replaced by a new instance in initBallView and whenever showBallMenu opens a menu.
     */
    private BallMenuDialog ballMenuDialog;
    private FrameLayout.LayoutParams ballLayoutParams;
    
    // hideView 相关（底部隐藏提示组件）
    private View hideView;
    /**
     * 200dp square anchored at the bottom centre; updateHighlight also uses it as a sign that the
     * hide view has been built.
     */
    private FrameLayout.LayoutParams hideLayoutParams;
    private RelativeLayout hideContentLayout;
    private ImageView hideImage;
    private TextView hideText;
    private RelativeLayout tipsLayout;
    /**
     * Reset whenever the hide view is attached or the finger lifts, so each drag starts unscaled.
     */
    private boolean isHideHighlighted = false; // 是否处于高亮状态
    /**
     * Created lazily on the first drop into the hide area and reused after that; destroy clears
     * it.
     */
    private TipsDialog hideTipsDialog;
    private boolean hasPendingHide = false;
    private boolean isShowOrHideRunning = false; // 显示/隐藏流程互斥标记，防止重入
    
    /**
     * 构造函数
     *
     * @param activity 当前 Activity
     */
    public FloatBallController(Activity activity) {
        // Captured here so a later configuration change can be compared against the starting
        // orientation.
        this.orientation = activity.getResources().getConfiguration().orientation;
        this.activity = activity;
        // Only builds the listener; registration happens in registerSensor.
        initSensor();
    }

    private void setupViews() {
        // createContainer attaches an empty overlay to the content view; the ball and hide views
        // are only built here, and show and updateHighlight attach them later.
        containerLayout = createContainer();
        initBallView();
        initHideView();
    }

    private void registerSensor() {
        // These fields stay null when the device has no sensor service or accelerometer, and then
        // this method only logs.
        if (sensorManager != null && accelerometer != null && sensorListener != null) {
            SdkServiceImpl.LOG.log("registerSensor called");
            try {
                // ballView 已显示时无需注册监听
                if (ballView != null && ballView.isAttachedToWindow()) {
                    SdkServiceImpl.LOG.log("ballView已显示，不需要监听");
                    return;
                }
                // Events arrive at the SENSOR_DELAY_UI rate; a false result is only logged.
                boolean registerResult = sensorManager.registerListener(sensorListener, accelerometer, 
                        SensorManager.SENSOR_DELAY_UI);
                SdkServiceImpl.LOG.log("Sensor listener registered: " + registerResult);
            } catch (Exception e) {
                SdkServiceImpl.LOG.log("Failed to register sensor listener: " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            SdkServiceImpl.LOG.log("Cannot register: sensorManager=" + (sensorManager != null) + 
                    ", accelerometer=" + (accelerometer != null) + 
                    ", sensorListener=" + (sensorListener != null));
        }
    }
    
    /**
     * Builds and attaches the ball, or else starts shake listening, and clears the reentry flag in
     * the finally block even if setup throws.
     */
    private void show() {
        if (isShowOrHideRunning) {
            SdkServiceImpl.LOG.log("show: 重入拦截，isShowOrHideRunning=true，直接返回");
            return;
        }
        try {
            isShowOrHideRunning = true;
            // releaseViews sets and clears the same flag itself.
            releaseViews(); // 先销毁旧 View，避免重复
        

        // The same three conditions are checked in the shake listener before it calls show.
        if (WdSdkImpl.isLoggedIn() && SdkConfig.isSwitchStatus() && SdkConfig.isGameSwitchOn()) {
        if (activity != null) {
            setupViews();
            if (containerLayout != null) {
                // 先移除所有组件（倒序遍历，避免索引变化问题）
                for (int i = containerLayout.getChildCount() - 1; i >= 0; i--) {
                    View child = containerLayout.getChildAt(i);
                    // The ball is matched by type, and the hide view and tips layout by identity.
                    if (child instanceof TouchBlockOverlay || child == hideView || child == tipsLayout) {
                        // 先从父容器中移除，避免重复添加
                        try {
                            containerLayout.removeViewAt(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // addView throws if the child still has a parent, so any other parent is detached
            // first.
            if (ballView != null && ballView.getParent() != null) {
                try {
                    ((ViewGroup) ballView.getParent()).removeView(ballView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The hide view is not added here; updateHighlight adds it once a drag starts.
            containerLayout.addView(ballView);
            ballView.refresh();
            // 悬浮球已显示，停止摇晃监听
            unregisterSensor();
        }}else{
        // Reached when any of the three conditions is false, so a shake can bring the ball back
        // later.
        registerSensor();
        }} finally {
            isShowOrHideRunning = false;
        }
    }

    /**
     * Truncates the ball's current X/Y to int and stores them; initBallView reads them on the next
     * rebuild to choose a side and a top margin.
     */
    private void saveBallPosition() {
        if (ballView != null) {
            SdkConfig.setLastX((int) ballView.getX());
            SdkConfig.setLastY((int) ballView.getY());
        }
    }
    
    /**
     * 显示悬浮球菜单
     */
    private void showBallMenu() {
        // A second click while the menu is open does nothing; otherwise any old dialog is
        // dismissed and replaced.
        if (ballMenuDialog != null && ballMenuDialog.isShowing()) {
            return;
        }else{
            if(ballMenuDialog!=null){
                ballMenuDialog.dismiss();
            }
            ballMenuDialog =  new BallMenuDialog(activity);
        }
        TouchBlockOverlay targetView = ballView;
        if (targetView != null) {
            Rect visibleRect = new Rect();
            View decorView = activity.getWindow().getDecorView();
            boolean hasRect = false;
            // Prefers the overlay's on-screen rectangle and falls back to the window's visible
            // display frame when the overlay is detached or fully hidden.
            if (containerLayout != null && containerLayout.isAttachedToWindow()) {
                hasRect = containerLayout.getGlobalVisibleRect(visibleRect);
            }
            if (!hasRect) {
                decorView.getWindowVisibleDisplayFrame(visibleRect);
            }
            int screenTop = visibleRect.top;
            int screenBottom = visibleRect.bottom;
            int usableWidth = visibleRect.width();
            // An empty rectangle falls back to the full screen width and to a 0..screen-height
            // vertical range.
            if (usableWidth <= 0) {
                usableWidth = ScreenUtil.getScreenWidth(activity);
            }
            if (screenBottom <= screenTop) {
                screenTop = 0;
                screenBottom = ScreenUtil.getScreenHeight(activity);
            }
            int[] location = new int[2];
            // The menu is anchored at the ball's top edge in screen coordinates.
            targetView.getLocationOnScreen(location);
            int y = location[1];
            int gravity = Gravity.TOP | Gravity.RIGHT;
            // A ball on the left edge opens the menu from the left; any other status opens it from
            // the right.
            if (targetView.getCurrentStatus() == BallWidget.STATUS_LEFT) {
                gravity = Gravity.TOP | Gravity.LEFT;
            }
            ballMenuDialog.setAnchor(gravity, y, screenTop, screenBottom, usableWidth);
        }
        // The enter and exit animations are also mirrored by side.
        if(ballView!=null && ballView.getCurrentStatus() == BallWidget.STATUS_LEFT){
            ballMenuDialog
                .setEnterAnimation(new FadeSlideLeftAnimation())
                .setExitAnimation(new SlideOutAnimator())
                .setCancelable(true);
        }else{
            ballMenuDialog
                .setEnterAnimation(new BounceInAnimator())
                .setExitAnimation(new FadeOutAnimation())
                .setCancelable(true);
        }
       

        // The ball is hidden while the menu is open, and this listener shows and refreshes it
        // again on any dismissal.
        ballMenuDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface dialog) {
                if(ballView!=null){
               ballView.setVisibility(View.VISIBLE);
               ballView.refresh();
            }
            }
        });

        if(ballView!=null){
            // Hidden with INVISIBLE rather than removed, so the view keeps its layout position for
            // when it is shown again.
            ballView.setVisibility(View.INVISIBLE);
        }
        ballMenuDialog.show();
        
    }
    
    /**
     * 取消注册传感器监听
     */
    private void unregisterSensor() {
        // Runs whenever the manager and the listener exist, whether or not the listener is
        // currently registered.
        if (sensorManager != null && sensorListener != null) {
            SdkServiceImpl.LOG.log("unregisterSensor called");
            try {
                sensorManager.unregisterListener(sensorListener);
                SdkServiceImpl.LOG.log("Sensor listener unregistered");
            } catch (Exception e) {
                SdkServiceImpl.LOG.log("Failed to unregister sensor listener: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化隐藏视图（hideView）
     * 在窗口底部添加一个隐藏提示组件
     */
    private void initHideView() {
        // 创建布局参数
        hideLayoutParams = new FrameLayout.LayoutParams(
                DensityUtil.dp2px(200),
                DensityUtil.dp2px(200)
        );
        // Bottom centre, lifted 10dp from the bottom edge.
        hideLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        hideLayoutParams.bottomMargin = DensityUtil.dp2px(10);

        // 加载布局文件
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with no parent, so the params set on the view just below are the ones used when
        // it is added to the container.
        hideView = inflater.inflate(ResourceUtil.getLayoutId("wd_float_hide_view", activity), null);
        hideContentLayout = hideView.findViewById(ResourceUtil.getViewId("hide_content_rl", activity));
        hideImage = hideView.findViewById(ResourceUtil.getViewId("hide_img", activity));
        hideText = hideView.findViewById(ResourceUtil.getViewId("hide_tv", activity));
        hideView.setLayoutParams(hideLayoutParams);
        isHideHighlighted = false;
    }

    /**
     * 创建容器
     */
    private FrameLayout createContainer() {
        // activity is null after destroy, so nothing is rebuilt once the controller has been
        // destroyed.
        if (activity == null) {
            return null;
        }
        try {
            // android.R.id.content is the Activity's content FrameLayout, which hosts the overlay.
            FrameLayout rootContainer = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            boolean canReuseOldContainer = true;
            // Removes every tagged container it finds, not only the one this instance last
            // created.
            for (int i = rootContainer.getChildCount() - 1; i >= 0; i--) {
                View child = rootContainer.getChildAt(i);
                if (child == null) {
                    continue;
                }
                Object childTag = child.getTag();
                if (CONTAINER_TAG_KEY.equals(childTag)) {
                    try {
                        if (child instanceof FrameLayout) {
                            ((FrameLayout) child).removeAllViews();
                        }
                        rootContainer.removeView(child);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                // Detaches the container this instance created last time.
                if (containerLayout != null) {
                    if (containerLayout.isAttachedToWindow()) {
                        containerLayout.removeAllViews();
                    }
                    android.view.ViewParent parent = containerLayout.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(containerLayout);
                    }
                }
            } catch (Exception e) {
                // A failed detach switches to the reuse path below instead of adding a second
                // container.
                canReuseOldContainer = false;
                e.printStackTrace();
            }
            
            // 旧容器移除失败时，清空后原地复用
            if (!canReuseOldContainer && containerLayout != null) {
                try {
                    containerLayout.removeAllViews();
                    return containerLayout;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The field is cleared here; show stores the returned container back into it.
            containerLayout = null;
            FrameLayout container = new FrameLayout(activity);
            container.setTag(CONTAINER_TAG_KEY);
            // Alpha 00, so the overlay is fully transparent.
            container.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            // MATCH_PARENT makes the ball's gravity and top margin relative to the whole content
            // area.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            rootContainer.addView(container, params);
            return container;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned when the content lookup or the add throws.
        return null;
    }

    /**
     * 释放 View
     */
    private void releaseViews() {
        // Tears down in order: close the menu, save the ball position, detach and release the
        // ball, then detach the hide view and tips layout. The dialog fields themselves are kept.
        try {
            isShowOrHideRunning = true;
            // 如果正在显示菜单，先关闭
            if (ballMenuDialog != null && ballMenuDialog.isShowing()) {
                // The dialog field is kept and is replaced on the next initBallView() or
                // showBallMenu().
                ballMenuDialog.dismiss();
            }
            if (ballView != null) {
                if (ballView.isAttachedToWindow()) {
                    // The position is saved only while attached, so the stored value comes from a
                    // view that is on screen.
                    saveBallPosition();
                }
                // 销毁前去重：检查 ballView 是否已存在于 container 中
                android.view.ViewParent parent = ballView.getParent();
                if (parent instanceof ViewGroup) {
                    try {
                        ((ViewGroup) parent).removeView(ballView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (ballView != null) {
               try { ballView.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
            // Nulling these fields is what later checks such as "ballView == null" rely on to mean
            // hidden.
            ballView = null;
            ballLayoutParams = null;
            if (hideView != null) {
                android.view.ViewParent parent = hideView.getParent();
                if (parent instanceof ViewGroup) {
                    try {
                        ((ViewGroup) parent).removeView(hideView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            hideView = null;
            
            if (tipsLayout != null) {
                android.view.ViewParent parent = tipsLayout.getParent();
                if (parent instanceof ViewGroup) {
                    try {
                        ((ViewGroup) parent).removeView(tipsLayout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            tipsLayout = null;
        } finally {
            isShowOrHideRunning = false;
        }
    }

    /**
     * 初始化 ballView
     */
    private void initBallView() {
        // Each rebuild gets a fresh menu dialog.
        ballMenuDialog = new BallMenuDialog(activity);
        ballView = new TouchBlockOverlay(activity);
        ballLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        
        // -1/-1 means there is no saved position; onConfigChanged sets it after a rotation, and
        // the hide paths set it too.
        int lastX = SdkConfig.getLastX();
        int lastY = SdkConfig.getLastY();
        
        // 计算可用屏幕尺寸
        int usableWidth = ScreenUtil.getScreenWidth(activity) - DensityUtil.dp2px(45);
        int usableHeight = ScreenUtil.getScreenHeight(activity) - DensityUtil.dp2px(45);
        
        if (lastX == -1 && lastY == -1) {
            // 首次显示，默认在左上侧
            ballLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            // With a usableHeight of 1800 px, the ball starts 450 px from the top on the left
            // edge.
            ballLayoutParams.topMargin = usableHeight / 4;
            ballView.setCurrentStatus(BallWidget.STATUS_LEFT);
        } else {
            // 使用保存的位置
            float centerX = usableWidth / 2f;
            // The saved X only picks the side; the ball is then pinned to that edge. Status 1
            // means the left side and status 3 the right. showBallMenu() reads these values to
            // mirror the menu.
            if (lastX <= centerX) {
                // 在左侧
                ballLayoutParams.gravity = Gravity.LEFT;
                // A saved Y below 0 or past usableHeight falls back to the default quarter-height
                // position; with no vertical gravity, FrameLayout measures topMargin from the top.
                if (lastY >= 0 && lastY <= usableHeight) {
                    ballLayoutParams.topMargin = lastY;
                } else {
                    ballLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    ballLayoutParams.topMargin = usableHeight / 4;
                }
                ballView.setCurrentStatus(BallWidget.STATUS_LEFT);
            } else if (lastX >= centerX) {
                // 在右侧
                ballLayoutParams.gravity = Gravity.RIGHT;
                if (lastY >= 0 && lastY <= usableHeight) {
                    ballLayoutParams.topMargin = lastY;
                } else {
                    ballLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    ballLayoutParams.topMargin = usableHeight / 4;
                }
                ballView.setCurrentStatus(BallWidget.STATUS_RIGHT);
            }
        }
        
        // 设置触摸监听器
        ballView.setBallTouchListener(this);
        // 设置点击回调
        ballView.setBallClickListener(this);
        ballView.setLayoutParams(ballLayoutParams);
    }

    /**
     * 初始化传感器
     */
    private void initSensor() {
        SdkServiceImpl.LOG.log("initSensor called");
        // If the service or the accelerometer is missing, the listener is never built and shake
        // detection stays off.
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null) {
                SdkServiceImpl.LOG.log("Accelerometer sensor available");
                sensorListener = new SensorEventListener() {
                    @Override
                    public void onSensorChanged(SensorEvent event) {
                        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
                        
                        long currentTime = System.currentTimeMillis();
                        // 限制检测频率，避免过于频繁的检测
                        if (currentTime - lastCheckTime > SHAKE_INTERVAL) {
                            float x = event.values[0];
                            float y = event.values[1];
                            float z = event.values[2];
                            // Magnitude minus gravity is about 0 at rest; a reading of (20,20,20)
                            // gives sqrt(1200) = 34.64 and 34.64 - 9.81 = 24.83, which is a peak,
                            // while (20,20,10) gives 30 - 9.81 = 20.19, which is not.
                            double acceleration = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
                            
                            // 检测峰值（acceleration 超过阈值）
                            if (acceleration > SHAKE_THRESHOLD) {
                                // 避免连续检测到同一个峰值（两次峰值检测至少间隔 PEAK_MIN_GAP 毫秒）
                                if (currentTime - lastPeakCheck < PEAK_MIN_GAP) {
                                    return; // 距离上次峰值检测时间太近，忽略
                                }
                                
                                // Updated before the window logic, so the minimum gap is measured
                                // from the last accepted peak.
                                lastPeakCheck = currentTime;
                                
                                // 检查是否在同一次摇晃事件中（时间窗口内）
                                if (lastPeakTime == 0 || (currentTime - lastPeakTime) > PEAK_WINDOW) {
                                    // 新的摇晃事件开始，重置计数
                                    lastPeakTime = currentTime;
                                    shakeCount = 1;
                                } else {
                                    // 在同一次摇晃事件中，增加计数
                                    shakeCount++;
                                }
                                
                                SdkServiceImpl.LOG.log("摇晃峰值, acceleration=" + acceleration + ", count=" + shakeCount);
                                
                                // 达到指定峰值次数，触发摇晃事件
                                if (shakeCount >= PEAK_COUNT) {
                                    SdkServiceImpl.LOG.log("摇晃触发, 连续峰值次数=" + shakeCount);
                                    
                                    // 重置所有状态，准备检测下一次摇晃
                                    lastCheckTime = currentTime;
                                    lastPeakTime = 0;
                                    shakeCount = 0;
                                    
                                    if (WdSdkImpl.isLoggedIn() && SdkConfig.isSwitchStatus() && SdkConfig.isGameSwitchOn() ){
                                        // Fires only when the ball is not already on screen; show
                                        // checks the conditions again itself.
                                        if(ballView == null || !ballView.isAttachedToWindow()){
                                            SdkServiceImpl.LOG.log("显示ballView");
                                            show();
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    }
                };
            } else {
                SdkServiceImpl.LOG.log("Accelerometer sensor not available");
            }
        } else {
            SdkServiceImpl.LOG.log("SensorManager not available");
        }
    }

    /**
     * 恢复时显示悬浮球并注册传感器监听
     */
    public void handleOnResume() {
        // show unregisters the sensor when the ball appears, and registerSensor returns early
        // while the ball is attached, so listening stays on only while the ball is hidden.
        SdkServiceImpl.LOG.log("handleOnResume called");
        show();
        registerSensor();

    }

    /**
     * 暂停时释放悬浮球并取消传感器监听
     */
    public void handleOnPause() {
        // Saves the ball position before it is detached and stops shake listening while paused.
        SdkServiceImpl.LOG.log("handleOnPause called");
        releaseViews();
        unregisterSensor();
    }

    /**
     * 销毁浮动按钮控制器
     */
    public void destroy() {
        // The ball and hide view are removed only while attached; with activity nulled,
        // createContainer returns null after this.
        if (ballView != null && ballView.isAttachedToWindow()) {
            if (containerLayout != null) {
                containerLayout.removeView(ballView);
            }
        }
  
        if (ballView != null) {
            ballView.release();
        }
        ballView = null;
        ballLayoutParams = null;
        if (hideView != null && hideView.isAttachedToWindow()) {
            if (containerLayout != null) {
                containerLayout.removeView(hideView);
            }
        }
        hideLayoutParams = null;
        hideView = null;
        if (ballMenuDialog != null && ballMenuDialog.isShowing()) {
            ballMenuDialog.dismiss();
        }
        if (hideTipsDialog != null) {
            if (hideTipsDialog.isShowing()) {
                hideTipsDialog.dismiss();
            }
            hideTipsDialog = null;
        }
        
        // 清理容器引用
        containerLayout = null;
        // Clearing the activity stops any later rebuild of the container.
        activity = null;
    }

    /**
     * 接收悬浮球显示、隐藏事件
     */
    @com.bradalin.gamesdk.framework.xbus.annotation.BusReceiver(mode = com.bradalin.gamesdk.framework.xbus.Bus.EventMode.Main)
    public void onBallStateEvent(ModeCode event) {
        // MODE_SHOW_BALL goes through the full show flow; MODE_RELEASE_BALL only detaches the
        // views and leaves the sensor untouched.
        switch (event.getMode()) {
            // Other modes are ignored.
            case ModeCode.MODE_SHOW_BALL:
                show();
                break;
            case ModeCode.MODE_RELEASE_BALL:
                // 释放悬浮球
                releaseViews();
                break;
        }
    }

    public void onConfigChanged(Configuration newConfig) {
        // Both flags are read before releaseViews, because that call detaches the ball and
        // dismisses the menu.
        boolean hasViews = ballView != null && containerLayout != null && ballView.isAttachedToWindow();
        boolean menuShown = ballMenuDialog != null && ballMenuDialog.isShowing();

        releaseViews();

        if (hasViews) {
            // A rotation clears the saved position, so the ball returns to its default left,
            // quarter-height spot in the new orientation.
            if (newConfig.orientation != orientation) {
                orientation = newConfig.orientation;
                SdkConfig.setLastX(-1);
                SdkConfig.setLastY(-1);
            }
            show();
            // The menu is reopened only if it was open before, and it is anchored to the rebuilt
            // ball.
            if (menuShown) {
                showBallMenu();
            }
        }

    }

    @Override
    /**
     * 触摸回调
     */
    public void onTouchMove(MotionEvent event) {
            // Raw coordinates are screen coordinates, matching the getLocationOnScreen values used
            // by isInHideArea.
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            updateHighlight(rawX, rawY);
    }

    @Override
    /**
     * 点击回调
     */
    public void onCallback() {
        // The position is saved first, so it survives if the menu leads to a rebuild.
        saveBallPosition();
        showBallMenu();
    }
    
    
    /**
     * 处理松手事件：在隐藏区域内则隐藏悬浮球，并移除 hideView
     */
    private void handleRelease(float rawX, float rawY) {
        // 判断是否点击在隐藏提示窗口上
        if (isInHideArea(rawX, rawY)) {
            // When the user chose never to be reminded, the ball is hidden at once and its saved
            // position is cleared.
            boolean neverRemind = SpStore.getInstance().getBoolean(HIDE_TIPS_NEVER_REMIND_KEY, false);
            if (neverRemind) {
                // releaseViews nulls ballView, so the check just below passes and shake listening
                // starts.
                releaseViews();
                SdkConfig.setLastX(-1);
                SdkConfig.setLastY(-1);
                if (ballView == null || !ballView.isAttachedToWindow()) {
                    SdkServiceImpl.LOG.log("已设置不再提醒，ballView已隐藏，注册传感器监听");
                    registerSensor();
                }
                if (hideView != null && hideView.isAttachedToWindow()) {
                    containerLayout.removeView(hideView);
                }
                isHideHighlighted = false;
                return;
            }
            // 显示隐藏确认窗口
            if (hideTipsDialog == null) {
                // The dialog is built once and its callbacks read the field, so they act on the
                // current ball and view state.
                hideTipsDialog = new TipsDialog(activity, new TipsDialog.DialogListener() {
                    @Override
                    public void onConfirm() {
                        // The never-remind choice is stored only when confirmed with the box
                        // checked; either way the ball is hidden and its saved position is
                        // cleared.
                        if (hideTipsDialog != null && hideTipsDialog.isNoLongerRemindChecked()) {
                            SpStore.getInstance().putBoolean(HIDE_TIPS_NEVER_REMIND_KEY, true);
                        }
                        releaseViews();
                        SdkConfig.setLastX(-1);
                        SdkConfig.setLastY(-1);
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling rebuilds the ball at the default position, because the saved
                        // position was just cleared.
                        releaseViews();
                        SdkConfig.setLastX(-1);
                        SdkConfig.setLastY(-1);
                        show();
                    }
                }).setEnterAnimation(new FadeInAnimation())
                 .setExitAnimation(new FadeSlideDownOutAnimation())
                 .setAutoDismiss(true);
                 // Once the dialog closes with the ball detached, as after a confirm, shake
                 // listening starts.
                 hideTipsDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                     @Override
                     public void onDismiss(android.content.DialogInterface dialog) {
                        if (ballView == null || !ballView.isAttachedToWindow()) {
                            SdkServiceImpl.LOG.log("HideTipsDialog已关闭，ballView已隐藏，注册传感器监听");
                            registerSensor();
                        }
                     }
                 });
            }
            // A dialog that is already showing is dismissed first, so each drop shows it afresh.
            if (hideTipsDialog.isShowing()) {
                hideTipsDialog.dismiss();
            }
            hideTipsDialog.show();
        }
        // 不管是否发生任何事情，都移除 hideView
        if (hideView != null && hideView.isAttachedToWindow()) {
            containerLayout.removeView(hideView);
        }
        isHideHighlighted = false;
    }

    @Override
    public void onTouchUp(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        handleRelease(rawX, rawY);
    }

    @Override
    public void onTouchDown(MotionEvent event) {
        // Recorded on every touch-down, so the movement check in updateHighlight is relative to
        // the current gesture.
        touchDownX = event.getRawX();
        touchDownY = event.getRawY();
    }

    /**
     * 更新高亮状态和缩放动画
     */
    private void updateHighlight(float touchX, float touchY) {
        // Returns when the views are not built, for example after releaseViews or destroy.
        if (hideLayoutParams == null || hideView == null || activity == null || containerLayout == null) {
            return;
        }

        float dx = Math.abs(touchDownX - touchX);
        float dy = Math.abs(touchDownY - touchY);
        // More than 15 px on either axis counts as a drag; moving 10 px right and 20 px down
        // passes because dy is 20.
        boolean isMoved = dx > 15 || dy > 15;
        if (!isMoved) {
            return;
        }
        // The first drag move only attaches the hide view unscaled; hit-testing starts on the
        // following moves.
        if (!hideView.isAttachedToWindow()) {
            containerLayout.addView(hideView);
            isHideHighlighted = false;
            hideContentLayout.setScaleX(1.0f);
            hideContentLayout.setScaleY(1.0f);
        }else{
            boolean isInArea = isInHideArea(touchX, touchY);
            // Animates only when the finger crosses the area edge, not on every move.
            if (isInArea != isHideHighlighted) {
                isHideHighlighted = isInArea;
                if (isInArea) {
                    hideContentLayout.animate()
                            .scaleX(1.2f)
                            .scaleY(1.2f)
                            .setDuration(200)
                            .start();
                } else {
                    hideContentLayout.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(200)
                            .start();
                }
            }

        }

        
        // Keeps the ball drawn above the hide view that may just have been added.
        if(ballView!=null && ballView.isAttachedToWindow()){
            ballView.bringToFront();
        }

        
    }

    /**
     * 判断坐标是否在隐藏区域内
     */
    private boolean isInHideArea(float x, float y) {
        // A hide view that is not attached means there is no target, so every point is outside.
        if (hideContentLayout == null || !hideView.isAttachedToWindow()) {
            return false;
        }
        int[] location = new int[2];
        hideContentLayout.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];
        
        // 如果位置为0,0，说明还未完成布局，返回false
        if (viewX == 0 && viewY == 0) {
            return false;
        }
        
        int viewWidth = hideContentLayout.getWidth();
        int viewHeight = hideContentLayout.getHeight();
        // The bounds are strict, so edges count as outside; with viewX 440 and width 200, only x
        // values strictly between 440 and 640 are inside.
        return x > viewX && x < (viewX + viewWidth) && y > viewY && y < (viewY + viewHeight);
    }
}

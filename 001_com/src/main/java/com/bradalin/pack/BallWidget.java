/*
 * Draws a fixed-size round button that follows the finger in raw screen coordinates, stays inside
 * its parent while dragged, and animates its x to one side on release. currentStatus is the shared
 * state: the touch handler sets it when a drag ends, setCurrentStatus can set it from outside, and
 * placeRunnable reads it when refresh() asks for a new position. A gesture counts as a drag only
 * after it moves past the system touch slop; otherwise lifting the finger counts as a tap.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 悬浮球：可拖动，松手后贴靠最近的左/右边缘。
 * 按下、移动、松手分别回调 TouchListener，没有拖动的点击回调 SimpleCallback。
 */
public class BallWidget extends View {
    /** 贴靠左边 */
    public static final int STATUS_LEFT = 1;
    /** 贴靠右边 */
    public static final int STATUS_RIGHT = 3;

    private final Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Side of the square view in pixels, 45dp scaled by density; for example, density 2 gives 90.
     */
    private final int ballSize;
    /**
     * Distance in pixels the finger must travel on either axis before a press turns into a drag.
     */
    private final int touchSlop;

    /**
     * Any value other than STATUS_RIGHT is placed at the left edge.
     */
    private int currentStatus = STATUS_LEFT;
    private TouchListener touchListener;
    private SimpleCallback clickListener;

    /**
     * Raw screen coordinates are used because the view itself moves during a drag, which would
     * shift view-relative coordinates.
     */
    private float downRawX;
    private float downRawY;
    private float startX;
    private float startY;
    /**
     * Once the slop is passed this stays true until the finger lifts, so a drag never turns back
     * into a tap.
     */
    private boolean dragging = false;

    public BallWidget(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        float density = activity.getResources().getDisplayMetrics().density;
        ballSize = (int) (45 * density);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        ballPaint.setColor(Color.parseColor("#CC333333"));
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
    }

    public void setCurrentStatus(int status) {
        this.currentStatus = status;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setBallTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    public void setBallClickListener(SimpleCallback callback) {
        this.clickListener = callback;
    }

    /**
     * 按当前贴靠的一边重新摆放并重绘；父容器还没布局时等布局完成再摆放
     */
    public void refresh() {
        // Removing first keeps at most one placement queued, however often refresh is called.
        removeCallbacks(placeRunnable);
        post(placeRunnable);
    }

    private final Runnable placeRunnable = new Runnable() {
        @Override
        public void run() {
            // Without a parent the x position is left unchanged and only a redraw happens.
            View parent = (View) getParent();
            if (parent != null) {
                setX(edgeX(parent, currentStatus));
            }
            invalidate();
        }
    };

    /**
     * 停止贴边动画和未执行的摆放，不再回调
     */
    public void release() {
        animate().cancel();
        removeCallbacks(placeRunnable);
        touchListener = null;
        clickListener = null;
    }

    private float edgeX(View parent, int status) {
        // The right edge is the parent width minus the ball width, e.g. 1080 - 90 = 990.
        return status == STATUS_RIGHT ? parent.getWidth() - getWidth() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored, so the view is always a ballSize square whatever the
        // layout asks for.
        setMeasuredDimension(ballSize, ballSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring shares the disc's centre at 55% of its radius; for example, radius 45 gives
        // 24.75.
        float r = ballSize / 2f;
        canvas.drawCircle(r, r, r, ballPaint);
        canvas.drawCircle(r, r, r * 0.55f, ringPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View parent = (View) getParent();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running snap animation so the new gesture starts from where the ball is
                // now.
                animate().cancel();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                if (touchListener != null) {
                    touchListener.onTouchDown(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                }
                if (dragging && parent != null) {
                    // If the parent is narrower than the ball, the upper bound is negative and
                    // clamp returns 0.
                    setX(clamp(startX + dx, 0, parent.getWidth() - getWidth()));
                    setY(clamp(startY + dy, 0, parent.getHeight() - getHeight()));
                }
                if (touchListener != null) {
                    touchListener.onTouchMove(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && parent != null) {
                    // 贴靠到离球心更近的一边
                    currentStatus = getX() + getWidth() / 2f < parent.getWidth() / 2f ? STATUS_LEFT : STATUS_RIGHT;
                    // Example: parent 1080, ball 90 at x 500 has its centre at 545, which is not
                    // below 540, so it goes right and animates to x 990. A centre exactly on the
                    // midpoint also goes right.
                    animate().x(edgeX(parent, currentStatus)).setDuration(200).start();
                }
                if (touchListener != null) {
                    touchListener.onTouchUp(event);
                }
                // Only ACTION_UP can be a click; a cancelled gesture still reports onTouchUp.
                if (!dragging && event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
                    clickListener.onCallback();
                }
                dragging = false;
                break;
        }
        // Every event is consumed, so the view keeps receiving the rest of a gesture after
        // ACTION_DOWN.
        return true;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }
}

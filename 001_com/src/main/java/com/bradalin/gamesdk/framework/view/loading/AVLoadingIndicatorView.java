/*
 * Draws eight dots on a ring, each faded by how far it trails the current head index. An infinite
 * ValueAnimator moves head forward and redraws on every frame. show creates that animator on first
 * use and reuses it after that, while hide and detaching from the window cancel it.
 */
package com.bradalin.gamesdk.framework.view.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载指示器：一圈 8 个圆点，亮点沿圆周转动。show() 显示并开始转动，hide() 停止并隐藏。
 */
public class AVLoadingIndicatorView extends View {
    private static final int DOT_COUNT = 8;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private int head = 0;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
        if (animator == null) {
            // Counts from 0 to 8 over 800 ms, so head steps about every 100 ms; the end value 8 is
            // folded back to 0 by the modulo below.
            animator = ValueAnimator.ofInt(0, DOT_COUNT);
            animator.setDuration(800);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    head = (Integer) animation.getAnimatedValue() % DOT_COUNT;
                    invalidate();
                }
            });
        }
        // Calling start on a running animator restarts it, which would jump the head back to 0
        // when show is called twice.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void hide() {
        if (animator != null) {
            animator.cancel();
        }
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // 离开窗口后不再空转
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view asks for a 40dp square, which is 120px at density 3; resolveSize lets an
        // EXACTLY spec replace that size and an AT_MOST spec cap it.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // A 120px view gives a half size of 60, dots of radius 10 and a ring of radius 50, so the
        // outer edges of the dots touch the view's edge.
        float dotRadius = Math.min(cx, cy) / 6f;
        float ringRadius = Math.min(cx, cy) - dotRadius;
        int alpha = paint.getAlpha();
        for (int i = 0; i < DOT_COUNT; i++) {
            double angle = 2 * Math.PI * i / DOT_COUNT;
            // 亮点后面的点逐个变淡
            int distance = (head - i + DOT_COUNT) % DOT_COUNT;
            paint.setAlpha(255 - distance * 255 / DOT_COUNT);
            canvas.drawCircle(cx + (float) (ringRadius * Math.cos(angle)), cy + (float) (ringRadius * Math.sin(angle)), dotRadius, paint);
        }
        paint.setAlpha(alpha);
    }
}

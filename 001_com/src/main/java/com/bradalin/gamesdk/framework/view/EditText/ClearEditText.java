/*
 * Keeps the right compound drawable switched between the clear icon and nothing, recomputing it on
 * every focus or text change. A touch released on that drawable's area empties the field. The icon
 * is captured once in the constructor, and after that updateClearIcon owns the right slot, so a
 * right drawable set later is replaced on the next update.
 */
package com.bradalin.gamesdk.framework.view.EditText;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除图标，点击图标清空内容。
 * 右侧图标可在布局中用 drawableRight 指定，未指定时用系统的清除图标。
 */
public class ClearEditText extends EditText {
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 of getCompoundDrawables is the right drawable, in the order left, top, right,
        // bottom.
        Drawable drawable = getCompoundDrawables()[2];
        if (drawable == null) {
            // setCompoundDrawables draws only with bounds already set, so the fallback icon is
            // sized to a square of the text size; for example, 42px text gives a 42×42 icon.
            drawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
            int size = (int) getTextSize();
            drawable.setBounds(0, 0, size, size);
        }
        clearDrawable = drawable;
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // 只有点在右侧图标范围内才清空
            boolean onIcon = event.getX() > getWidth() - getTotalPaddingRight()
                    && event.getX() < getWidth() - getPaddingRight();
            if (onIcon) {
                // Emptying the text fires onTextChanged, which hides the icon; returning true
                // keeps the base class from also handling this release.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void updateClearIcon() {
        // 父类构造时就会回调 onTextChanged，此时图标还没准备好
        if (clearDrawable == null) {
            return;
        }
        boolean visible = hasFocus() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }
}

package com.mirero.msdk.util;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Unit conversion with the system display metrics, so no Context is needed.
 */
public enum DimensionHelper {
    dip;

    // dp 转像素，四舍五入
    public int toPx(float value) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Resources.getSystem().getDisplayMetrics()) + 0.5f);
    }
}

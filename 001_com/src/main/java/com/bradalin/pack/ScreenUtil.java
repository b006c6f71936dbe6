/*
 * Returns the pixel size of an Activity's default display and picks the call by API level. From
 * JELLY_BEAN_MR1 it uses getRealSize; from HONEYCOMB_MR2 it tries getRealSize and falls back to
 * getSize if an exception is thrown; older devices read DisplayMetrics. getScreenHeight and
 * getScreenWidth each query the display again.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * 获取真实屏幕大小，包括navigation bar的高度
 * 
 * 
 */
public class ScreenUtil {
	
	private static Point getRealScreenSize(Activity ctx) {
		Point point = new Point();
		Display display = ctx.getWindowManager().getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealSize(point);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			try {
				display.getRealSize(point);
			} catch (Exception e) {
				// ignore, use getSize() instead
				display.getSize(point);
			}
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			point.x = dm.widthPixels;
			point.y = dm.heightPixels;
		}
		return point;
	}
	
	public static int getScreenHeight(Activity ctx) {
		return getRealScreenSize(ctx).y;
	}
	
	public static int getScreenWidth(Activity ctx) {
		return getRealScreenSize(ctx).x;
	}
}

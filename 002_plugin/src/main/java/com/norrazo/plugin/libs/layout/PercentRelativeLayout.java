/*
 * Only the two-argument constructor exists, which is the one the layout inflater calls when this
 * class appears in XML.
 */
package com.norrazo.plugin.libs.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 插件布局用的 RelativeLayout
 */
public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

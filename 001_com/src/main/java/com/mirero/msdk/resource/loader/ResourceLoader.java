package com.mirero.msdk.resource.loader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Inflates layouts by name under the app's package. Each getInstance call holds the context it is
 * given (always the Activity that shows the dialog), so no finished Activity is kept.
 */
public final class ResourceLoader {
    private final Context context;

    private ResourceLoader(Context context) {
        this.context = context;
    }

    public static ResourceLoader getInstance(Context context) {
        return new ResourceLoader(context);
    }

    // 按名称加载布局，找不到时抛出 Resources.NotFoundException
    public View getLayout(String name) {
        int layoutId = context.getResources().getIdentifier(name, "layout", context.getPackageName());
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}

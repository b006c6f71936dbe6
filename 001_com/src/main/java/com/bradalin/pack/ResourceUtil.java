/*
 * Each getter resolves a name through getIdentifier against the given context's package; the
 * getters differ only in the resource type.
 */
package com.bradalin.pack;

import android.content.Context;

/**
 * Looks resources up by name in the game's package (the SDK's resources are merged into it).
 */
public class ResourceUtil {

    private static int getId(String name, String type, Context context) {
        // Returns 0 when no resource of that name and type exists, and the getters pass that 0
        // through.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name, Context context) {
        return getId(name, "layout", context);
    }

    public static int getViewId(String name, Context context) {
        return getId(name, "id", context);
    }

    public static int getStringId(String name, Context context) {
        return getId(name, "string", context);
    }

    public static String getString(String name, Context context) {
        // A missing string gives id 0, which makes getString throw Resources.NotFoundException.
        return context.getString(getStringId(name, context));
    }

    public static int getDrawableId(String name, Context context) {
        return getId(name, "drawable", context);
    }

    public static int getColorId(String name, Context context) {
        return getId(name, "color", context);
    }

    public static int getAnimId(String name, Context context) {
        return getId(name, "anim", context);
    }
}

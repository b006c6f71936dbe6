/*
 * Resolves Android resource ids and values at runtime from a type name such as "layout" or "id"
 * and an entry name. It uses Resources.getIdentifier and also uses reflection over the R class
 * found from the context's package name. The typed getters all delegate to getIdByName, which runs
 * both lookups and merges their results. Styleable arrays and index fields are read by reflection
 * alone. getResourceData instantiates one of R's nested classes and caches that instance per type
 * name in a static map shared by every call.
 */
package com.norrazo.lib.hezi;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class LayoutUtils {

    private static final String TAG = "LayoutUtils";

    /**
     * Keyed by resource type name, valued by an instance of the matching R nested class; entries
     * are only added, never removed, and a failed lookup is not stored, so it repeats its
     * reflection each time.
     */
    private static HashMap<String, Object> ResourceClass = new HashMap<String, Object>();


    public static int getLayout(Context context, String name) {
        return getIdByName(context, "layout", name);
    }

    public static int getControl(Context context, String name) {
        return getIdByName(context, "id", name);
    }

    public static int getDrawable(Context context, String name) {
        return getIdByName(context, "drawable", name);
    }

    public static int getMipmap(Context context, String name) {
        return getIdByName(context, "mipmap", name);
    }

    public static int getColor(Context context, String name) {
        return getIdByName(context, "color", name);
    }

    private static int getIdFromRClass(Context context, String className, String name) {
        int id = 0;

        try {
            // Nested class names come back in binary form such as pkg.R$layout, so splitting on
            // '$' and taking index 1 yields the type name.
            Class[] r = Class.forName(context.getPackageName() + ".R").getClasses();
            Class _class = null;
            for (int i = 0; i < r.length; i++) {
                if (r[i].getName().split("\\$")[1].equals(className)) {
                    _class = r[i];
                    break;
                }
            }
            if (_class != null) {
                Field field = _class.getField(name);
                // The field is static, so getInt ignores its object argument.
                id = field.getInt(_class);
            }
        } catch (Exception e) {

        }
        return id;
    }

    private static int getIdFromResources(Context context, String className, String name) {
        int id = 0;
        try {
            // getIdentifier returns 0 when the name does not exist for that type and package.
            id = context.getResources().getIdentifier(name, className, context.getPackageName());
        } catch (Exception e) {

            e.printStackTrace();
        }

        return id;
    }

    public static int[] getStyleableIntArray(Context context, String styleableName) {
        Field[] R_styleable_fields;
        try {
            // Fields of R$styleable are static, so field.get(null) below returns the int[] stored
            // under that name; null is returned when no field matches or anything throws.
            R_styleable_fields = Class.forName(context.getPackageName() + ".R$styleable").getFields();
            for (Field field : R_styleable_fields) {
                if (field.getName().equals(styleableName)) {
                    return (int[]) field.get(null);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public static int getViewIdByName(Context context, String name) {
        return getIdByName(context, "id", name);
    }

    /**
     * Both lookups always run. A getIdentifier result other than 0 or 1 wins. Otherwise the
     * reflective id is used, and -1 means neither lookup found it. For example, resourcesId = 0
     * and rClassId = 5 gives 5, and resourcesId = 0 and rClassId = 0 gives -1. Callers must test
     * for -1, not 0.
     */
    public static int getIdByName(Context context, String className, String name) {
        int rClassId = getIdFromRClass(context, className, name);
        int resourcesId = getIdFromResources(context, className, name);
        return resourcesId == 1 || resourcesId == 0 ? (rClassId == 0 ? -1 : rClassId) : resourcesId;

    }


    public static int getStyleableFieldId(Context context, String styleablename, String name) {
        // Index fields are named styleable plus underscore plus attribute, e.g. "MyView" and
        // "textColor" give MyView_textColor.
        String tmpName = styleablename + "_" + name;
        String R_styleable = context.getPackageName() + ".R";
        try {
            Class<?> R_styleable_class = Class.forName(R_styleable);
            Class<?>[] clazzs = R_styleable_class.getClasses();
            for (Class<?> clazz : clazzs) {
                if (clazz.getSimpleName().equals("styleable")) {
                    for (Field field : clazz.getFields()) {
                        if (field.getName().equals(tmpName)) {
                            return (Integer) field.get(null);

                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the named public field of the cached nested-class instance. If no class matched,
     * getResourceClass returns null and calling getClass on it throws, which the catch turns into
     * a null return.
     */
    public static Object getResourceData(Context mContext, String className, String fieldName) {
        try {
            Class _class = getResourceClass(mContext, className).getClass();
            Field field = _class.getField(fieldName);

            return field.get(_class);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    private static Object getResourceClass(Context mContext, String name) {
        if (ResourceClass.containsKey(name)) {
            return ResourceClass.get(name);
        }

        try {
            Class[] r = Class.forName(mContext.getPackageName() + ".R").getClasses();
            for (int i = 0; i < r.length; i++) {
                Class _class = r[i];

                int modifier = _class.getModifiers();
                String mName = _class.getName();
                String flagString = Modifier.toString(modifier);
                // Only nested classes whose modifier string includes "static" are considered,
                // which is the form R's nested classes take.
                if (flagString.contains("static")) {
                    // mName is the binary name, e.g. com.example.R$id, so only its last part is
                    // compared.
                    if (mName.endsWith("$" + name)) {
                        // Needs a public no-argument constructor; if newInstance throws, the catch
                        // returns null and nothing is put in the cache.
                        ResourceClass.put(name, _class.getConstructor().newInstance());
                        return ResourceClass.get(name);
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    public static int getAttrId(Context mContext, String name) {
        return getIdByName(mContext, "attr", name);
    }
}

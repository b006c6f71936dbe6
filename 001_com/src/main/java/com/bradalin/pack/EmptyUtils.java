/*
 * Reports whether an object counts as empty: null, a zero-length String, array, Collection or Map,
 * or an Android sparse array of size zero. Any other object counts as non-empty. SparseLongArray
 * is checked only on API 18 and later, where that class exists.
 */
package com.bradalin.pack;

import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public final class EmptyUtils {
    private EmptyUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static boolean isEmpty(Object cs) {
        if (cs == null)
            return true;

        // Only String is tested by length; other CharSequence types, such as StringBuilder, fall
        // through and count as non-empty.
        if (cs instanceof String && cs.toString().length() == 0)
            return true;

        // Array.getLength works for primitive and object arrays alike, so new int[0] counts as
        // empty.
        if (cs.getClass().isArray() && Array.getLength(cs) == 0)
            return true;

        if (cs instanceof Collection && ((Collection) cs).isEmpty())
            return true;

        if (cs instanceof Map && ((Map) cs).isEmpty())
            return true;

        if (cs instanceof SparseArray && ((SparseArray) cs).size() == 0)
            return true;

        if (cs instanceof SparseBooleanArray && ((SparseBooleanArray) cs).size() == 0)
            return true;

        if (cs instanceof SparseIntArray && ((SparseIntArray) cs).size() == 0)
            return true;

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                cs instanceof SparseLongArray && ((SparseLongArray) cs).size() == 0;

    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

}

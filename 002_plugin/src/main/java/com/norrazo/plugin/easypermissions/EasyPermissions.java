/*
 * Checks and dispatches runtime permissions. hasPermissions asks the Context whether this process
 * holds each permission. onRequestPermissionsResult takes the arrays from an Activity's permission
 * result and splits them into granted and denied lists. It hands those lists to the receivers that
 * implement PermissionCallbacks and, when nothing was denied, calls runAnnotatedMethods on each
 * receiver.
 */
package com.norrazo.plugin.easypermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {

    public interface PermissionCallbacks {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            // Checks against this process's own pid and uid and stops at the first missing
            // permission; an empty perms list returns true.
            if (context.checkPermission(perm, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 把结果分成已授予和被拒绝交给 receivers 中的 PermissionCallbacks；全部授予时再执行 receivers 上
     * 标注了同一请求码的 @AfterPermissionGranted 无参方法
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults needs an entry for each permission: [CAMERA, RECORD_AUDIO] with [GRANTED,
        // DENIED] gives granted [CAMERA] and denied [RECORD_AUDIO].
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // The same two list objects go to every receiver, in the order the receivers were passed.
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
            // Needs at least one grant and no denial, so an empty result runs nothing; receivers
            // run their annotated methods even if they do not implement PermissionCallbacks.
            if (!granted.isEmpty() && denied.isEmpty()) {
                runAnnotatedMethods(receiver, requestCode);
            }
        }
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        for (Method method : receiver.getClass().getDeclaredMethods()) {
            AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
            // Only the receiver's own class is searched, not its superclasses, and annotated
            // methods that take parameters are skipped.
            if (ann != null && ann.value() == requestCode && method.getParameterTypes().length == 0) {
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Lists the process's live activities by reading the platform's internal activity-thread record
 * map through reflection.
 */
package com.norrazo.plugin.core.lib.utils;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityUtils {

    /**
     * 通过 ActivityThread.mActivities 取得进程中所有 Activity，反射失败时返回空列表
     */
    public static List<Activity> getAllActivitys() {
        List<Activity> list = new ArrayList<>();
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            // currentActivityThread is static, so it is invoked with a null receiver.
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(activityThread);
            // Each map value is an activity record; its private activity field holds the Activity
            // itself.
            for (Object activityRecord : activities.values()) {
                Field activityField = activityRecord.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                list.add((Activity) activityField.get(activityRecord));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}

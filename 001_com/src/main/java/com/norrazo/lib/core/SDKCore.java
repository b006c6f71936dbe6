/*
 * Holds static state shared across the SDK: the observable that event JSON is forwarded to, a
 * queue of pending event tasks, and the class loader installed over the host's. sendEvent always
 * queues, and it drains the queue only once hasComplete is true, so events sent earlier wait for a
 * later managerQueue call. resetSystemClassLoader reads the host's ContextImpl loader through
 * Smith on named fields, wraps it in an InjectClassLoader, and writes the wrapper back.
 */
package com.norrazo.lib.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norrazo.lib.utils.Log91;
import com.norrazo.plugin.bridge.HostObservable;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class SDKCore {
    private static HostObservable eventObservable = new HostObservable();

    public static String mAppId;

    public static HostObservable getEventObservable() {
        return eventObservable;
    }

    public static void sendEvent(String eventJson) {
        queues.add(new Runnable() {
            @Override
            public void run() {
                try {
                    // Null or empty events are dropped when the task runs. Observer exceptions are
                    // logged, so one bad event does not stop later ones.
                    if (eventJson != null && !eventJson.equals("")) {
                        SDKCore.getEventObservable().setChangeByData(eventJson);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        if(SDKCore.hasComplete) {
            managerQueue();
        }
    }
    /**
     * Tasks run on the main thread. All tasks in one drain get the same 200 ms delay, so they run
     * in the order they were queued.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {};
    private static LinkedList<Runnable> queues = new LinkedList<>();
    public static void managerQueue(){
        int size = queues.size();
        Runnable r = null;
        if(size > 0 ) {
            try {
                r = queues.removeFirst();
            }catch (NoSuchElementException e){
               e.printStackTrace();
            }
            if(r!=null) {
                handler.postDelayed(r, 200);
            }
            // Recurses once per queued task until the queue is empty; the call depth equals the
            // queue length.
            managerQueue();
        }
    }

    private static final String TAG = "norrazo_PluginLauncher";
    public static boolean hasComplete = false; // 事件通道是否准备就绪
    private static InjectClassLoader injectClassLoader;
    private static PropertiesInfo info;
    public static InjectClassLoader getSystemClassLoader() {
        return injectClassLoader;
    }

    public static void resetSystemClassLoader(Context applicationContext, ClassLoader externalClassLoader) throws NoSuchFieldException, IllegalAccessException {
        // If the app context's base is not itself a ContextImpl, such as a wrapper, one more level
        // of mBase is read; deeper nesting is not followed.
        Object contextImpl = new Smith(applicationContext, "mBase").get();// 宿主ContextImpl实现
        if(!contextImpl.getClass().getName().equals("android.app.ContextImpl")) {
            contextImpl = new Smith(contextImpl,"mBase").get();
        }
        Smith contextClassLoader = new Smith(contextImpl, "mClassLoader");// 测试宿主的加载器
        boolean fromContextImpl = false;
        ClassLoader mBaseAppRuntimeClassLoader = null;
        // ContextImpl.mClassLoader is tried first; fromContextImpl records that this field must be
        // overwritten later.
        try {
            mBaseAppRuntimeClassLoader = (ClassLoader) contextClassLoader.get();
            if(mBaseAppRuntimeClassLoader!=null) {
                fromContextImpl = true;
            }
        } catch (Exception e){
            Log91.i(TAG, "mBaseAppRuntimeClassLoader" + e.getMessage());
        }

        Smith apkClassLoader = null;
        // Falls back to the LoadedApk held in mPackageInfo when ContextImpl gave no loader.
        if(mBaseAppRuntimeClassLoader==null) {
            try {
                Object mPackageInfo = new Smith(contextImpl, "mPackageInfo").get(); //应用LoadedApk实现
                apkClassLoader = new Smith(mPackageInfo, "mClassLoader");// 宿主APK加载器测试
                mBaseAppRuntimeClassLoader = (ClassLoader) apkClassLoader.get();
            } catch (Exception e){
                Log91.i(TAG, "mPackageInfo mClassLoader：" + e.getMessage());
            }
        }

        injectClassLoader = new InjectClassLoader(mBaseAppRuntimeClassLoader, externalClassLoader);// 合并加载器
        // The LoadedApk field is written whenever its accessor was built, even if reading it
        // failed; the ContextImpl field is written only when a loader was read from it.
        if(apkClassLoader!=null) {
            apkClassLoader.set(injectClassLoader); // 覆盖原加载器
        }
        if(fromContextImpl) {
            contextClassLoader.set(injectClassLoader);
        }

    }

}

/*
 * Tracks whether the app is in the foreground from activity resume and pause callbacks, and
 * notifies the registered ForegroundListeners on each transition. A resume marks the app
 * foreground at once and cancels any pending background check. A pause schedules a check
 * BACKGROUND_DELAY_MS later that marks the app background only if no activity resumed in the
 * meantime, so moving between the app's own activities reports nothing. get creates a single
 * static instance and registers it with the Application; init and initFrom delegate to get, and
 * getInstance returns the instance only after one of them has run.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppForegroundCheck implements Application.ActivityLifecycleCallbacks {
    private static AppForegroundCheck instance;
    /**
     * It starts false, so the first resume counts as a transition and calls onForeground.
     */
    private boolean foreground = false;
    /**
     * Pause sets it true and resume sets it false; the delayed check reads it to tell whether a
     * resume came after the pause.
     */
    private boolean paused = true;
    /**
     * With no Looper argument, the handler binds to the looper of the thread that constructs the
     * instance.
     */
    private Handler handler = new Handler();
    /**
     * The copy-on-write list lets a listener add or remove listeners while being notified. A
     * listener added twice is notified twice, and each remove takes out one copy.
     */
    private List<ForegroundListener> listeners = new CopyOnWriteArrayList();
    /**
     * Holds the last scheduled background check so that a resume or the next pause can cancel it.
     */
    private Runnable backgroundRunnable;

    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }

    public static final String TAG = AppForegroundCheck.class.getName();

    /**
     * Example: a pause at t=0 and the next activity's resume at t=200 remove the check, so no
     * background event is sent; with no resume, the check runs at t=500 and reports background.
     */
    public static final long BACKGROUND_DELAY_MS = 500;


    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;

        boolean wasBackground = !foreground;
        foreground = true;

        if (backgroundRunnable != null) {
            // Cancels the check left by the activity that just paused, so it cannot flip the state
            // back to background.
            handler.removeCallbacks(backgroundRunnable);
        }

        if (wasBackground) {
            //--- detected a transition from background to foreground
            Log.i(TAG, "went foreground");

            //--- inform all listeners

            for (ForegroundListener listener : listeners) {
                // An exception from one listener is logged and the remaining listeners are still
                // notified.
                try {
                    listener.onForeground();

                } catch (Exception e) {
                    Log.e(TAG, "Listener threw exception!", e);
                }
            }


        } else {
            Log.i(TAG, "still foreground");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        if (backgroundRunnable != null) {
            // Only one check is ever pending; an earlier one is replaced by this new one.
            handler.removeCallbacks(backgroundRunnable);
        }
        handler.postDelayed(backgroundRunnable = new Runnable() {
            @Override
            public void run() {
                // paused being false means a resume came after this pause, and foreground being
                // false means the background event was already sent.
                if (foreground && paused) {
                    //--- the app has gone to the background

                    foreground = false;
                    Log.i(TAG, "went background");

                    //--- inform all listeners
                    for (ForegroundListener listener : listeners) {
                        try {
                            listener.onBackground();

                        } catch (Exception e) {
                            Log.e(TAG, "Listener threw exception!", e);
                        }
                    }
                } else {
                    Log.i(TAG, "still foreground");
                }


            }
        }, BACKGROUND_DELAY_MS);
    }

    // These are the lifecycle callback methods
    // that we are not interested in.

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * This lags behind the lifecycle: it stays true for up to BACKGROUND_DELAY_MS after the last
     * pause.
     */
    public boolean isForeground() {
        return foreground;
    }

    public boolean isBackground() {
        return !foreground;
    }

    /**
     * Register a new listener to receive notification about the application's transitions between background and
     * foreground states.
     */
    public void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }

    /**
     * Stop receiving notification about the application's transitions between background and foreground states.
     */
    public void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }

    public static AppForegroundCheck init(Application app) {
        if (instance == null) {
            return get(app);
        } else {
            return instance;
        }
    }

    /**
     * Callbacks are registered only when the instance is created; later calls return it and ignore
     * app.
     */
    public static AppForegroundCheck get(Application app) {
        if (instance == null) {
            instance = new AppForegroundCheck();
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static AppForegroundCheck initFrom(Context ctx) {
        if (instance == null) {
            Context appContext = ctx.getApplicationContext();
            // When the application context is not an Application, no instance can be created and
            // this throws IllegalStateException.
            if (appContext instanceof Application) {
                return get((Application) appContext);
            }

            throw new IllegalStateException(
                    "AppForegroundCheck is not initialised and cannot obtain the Application object");
        } else {
            return instance;
        }
    }

    /**
     * Throws until init, get or initFrom has run once.
     */
    public static AppForegroundCheck getInstance() {
        if (instance == null) {
            throw new IllegalStateException(
                    "AppForegroundCheck is not initialised - invoke "
                            + "at least once with parameterised init/get");
        }
        return instance;
    }
}

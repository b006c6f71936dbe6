package com.bradalin.pack;

import android.os.Handler;

import com.bradalin.gamesdk.framework.xbus.Bus;
import com.bradalin.gamesdk.framework.xbus.scheduler.Scheduler;

/**
 * Always goes through the main-looper Handler, even when posting from the main thread, so events
 * arrive in the order they were posted.
 */
public class MainThreadScheduler implements Scheduler {
    private final Bus bus;
    private final Handler handler;

    public MainThreadScheduler(Bus bus, Handler handler) {
        this.bus = bus;
        this.handler = handler;
    }

    @Override
    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}

package com.bradalin.pack;

import com.bradalin.gamesdk.framework.xbus.Bus;
import com.bradalin.gamesdk.framework.xbus.scheduler.Scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Delivers on one background thread, so events still arrive in posting order.
 */
public class ThreadScheduler implements Scheduler {
    private final Bus bus;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ThreadScheduler(Bus bus) {
        this.bus = bus;
    }

    @Override
    public void post(Runnable runnable) {
        executor.execute(runnable);
    }
}

/*
 * A Bus Scheduler that runs each posted task synchronously on the caller's thread, so delivery has
 * finished by the time post returns.
 */
package com.bradalin.pack;

import com.bradalin.gamesdk.framework.xbus.Bus;
import com.bradalin.gamesdk.framework.xbus.scheduler.Scheduler;

/**
 * Delivers at once on the posting thread.
 */
public class SenderScheduler implements Scheduler {
    private final Bus bus;

    public SenderScheduler(Bus bus) {
        this.bus = bus;
    }

    @Override
    public void post(Runnable runnable) {
        runnable.run();
    }
}

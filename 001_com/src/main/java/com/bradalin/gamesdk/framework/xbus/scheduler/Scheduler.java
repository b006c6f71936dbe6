/*
 * A one-method hand-off that Bus uses to run each delivery for a mode.
 */
package com.bradalin.gamesdk.framework.xbus.scheduler;

public interface Scheduler {
    void post(Runnable runnable);
}

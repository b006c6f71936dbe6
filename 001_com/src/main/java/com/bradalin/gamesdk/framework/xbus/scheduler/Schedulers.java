/*
 * Factory for the three Scheduler kinds built around a Bus; each call creates a new instance, and
 * main() also binds a new Handler on the application's main Looper.
 */
package com.bradalin.gamesdk.framework.xbus.scheduler;

import android.os.Handler;
import android.os.Looper;

import com.bradalin.gamesdk.framework.xbus.Bus;
import com.bradalin.pack.MainThreadScheduler;
import com.bradalin.pack.SenderScheduler;
import com.bradalin.pack.ThreadScheduler;

public final class Schedulers {

    public static Scheduler thread(Bus bus) {
        return new ThreadScheduler(bus);
    }

    public static Scheduler main(Bus bus) {
        return new MainThreadScheduler(bus, new Handler(Looper.getMainLooper()));
    }

    public static Scheduler sender(Bus bus) {
        return new SenderScheduler(bus);
    }
}

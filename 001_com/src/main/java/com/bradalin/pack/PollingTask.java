/*
 * Runs a heartbeat on an Android Handler. start posts HeartBeatRunnable after the rate, or after
 * the time left at the last pause when resuming, and the runnable then calls the listener's
 * onBeat. The runnable never posts itself again. The next beat is scheduled only when
 * notifyHeartBeat runs, which goes through the Observable notifier to HeartBeatObserver, and that
 * observer posts the same runnable. createTask or resumeTask must come before start, pause or
 * stop, or those throw.
 */
package com.bradalin.pack;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class PollingTask {
    private static final String TAG = PollingTask.class.getSimpleName();
    private static final int DEFAULT_RATE = 5;

    private Handler handler;
    private HeartBeatRunnable task;
    /**
     * Time of the latest scheduling; 0 means nothing has been scheduled since creation or since
     * stop, and pause then records nothing.
     */
    private long lastBeatTime = 0;
    private long heartBeatRate;
    private HeartBeatObserver observer;
    private HeartBeatNotifier notifier;
    /**
     * Milliseconds left in the interval at the last pause; start uses it only when resuming.
     */
    private long remainingTime = 0;
    private OnHeartBeatListener callback;
    private boolean resuming = false;

    public PollingTask() {
    }

    public PollingTask createDefaultTask() {
        createTask(DEFAULT_RATE);
        return this;
    }

    public PollingTask setHeartBeatRate(int seconds) {
        // Converts seconds to milliseconds; the product is an int, so it wraps for more than
        // 2147483 seconds.
        this.heartBeatRate = seconds * 1000;
        return this;
    }

    public PollingTask createTask(int heartBeatRateSec) {
        heartBeatRate = heartBeatRateSec * 1000;
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; beats then run on that thread.
        handler = new Handler();
        task = new HeartBeatRunnable(this);
        observer = new HeartBeatObserver();
        notifier = new HeartBeatNotifier();
        // The observer uses this instance's handler, task and rate, so notifyHeartBeat posts the
        // same runnable again.
        notifier.addObserver(observer);
        resuming = false;
        return this;
    }

    /**
     * Same as createTask, but it marks the next start to use remainingTime kept from the last
     * pause; stop sets that time back to 0.
     */
    public PollingTask resumeTask(int heartBeatRateSec) {
        heartBeatRate = heartBeatRateSec * 1000;
        handler = new Handler();
        task = new HeartBeatRunnable(this);
        observer = new HeartBeatObserver();
        notifier = new HeartBeatNotifier();
        notifier.addObserver(observer);
        resuming = true;
        return this;
    }

    public PollingTask setCallback(OnHeartBeatListener callback) {
        this.callback = callback;
        return this;
    }

    public PollingTask start() {
        if (handler == null || task == null) {
            throw new RuntimeException("please call createTask method create polling task!");
        }

        if (heartBeatRate <= 0) {
            throw new RuntimeException("please set HeartBeatRate by setHearBeatRate method!");
        }

        // Any pending beat is removed first, so calling start again leaves only one beat
        // scheduled.
        handler.removeCallbacks(task);
        lastBeatTime = System.currentTimeMillis();
        // Example: with a rate of 5000 ms and a pause 2000 ms after the last scheduling,
        // remainingTime is 3000, so the resumed beat fires after 3000 ms. A value outside (0,
        // rate] falls back to the full rate.
        if (resuming && (remainingTime > 0 && remainingTime <= heartBeatRate)) {
            handler.postDelayed(task, remainingTime);
        } else {
            handler.postDelayed(task, heartBeatRate);
        }

        // The resume flag applies to one start only.
        resuming = false;

        return this;
    }

    public void pause() {
        if (handler == null || task == null) {
            throw new RuntimeException("please call createTask method create polling task!");
        }

        if (lastBeatTime > 0) {
            // Goes negative when the pause comes after the beat was due; start then falls back to
            // the full rate.
            remainingTime = heartBeatRate - (System.currentTimeMillis() - lastBeatTime);
        }

        handler.removeCallbacks(task);
    }

    public void stop() {
        if (handler == null || task == null) {
            throw new RuntimeException("please call createTask method create polling task!");
        }

        remainingTime = 0;
        lastBeatTime = 0;
        handler.removeCallbacks(task);
    }

    public void notifyHeartBeat() {
        notifier.beat();
    }

    public class HeartBeatNotifier extends Observable {

        private HeartBeatNotifier() {}

        public void beat() {
            setChanged();
            notifyObservers();
        }
    }

    public class HeartBeatRunnable implements Runnable {
        private WeakReference<PollingTask> ownerRef;

        public HeartBeatRunnable(PollingTask owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void run() {
            // Does nothing if the owner is gone or no callback has been set.
            PollingTask owner = ownerRef.get();
            if (owner != null && owner.callback != null) {
                owner.callback.onBeat(owner);
            }
        }
    }

    public class HeartBeatObserver implements Observer {

        private HeartBeatObserver() {}

        @Override
        public void update(Observable o, Object arg) {
            // Records the time that pause measures from, then posts the next beat after the full
            // rate.
            lastBeatTime = System.currentTimeMillis();
            handler.postDelayed(task, heartBeatRate);
        }
    }

    public interface OnHeartBeatListener {
        void onBeat(PollingTask task);
    }
}

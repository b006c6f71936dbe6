/*
 * Runs submitted tasks on at most poolSize daemon threads and holds the rest in an unbounded
 * queue. With fifo that queue is first-in first-out; otherwise the overridden offer makes it
 * last-in first-out.
 */
package com.bradalin.pack;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A fixed pool of daemon threads. fifo: waiting tasks run in the order given; otherwise the
 * newest waiting task runs first.
 */
public class TaskExecutor implements Executor {
    private final ThreadPoolExecutor pool;

    public TaskExecutor(int poolSize, boolean fifo) {
        BlockingQueue<Runnable> queue = fifo ? new LinkedBlockingQueue<Runnable>() : new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable runnable) {
                // ThreadPoolExecutor enqueues through offer, so pushing to the head makes the
                // newest waiting task the next one taken.
                return offerFirst(runnable);
            }
        };
        pool = new ThreadPoolExecutor(poolSize, poolSize, 30L, TimeUnit.SECONDS, queue, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "wd-task");
                thread.setDaemon(true);
                return thread;
            }
        });
        // Idle threads, core ones included, exit after 30 seconds, so an unused executor keeps no
        // threads alive.
        pool.allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}

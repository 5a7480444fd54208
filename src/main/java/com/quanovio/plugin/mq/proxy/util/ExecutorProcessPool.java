/*
 * Provides one process-wide pool, built eagerly, that takes tasks with executeByCustomThread. It
 * has four daemon threads named with a running counter, and it queues any task that arrives while
 * all four are busy.
 */
package com.quanovio.plugin.mq.proxy.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One shared pool of daemon threads for the proxy's background work (send and consume records).
 */
public final class ExecutorProcessPool {

    private static final ExecutorProcessPool INSTANCE = new ExecutorProcessPool();

    /**
     * Numbers the threads mq-proxy-pool-1, mq-proxy-pool-2 and so on.
     */
    private final AtomicInteger count = new AtomicInteger();

    /**
     * The queue is unbounded, so execute never rejects because the pool is full. The 60-second
     * keep-alive has no effect because core threads do not time out here.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(4, 4, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), r -> {
                Thread thread = new Thread(r, "mq-proxy-pool-" + count.incrementAndGet());
                // Daemon threads do not keep the JVM alive, so queued tasks can be dropped when
                // the JVM exits.
                thread.setDaemon(true);
                return thread;
            });

    private ExecutorProcessPool() {
    }

    public static ExecutorProcessPool getInstance() {
        return INSTANCE;
    }

    public void executeByCustomThread(Runnable task) {
        executor.execute(task);
    }
}

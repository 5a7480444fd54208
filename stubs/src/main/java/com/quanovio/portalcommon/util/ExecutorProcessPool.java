package com.quanovio.portalcommon.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the portal library's shared worker pool.
 */
public class ExecutorProcessPool {

    private static final ExecutorProcessPool INSTANCE = new ExecutorProcessPool();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecutorProcessPool getInstance() {
        return INSTANCE;
    }

    public void executeByCustomThread(Runnable runnable) {
        executor.execute(runnable);
    }
}

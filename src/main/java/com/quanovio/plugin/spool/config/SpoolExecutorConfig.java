/*
 * Factory for thread pools whose core size comes from the caller. The maximum size, keep-alive
 * time and queue capacity are read from the SysDic dictionary on each call. Each call creates a
 * new pool that the caller owns and must shut down.
 */
package com.quanovio.plugin.spool.config;

import com.quanovio.plugin.spool.mvc.service.base.SysDic;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * spool异步线程池列表
 **/
@Component
public class SpoolExecutorConfig {

    private static final Logger                                     log                      = LoggerFactory.getLogger(SpoolExecutorConfig.class);

    @Autowired
    private SysDic sysDic;

    public ExecutorService executorService(int corePoolSize, final String logMsg){

        // These values are unboxed into primitives, so if get returns null for a key, a
        // NullPointerException is thrown here.
        int maximumPoolSize = sysDic.get("EXECUTOR|MAXIMUM_POOL_SIZE", Integer.class);
        long keepAliveTime =  sysDic.get("EXECUTOR|KEEP_ALIVE_TIME", Long.class);
        int queueCapacity = sysDic.get("EXECUTOR|QUEUE_CAPACITY", Integer.class);

        log.info("init Executor " + logMsg+ "_"+corePoolSize+"_"+maximumPoolSize+"_"+keepAliveTime+"_"+queueCapacity);

        // Keep-alive is measured in minutes. The queue is bounded, so threads beyond the core size
        // start only once it is full. No handler is given, so the default AbortPolicy rejects
        // tasks when both the queue and the maximum are full. maximumPoolSize must be at least
        // corePoolSize, or the constructor throws IllegalArgumentException.
        return new ThreadPoolExecutor(corePoolSize,
                maximumPoolSize,
                keepAliveTime,
                TimeUnit.MINUTES,
                new LinkedBlockingQueue<>(queueCapacity),
                new ThreadFactory() {
                    // The counter belongs to each pool, so names restart at 1: logMsg SPOOL_MAIN
                    // gives SPOOL_MAIN_TNO_1, SPOOL_MAIN_TNO_2 and so on.
                    final AtomicInteger sn = new AtomicInteger();

                    @Override
                    public Thread newThread(@Nonnull Runnable runnable) {
                        Thread t = new Thread(runnable);
                        t.setName(logMsg.toUpperCase()+"_TNO_" + sn.incrementAndGet());
                        return t;
                    }
                });
    }
}

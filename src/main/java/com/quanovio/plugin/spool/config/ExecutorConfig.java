/*
 * Creates thread pools whose core size and label come from the caller, while maximum size,
 * keep-alive minutes and queue capacity are read from SysDic on every call, so each pool reflects
 * the values current when it is built.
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

@Component
public class ExecutorConfig {
    private static final Logger log = LoggerFactory.getLogger(ExecutorConfig.class);

    @Autowired
    private SysDic sysDic;

    public  ExecutorService executorService(int corePoolSize, final String logMsg) {
        final int maximumPoolSize = sysDic.get("EXECUTOR|MAXIMUM_POOL_SIZE", Integer.class);
        final long keepAliveTime = sysDic.get("EXECUTOR|KEEP_ALIVE_TIME", Long.class);
        final int queueCapacity = sysDic.get("EXECUTOR|QUEUE_CAPACITY", Integer.class);
        log.info("init Executor " + logMsg +"_"+corePoolSize + "_" + maximumPoolSize + "_" + keepAliveTime + "_"+queueCapacity);

        // Threads beyond the core size start only once the bounded queue is full; when both the
        // queue and the maximum are full, the default policy throws RejectedExecutionException.
        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.MINUTES,
                new LinkedBlockingQueue<Runnable>(queueCapacity), new ThreadFactory() {
            // The counter is per pool, so a label of "report" yields REPORT_TNO_1, REPORT_TNO_2
            // and so on.
            final AtomicInteger sn = new AtomicInteger();

            @Override
            public Thread newThread(@Nonnull Runnable runnable) {
                Thread t = new Thread(runnable);
                t.setName(logMsg.toUpperCase()+"_TNO_"+sn.incrementAndGet());
                return t;
            }
        });
    }
}

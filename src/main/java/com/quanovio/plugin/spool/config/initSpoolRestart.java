/*
 * On application startup, runs abilityRestartService.doRestart asynchronously on a dedicated pool,
 * so startup does not wait for it. Failures are logged and swallowed. The pool is shut down when
 * the task finishes, whether it succeeded or failed.
 */
package com.quanovio.plugin.spool.config;

import com.quanovio.plugin.spool.mvc.service.task.AbilityRestartService;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;

/**
 * 激活重启执行
 **/

@Component
public class initSpoolRestart implements CommandLineRunner {

    private static final Logger log = LoggerFactory.getLogger(initSpoolRestart.class);

    /**
     * Core size of the restart pool; it defaults to 3 and must not exceed the dictionary's maximum
     * pool size.
     */
    @Value("${spool.restart.coreSize:3}")
    private Integer restartCoreSize;

    @Autowired
    private AbilityRestartService abilityRestartService;

    @Autowired
    private SpoolExecutorConfig spoolExecutorConfig;

    @Override
    public void run(String... args) throws Exception {

        log.info("重启消息池未推送数据！");


        // 异步执行，不能影响主流程
        final ExecutorService executorService = spoolExecutorConfig.executorService(restartCoreSize, "SPOOL_MAIN");

        CompletableFuture<Void> future = CompletableFuture.runAsync(() -> {
            try {
                abilityRestartService.doRestart();
            } catch (InterruptedException ex ) {
                log.error(ex.getMessage(), ex);
                // Wrapping the checked exception lets it leave the Runnable and reach
                // exceptionally.
                throw new RuntimeException(ex);
            }

        }, executorService).exceptionally(ex -> {
            log.info("重启消息池执行过程中发生异常！, ex:{}！", ex.getMessage());
            ex.printStackTrace();
            return null;
        });

        future.whenComplete((result, ex) -> {

            // shutdown accepts no new tasks; the restart task has finished by this point, so the
            // pool's threads can end.
            executorService.shutdown();
            log.info("重启消息池执行完成 释放完成！");

        });

    }
}

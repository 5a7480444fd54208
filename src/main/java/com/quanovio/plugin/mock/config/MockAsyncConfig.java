package com.quanovio.plugin.mock.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * 异步支持: runs @Async methods (the SAP purchase-order push) on Spring's task executor
 */
@Configuration
@EnableAsync
public class MockAsyncConfig {
}

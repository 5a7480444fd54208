/*
 * Stand-in for the platform library's id service (com.quanovio.atp): only the members the spool calls.
 */
package com.quanovio.atp.base.service;

/**
 * 全局 ID 生成
 */
public interface IdGenerator {

    long snowflakeId();

    String batchId();
}

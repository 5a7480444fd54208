/*
 * Three-way outcome: commit, roll back, or not yet known.
 */
package com.quanovio.plugin.uuid.mq.proxy.status;

public enum ProxyTransactionStatus {

    /**
     * 提交
     */
    COMMIT,

    /**
     * 回滚
     */
    ROLLBACK,

    /**
     * 未知
     */
    UNKNOW;
}

/*
 * Unchecked business exception that carries only a message, so callers need not declare it.
 */
package com.quanovio.plugin.uuid.base.exception;

/**
 * 业务异常
 */
public class InternalException extends RuntimeException {

    public InternalException(String msg) {
        super(msg);
    }

}

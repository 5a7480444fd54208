/*
 * Unchecked exception holding only a message, so callers need not declare it.
 */
package com.quanovio.plugin.base.exception;

/**
 * @Description: 系统内部异常
 */
public class InternalException extends RuntimeException {

    public InternalException(String msg) {
        super(msg);
    }
}

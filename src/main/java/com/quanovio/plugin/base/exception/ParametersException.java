/*
 * Reports failed input-parameter validation through ResourceException, always with error code
 * 7777.
 */
package com.quanovio.plugin.base.exception;

public class ParametersException extends ResourceException {

    private static final long serialVersionUID = -1L;

    public ParametersException(final String msg) {
        // The caller's message is appended after a fixed prefix.
        super("7777", "入参校验失败: " + msg);
    }
}

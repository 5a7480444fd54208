package com.quanovio.plugin.mock.exception;

/**
 * Unchecked MockException subtype that adds only a message constructor.
 */
public class CaseNotExistException extends MockException {
    public CaseNotExistException(String msg) {
        super(msg);
    }
}

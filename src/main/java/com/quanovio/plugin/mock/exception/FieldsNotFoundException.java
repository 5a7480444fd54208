package com.quanovio.plugin.mock.exception;

/**
 * Unchecked MockException subtype that adds only a message constructor.
 */
public class FieldsNotFoundException extends MockException {
    public FieldsNotFoundException(String msg) {
        super(msg);
    }
}

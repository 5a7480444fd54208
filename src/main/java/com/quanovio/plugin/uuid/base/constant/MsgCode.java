/*
 * Contract for types that pair a code string with a message text.
 */
package com.quanovio.plugin.uuid.base.constant;

public interface MsgCode {
    String getCode();

    String getMessage();
}

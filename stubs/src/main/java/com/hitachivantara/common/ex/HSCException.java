package com.hitachivantara.common.ex;

/**
 * Stand-in for the HCP SDK (not served by any registry): the SDK's checked exception.
 */
public class HSCException extends Exception {

    public HSCException(String message, Throwable cause) {
        super(message, cause);
    }
}

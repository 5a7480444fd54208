/*
 * Declares three request kinds as constants: put, modify and delete.
 */
package com.quanovio.plugin.enums;

public enum JdRequestType {

    put, modify, delete;

    private String type;

}

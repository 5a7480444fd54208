/*
 * Declares three request kinds as enum constants: put, modify and delete.
 */
package com.quanovio.plugin.enums;

public enum ContainRequestType {
    put, modify, delete;

    private String type;
}

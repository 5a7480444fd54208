package com.quanovio.plugin.nosql.constant;

/**
 * NoSQL null checks.
 */
public enum NosqlNullType {
    NULL, NOT_NULL
}

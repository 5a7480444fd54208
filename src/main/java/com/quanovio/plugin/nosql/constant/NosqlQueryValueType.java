package com.quanovio.plugin.nosql.constant;

/**
 * NoSQL value matching of a condition.
 */
public enum NosqlQueryValueType {
    ACCURATE, WILD_CARD
}

package com.quanovio.plugin.nosql.constant;

/**
 * NoSQL query kinds of a condition.
 */
public enum NosqlQueryType {
    ACCURATE, WILD_CARD, RANGE, NULL, NOT_NULL
}

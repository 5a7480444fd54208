package com.quanovio.plugin.nosql.constant;

/**
 * NoSQL aggregation types.
 */
public enum NosqlAggType {
    TERMS
}

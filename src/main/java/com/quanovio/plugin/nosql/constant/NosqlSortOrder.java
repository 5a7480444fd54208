package com.quanovio.plugin.nosql.constant;

/**
 * NoSQL sort orders.
 */
public enum NosqlSortOrder {
    ASC, DESC
}

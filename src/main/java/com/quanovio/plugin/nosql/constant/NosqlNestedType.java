package com.quanovio.plugin.nosql.constant;

/**
 * NoSQL whether a field lies in a nested list of objects (LIST) or in the document (BO).
 */
public enum NosqlNestedType {
    LIST, BO
}

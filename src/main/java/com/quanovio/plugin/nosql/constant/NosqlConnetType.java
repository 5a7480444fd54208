package com.quanovio.plugin.nosql.constant;

/**
 * NoSQL how a condition or group joins the others.
 */
public enum NosqlConnetType {
    AND, OR, NOT
}

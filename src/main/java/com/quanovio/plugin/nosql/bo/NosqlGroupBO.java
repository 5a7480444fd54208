/*
 * Holds one group-by field name with two flags, count and key; Lombok @Data generates its
 * accessors.
 */
package com.quanovio.plugin.nosql.bo;

import lombok.Data;

import java.io.Serializable;

/**
 * A group-by field.
 */
@Data
public class NosqlGroupBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldName;

    private boolean count;

    private boolean key;
}

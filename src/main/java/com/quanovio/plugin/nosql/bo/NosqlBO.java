package com.quanovio.plugin.nosql.bo;

import lombok.Data;

import java.io.Serializable;

/**
 * One document: its id (may be null for a generated one) and the object stored as its source.
 */
@Data
public class NosqlBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private Object object;
}

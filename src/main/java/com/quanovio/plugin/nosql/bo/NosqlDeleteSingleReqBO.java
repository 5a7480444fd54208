package com.quanovio.plugin.nosql.bo;

import lombok.Data;

import java.io.Serializable;

/**
 * Deletes the document with this id from the index.
 */
@Data
public class NosqlDeleteSingleReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String index;

    private String id;
}

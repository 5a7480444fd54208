package com.quanovio.plugin.nosql.bo;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * Deletes the documents with these ids from the index.
 */
@Data
public class NosqlDeleteBatchReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String index;

    private List<String> ids;
}

package com.quanovio.plugin.nosql.bo;

import lombok.Data;

import java.io.Serializable;
import java.util.Map;

/**
 * The fields to update on the document with this id.
 */
@Data
public class NosqlMapBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private Map<String, Object> maps;
}

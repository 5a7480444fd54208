/*
 * Single-document update request that pairs an index name with one NosqlBO; equals and hashCode
 * cover both fields.
 */
package com.quanovio.plugin.nosql.bo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.io.Serializable;

@ToString
@EqualsAndHashCode
@Data
public class NosqlUpdateSingleReqBO implements Serializable {

    private static final long serialVersionUID = 1699132269078517335L;

    /**
     * 索引：表名
     */
    private String index;

    private NosqlBO nosqlBO;
}

/*
 * Request pairing the target index, document or table name with the NosqlBuilder that describes
 * the query to run against it.
 */
package com.quanovio.plugin.nosql.bo;

import com.quanovio.plugin.nosql.impl.NosqlBuilder;
import lombok.Data;

import java.io.Serializable;

@Data
public class NosqlQueryByBuilderReqBO implements Serializable {

    private static final long serialVersionUID = 3942311990981751554L;

    /**
     * 索引名称或文档名称/表名称
     */
    private String index;

    /**
     * builder 构造对象
     */
    private NosqlBuilder nosqlBuilder;
}

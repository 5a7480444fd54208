/*
 * Carries a batch update request: the target index, the document ids, the values to write, and a
 * NosqlBuilder.
 */
package com.quanovio.plugin.nosql.bo;

import com.quanovio.plugin.nosql.impl.NosqlBuilder;
import lombok.Data;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Lombok builds getters, setters, equals, hashCode and toString over all four fields.
 */
@Data
@ToString
public class NosqlUpdateBatchByBuilderReqBO implements Serializable {

    private static final long serialVersionUID = 3942311990981751554L;
    /**
     * 索引：表名
     */
    private String index;

    /**
     * ES类型：唯一ID的集合
     */
    private List<String> ids;

    /**
     * 所要更新的值
     */
    private Map<String, Object> maps;

    /**
     * nosql 构建器
     */
    private NosqlBuilder nosqlBuilder;
}

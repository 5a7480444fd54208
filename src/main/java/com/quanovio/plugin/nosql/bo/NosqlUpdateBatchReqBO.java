/*
 * Carries a batch update request: the index, the document ids, the field values as a map and as a
 * NosqlMapBO list, and a forNull flag.
 */
package com.quanovio.plugin.nosql.bo;

import lombok.Data;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * forNull starts as false through its initializer, but as a boxed Boolean its setter also accepts
 * null.
 */
@Data
@ToString
public class NosqlUpdateBatchReqBO implements Serializable {

    private static final long serialVersionUID = -5527323277215484356L;
    /**
     * 索引：表名
     */
    private String index;

    /**
     * ES类型：唯一ID的集合
     */
    private List<String> ids;

    /**
     * 所要更新的字段值
     */
    private Map<String, Object> maps;

    /**
     * 所要更新的字段
     */
    private List<NosqlMapBO> nosqlBOList;

    /**
     * 是否强制写入空、null、[]等值。
     */
    private Boolean forNull = false;
}

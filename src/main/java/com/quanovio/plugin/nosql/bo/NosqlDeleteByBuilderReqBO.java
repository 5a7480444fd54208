/*
 * Request for deleteBatchByBuilder: it removes the documents in index that match the conditions in
 * nosqlBuilder, rather than documents chosen by id.
 */
package com.quanovio.plugin.nosql.bo;

import com.quanovio.plugin.nosql.impl.NosqlBuilder;
import lombok.Data;

import java.io.Serializable;

/**
 * <p> 根据查询条件删除数据
 *
 */
@Data
public class NosqlDeleteByBuilderReqBO implements Serializable {

    private static final long serialVersionUID = 3942311990981751554L;

    /**
     * ES 索引
     */
    private String index;

    /**
     * ES 查询 builder
     */
    private NosqlBuilder nosqlBuilder;
}

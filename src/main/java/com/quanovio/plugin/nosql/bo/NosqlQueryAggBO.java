/*
 * Describes one aggregation over fieldName, of the kind given by aggType, together with its
 * ordering entries.
 */
package com.quanovio.plugin.nosql.bo;

import com.quanovio.plugin.nosql.constant.NosqlAggType;
import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 聚合查询 BO
 *
 */
@Data
public class NosqlQueryAggBO implements Serializable{

    private static final long serialVersionUID = 4288507095614450529L;
    /**
     * 聚合字段
     */
    private String fieldName;

    /**
     * NoSql 聚合类别
     */
    private NosqlAggType aggType;

    /**
     * Starts as an empty list rather than null, so order entries can be added at once.
     */
    private List<NosqlOrderBO> nosqlOrderList = new ArrayList<NosqlOrderBO>();

}

/*
 * Carries query settings as one serializable object: paging that defaults to page 1 with 10 rows,
 * grouped query conditions, sort fields, grouping fields and aggregations.
 */
package com.quanovio.plugin.nosql.impl;

import com.quanovio.plugin.nosql.bo.NosqlGroupBO;
import com.quanovio.plugin.nosql.bo.NosqlOrderBO;
import com.quanovio.plugin.nosql.bo.NosqlQueryAggBO;
import com.quanovio.plugin.nosql.bo.NosqlQueryGroupBO;
import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Data
public class NosqlBuilder implements Serializable {


    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 3805981909903169924L;
    /**
     * 分页,页数
     */
    private Integer pageNo = 1;
    /**
     * 分页，行数
     */
    private Integer pageSize = 10;

    /**
     * 查询条件组装
     */
    private List<NosqlQueryGroupBO> nosqlQueryGroupList = new ArrayList<>();

    /**
     * 排序字段，升序，降序
     */
    private List<NosqlOrderBO> nosqlOrderList = new ArrayList<>();

    /**
     * 分组字段
     */
    private List<NosqlGroupBO> nosqlGroupList = new ArrayList<>();

    /**
     * Unlike the other lists, this one starts as null, so callers must null-check before iterating
     * or adding.
     */
    private List<NosqlQueryAggBO> nosqlQueryAggList;

}

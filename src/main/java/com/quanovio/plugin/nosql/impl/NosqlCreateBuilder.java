/*
 * Collects sort, grouping, query-group and aggregation entries into one NosqlBuilder created by
 * the constructor. Every method appends to a list or sets a value on that single builder and
 * returns it, so repeated calls accumulate rather than replace, and build hands back the same
 * object. After each append the whole list held here is handed to the builder by reference.
 */
package com.quanovio.plugin.nosql.impl;

import com.quanovio.plugin.nosql.bo.NosqlGroupBO;
import com.quanovio.plugin.nosql.bo.NosqlOrderBO;
import com.quanovio.plugin.nosql.bo.NosqlQueryAggBO;
import com.quanovio.plugin.nosql.bo.NosqlQueryBO;
import com.quanovio.plugin.nosql.bo.NosqlQueryGroupBO;
import com.quanovio.plugin.nosql.constant.NosqlAggType;
import com.quanovio.plugin.nosql.constant.NosqlConnetType;
import com.quanovio.plugin.nosql.constant.NosqlSortOrder;

import java.util.ArrayList;
import java.util.List;

public class NosqlCreateBuilder {

    /**
     * The single result object; every method returns this same instance, so callers holding an
     * earlier return value also see later changes.
     */
    private NosqlBuilder nosqlBuilder;
    /**
     * These lists are never cleared or trimmed here; each call only appends, so entries from all
     * earlier calls stay in place.
     */
    private List<NosqlOrderBO> nosqlOrderList;
    private List<NosqlGroupBO> nosqlGroupList;
    private List<NosqlQueryGroupBO> nosqlQueryGroupList;
    private List<NosqlQueryAggBO> nosqlQueryAggList;

    public NosqlCreateBuilder() {
        this.nosqlBuilder = new NosqlBuilder();
        this.nosqlOrderList = new ArrayList<>();
        this.nosqlGroupList = new ArrayList<>();
        this.nosqlQueryGroupList = new ArrayList<>();
        this.nosqlQueryAggList = new ArrayList<>();
    }

    /**
     * 查询条件分组
     *
     * @param nosqlQueryGroupBO
     * @return
     */
    public NosqlBuilder queryGroupList(List<NosqlQueryGroupBO> nosqlQueryGroupBO) {
        //添加参数
        nosqlQueryGroupList.addAll(nosqlQueryGroupBO);
        // The builder receives this list only after a query-group method has run; passing it again
        // on each call keeps the same reference, not a copy.
        nosqlBuilder.setNosqlQueryGroupList(nosqlQueryGroupList);
        return nosqlBuilder;
    }

    /**
     * 查询条件分组
     *
     * @param nosqlQueryBO
     * @return
     */
    public NosqlBuilder queryGroup(List<NosqlQueryBO> nosqlQueryBO) {
        // Defaults the connection type to AND.
        return queryGroup(nosqlQueryBO, NosqlConnetType.AND);
    }

    /**
     * 查询条件分组
     *
     * @param nosqlQueryBO
     * @param connetType   and/or
     * @return
     */
    public NosqlBuilder queryGroup(List<NosqlQueryBO> nosqlQueryBO, NosqlConnetType connetType) {
        NosqlQueryGroupBO nosqlQueryGroupBO = new NosqlQueryGroupBO();
        //添加参数
        nosqlQueryGroupBO.setNosqlQueryList(nosqlQueryBO);
        nosqlQueryGroupBO.setConnetType(connetType);
        // Appended after any groups added earlier, including those from queryGroupList, so the
        // list follows the order of the calls.
        nosqlQueryGroupList.add(nosqlQueryGroupBO);
        nosqlBuilder.setNosqlQueryGroupList(nosqlQueryGroupList);
        return nosqlBuilder;
    }

    /**
     * 查询条件聚合
     *
     * @param fieldName
     * @return
     */
    public NosqlBuilder queryAgg(String fieldName) {
        NosqlQueryAggBO nosqlQueryAggBO = new NosqlQueryAggBO();
        //添加参数
        nosqlQueryAggBO.setFieldName(fieldName);
        // The aggregation type is fixed to TERMS; neither overload lets the caller pick another.
        nosqlQueryAggBO.setAggType(NosqlAggType.TERMS);
        nosqlQueryAggList.add(nosqlQueryAggBO);
        nosqlBuilder.setNosqlQueryAggList(nosqlQueryAggList);
        return nosqlBuilder;
    }

    /**
     * 查询条件聚合
     *
     * @param fieldName
     * @param nosqlOrderList
     * @return
     */
    public NosqlBuilder queryAgg(String fieldName, List<NosqlOrderBO> nosqlOrderList) {
        NosqlQueryAggBO nosqlQueryAggBO = new NosqlQueryAggBO();
        //添加参数
        nosqlQueryAggBO.setFieldName(fieldName);
        nosqlQueryAggBO.setAggType(NosqlAggType.TERMS);
        // The parameter hides the field of the same name, so these aggregation orders stay
        // separate from the list that orderBy fills.
        nosqlQueryAggBO.setNosqlOrderList(nosqlOrderList);
        nosqlQueryAggList.add(nosqlQueryAggBO);
        nosqlBuilder.setNosqlQueryAggList(nosqlQueryAggList);
        return nosqlBuilder;
    }

    /**
     * set pageNo
     *
     * @param pageNo pageNo
     * @return
     */
    public NosqlBuilder pageNo(Integer pageNo) {
        // Passed through unchecked; null, zero or negative values are not rejected here.
        nosqlBuilder.setPageNo(pageNo);
        return nosqlBuilder;
    }

    /**
     * set pageSize
     *
     * @param pageSize pageSize
     * @return
     */
    public NosqlBuilder pageSize(Integer pageSize) {
        nosqlBuilder.setPageSize(pageSize);
        return nosqlBuilder;
    }

    /**
     * 排序字段
     *
     * @param fieldName 字段属性
     * @param order     排序
     * @return
     */
    public NosqlBuilder orderBy(String fieldName, NosqlSortOrder order) {
        NosqlOrderBO nosqlOrderBO = new NosqlOrderBO();
        //添加参数
        nosqlOrderBO.setFieldName(fieldName);
        nosqlOrderBO.setSortOrder(order);
        // Calling orderBy twice for the same field adds two entries; duplicates are not merged.
        nosqlOrderList.add(nosqlOrderBO);
        nosqlBuilder.setNosqlOrderList(nosqlOrderList);
        return nosqlBuilder;
    }

    /**
     * 分组字段
     *
     * @param fieldName 分组属性
     * @return
     */
    public NosqlBuilder groupBy(String fieldName) {
        // For example, groupBy("city") is the same as groupBy("city", true, false).
        return groupBy(fieldName, true, false);
    }

    /**
     * 分组字段
     *
     * @param fieldName 分组属性
     * @param isKey     是否其key
     * @return
     */
    public NosqlBuilder groupBy(String fieldName, boolean isKey) {
        return groupBy(fieldName, isKey, false);
    }

    /**
     * 分组字段
     *
     * @param fieldName 分组属性
     * @param isKey     是否其key
     * @param isCount   是否统计
     * @return
     */
    public NosqlBuilder groupBy(String fieldName, boolean isKey, boolean isCount) {
        NosqlGroupBO nosqlGroupBO = new NosqlGroupBO();
        //添加参数
        nosqlGroupBO.setFieldName(fieldName);
        nosqlGroupBO.setCount(isCount);
        nosqlGroupBO.setKey(isKey);
        nosqlGroupList.add(nosqlGroupBO);
        nosqlBuilder.setNosqlGroupList(nosqlGroupList);
        return nosqlBuilder;
    }

    public NosqlBuilder build() {
        // No copy is made, so calls made on this object after build still change the returned
        // builder.
        return nosqlBuilder;
    }

}

/*
 * Declares the storage-side operations available to a NosqlClient through setNosqlManager:
 * builder-driven and paged queries, aggregations, single and batch writes keyed by id,
 * condition-based deletes, and script or query-driven updates. The query methods, the batch update
 * methods and both updateByScript forms declare IOException, and updateData declares Exception.
 * The add, delete and updateByQuery methods declare no checked exception.
 */
package com.quanovio.plugin.nosql;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.nosql.bo.NosqlQueryByBuilderRsqBO;
import com.quanovio.plugin.nosql.impl.NosqlBuilder;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface NosqlManager {

    /**
     * Shares its response type with aggregateByFields and queryAll, so search results in all three
     * reach callers in the same shape.
     */
    NosqlQueryByBuilderRsqBO queryForBuilder(String index, NosqlBuilder builder) throws IOException;

    /**
     * 聚合查询
     */
    NosqlQueryByBuilderRsqBO aggregateByFields(String index, NosqlBuilder builder) throws IOException;

    /**
     * 查询全部
     */
    NosqlQueryByBuilderRsqBO queryAll(String index, int pageNo, int pageSize) throws IOException;

    /**
     * 添加数据
     */
    String addData(String index, String id, JSONObject json);

    /**
     * 批量添加数据
     */
    void addBatch(String index, List<Map<String, JSONObject>> values);

    /**
     * 根据条件删除数据
     */
    Boolean deleteDataByCondition(String endPoint, JSONObject qryJson);

    /**
     * 更新数据
     */
    Boolean updateData(String index, String id, JSONObject data) throws Exception;

    /**
     * 批量更新数据
     *
     * @param datas <pre>
     *          key-value
     *          key-id
     *          value-object
     *          </pre>
     */
    Boolean updateBatchData(String index, Map<String, Map<String, Object>> datas) throws IOException;

    /**
     * 把值为null的字段添到进批量更新的语句
     */
    Boolean updateBatchDataForNull(String index, Map<String, Map<String, Object>> datas) throws IOException;

    /**
     * 删除数据
     */
    Boolean deleteData(String index, String id);

    /**
     * 批量删除数据
     */
    Boolean deleteBatchData(String index, List<String> values);

    /**
     * 自定义查询语句
     */
    String updateByQuery(String index, String json);

    /**
     * 批量更新
     */
    void updateByScript(String index, String id, String arrayFieldName, String idFieldName, String idValue,
                                           Map<String, Object> newParams) throws IOException;



    /**
     * This overload selects documents with a NosqlBuilder instead of a single id, and unlike the
     * id form it returns a String.
     */
    String updateByScript(String index, NosqlBuilder builder, String arrayFieldName, String idFieldName, String idValue,
                              Map<String, Object> newParams) throws IOException;
}

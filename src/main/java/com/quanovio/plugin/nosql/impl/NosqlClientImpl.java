/*
 * Turns request objects into calls on a NosqlManager and wraps the outcome in a response object.
 * Most request methods check their required fields in a fixed order and return at the first one
 * that is missing. They then turn payload beans into fastjson JSONObjects by serialising and
 * reparsing them, call one manager method, and report a false, blank or caught result as code
 * 8888. The manager field is the only shared state, and it is read once validation passes. The
 * plain-argument methods near the end forward straight to the manager, with no checks and no
 * response wrapping.
 */
package com.quanovio.plugin.nosql.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.nosql.NosqlClient;
import com.quanovio.plugin.nosql.NosqlManager;
import com.quanovio.plugin.nosql.bo.NosqlAddBatchReqBO;
import com.quanovio.plugin.nosql.bo.NosqlAddBatchRsqBO;
import com.quanovio.plugin.nosql.bo.NosqlAddSingleReqBO;
import com.quanovio.plugin.nosql.bo.NosqlAddSingleRsqBO;
import com.quanovio.plugin.nosql.bo.NosqlBO;
import com.quanovio.plugin.nosql.bo.NosqlDeleteBatchReqBO;
import com.quanovio.plugin.nosql.bo.NosqlDeleteBatchRsqBO;
import com.quanovio.plugin.nosql.bo.NosqlDeleteByBuilderReqBO;
import com.quanovio.plugin.nosql.bo.NosqlDeleteByBuilderRsqBO;
import com.quanovio.plugin.nosql.bo.NosqlDeleteSingleReqBO;
import com.quanovio.plugin.nosql.bo.NosqlDeleteSingleRsqBO;
import com.quanovio.plugin.nosql.bo.NosqlMapBO;
import com.quanovio.plugin.nosql.bo.NosqlQueryByBuilderReqBO;
import com.quanovio.plugin.nosql.bo.NosqlQueryByBuilderRsqBO;
import com.quanovio.plugin.nosql.bo.NosqlUpdateArrayFieldReqBO;
import com.quanovio.plugin.nosql.bo.NosqlUpdateArrayFieldRsqBO;
import com.quanovio.plugin.nosql.bo.NosqlUpdateBatchByBuilderReqBO;
import com.quanovio.plugin.nosql.bo.NosqlUpdateBatchByBuilderRsqBO;
import com.quanovio.plugin.nosql.bo.NosqlUpdateBatchReqBO;
import com.quanovio.plugin.nosql.bo.NosqlUpdateBatchRsqBO;
import com.quanovio.plugin.nosql.bo.NosqlUpdateSingleReqBO;
import com.quanovio.plugin.nosql.bo.NosqlUpdateSingleRsqBO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request/response facade over NosqlManager. Validation failures and most caught errors come back
 * as a response with respCode "8888" and a message in respDesc instead of an exception; on success
 * this class sets no code.
 */
public class NosqlClientImpl implements NosqlClient {
    private static final Logger log = LoggerFactory.getLogger( NosqlClientImpl.class );

    /**
     * Stays null until setNosqlManager runs. In queryByBuilder, updateSingle, updateBatch and
     * updateArrayField the manager call sits inside a try, so a missing manager comes back as an
     * 8888 response; addSingle, addBatch, deleteSingle and deleteBatch call it unguarded and would
     * throw.
     */
    private NosqlManager nosqlManager;

    /**
     * Every operation delegates to this manager, so it must be set before the first call.
     */
    @Override
    public void setNosqlManager(NosqlManager nosqlManager) {
        this.nosqlManager = nosqlManager;
    }

    /**
     * Picks one of four manager calls. With no builder it takes the default first page. If all
     * four builder lists are null it uses the builder's own paging. If the aggregation list is set
     * it aggregates. Otherwise it runs queryForBuilder. Example: a builder with only an order list
     * falls through to queryForBuilder, while one with an aggregation list aggregates whatever
     * else is set.
     */
    @Override
    public NosqlQueryByBuilderRsqBO queryByBuilder(NosqlQueryByBuilderReqBO reqBO){
        // Each successful path replaces this instance with the manager's own response, so this
        // fresh object is returned only after a validation failure or an exception thrown before
        // any assignment.
        NosqlQueryByBuilderRsqBO rsqBO = new NosqlQueryByBuilderRsqBO();
        // 3、入参校验
        // 3-1、index必填
        if(StringUtils.isBlank(reqBO.getIndex())){
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc("查询数据失败：索引名称[index]不能为空");

            return rsqBO;
        }
        // The index check sits outside the try, so a blank index is reported without touching the
        // manager; anything the manager throws below becomes "8888" plus the exception message.
        try {
            NosqlBuilder nosqlBuilder = reqBO.getNosqlBuilder();

            if (nosqlBuilder == null) {
                // With no builder the query falls back to the first page of 10 documents.
                rsqBO = nosqlManager.queryAll(reqBO.getIndex(), 1, 10);

                return rsqBO;
            }

            // Only when all four lists are null is the builder's paging used for a plain query; an
            // empty but non-null list still goes on to the builder paths.
            if (nosqlBuilder.getNosqlQueryGroupList() == null &&
                    nosqlBuilder.getNosqlGroupList() == null &&
                    nosqlBuilder.getNosqlOrderList() == null &&
                    nosqlBuilder.getNosqlQueryAggList() == null) {
                rsqBO = nosqlManager.queryAll(reqBO.getIndex(), nosqlBuilder.getPageNo(), nosqlBuilder.getPageSize());

                return rsqBO;
            }

            //如果有聚合的传入则走聚合，否则走普通查询
            if(nosqlBuilder.getNosqlQueryAggList() != null){
                rsqBO = nosqlManager.aggregateByFields(reqBO.getIndex(),nosqlBuilder);
                return  rsqBO;
            }
            // 4、调用构造查询方法
            rsqBO = nosqlManager.queryForBuilder(reqBO.getIndex(), nosqlBuilder);
        }catch (Exception e){
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc("查询数据失败：" + e.getMessage());
        }
        return rsqBO;
    }

    /**
     * Checks index, then nosqlBO, then nosqlBO.object. The id is passed on even when null or
     * blank. The manager call has no try, so its exceptions reach the caller instead of becoming
     * 8888.
     */
    @Override
    public NosqlAddSingleRsqBO addSingle(NosqlAddSingleReqBO reqBO){
        NosqlAddSingleRsqBO rsqBO = new NosqlAddSingleRsqBO();
        // 3、入参校验
        // 3-1、index必填
        if(StringUtils.isBlank(reqBO.getIndex())){
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc("新增数据（单条）失败：索引名称[index]不能为空");

            return rsqBO;
        }
        // 3-2、nosqlBO必填
        if(reqBO.getNosqlBO() == null){
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc("新增数据（单条）失败：内容BO[nosqlBO]不能为空");

            return rsqBO;
        }
        // 3-3、nosqlBO.object必填
        if(reqBO.getNosqlBO().getObject() == null){
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc("新增数据（单条）失败：泛化BO[nosqlBO.object]不能为空");

            return rsqBO;
        }
        // 3-4、nosqlBO.id有可能为空

        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(reqBO.getNosqlBO().getObject()));
        // 4、执行新增数据（单条）
        String result = nosqlManager.addData(reqBO.getIndex(), reqBO.getNosqlBO().getId(), jsonObject);
        // 5、添加成功，则有id返回，添加失败，id返回为空
        if(StringUtils.isNotBlank(result)){
            // The manager's non-blank return string is reported to the caller through respDesc.
            rsqBO.setRespDesc(result);

            return rsqBO;
        }

        // A null or blank string from addData is the only failure signal this method reads.
        rsqBO.setRespCode("8888");
        rsqBO.setRespDesc("新增数据（单条）失败：执行失败");

        return rsqBO;
    }

    /**
     * Emptiness of nosqlBOList is checked before filtering, so a list holding only null objects
     * passes validation. The outcome of the manager's addBatch is not read. Unless it throws, the
     * response comes back with no code and no description.
     */
    @Override
    public NosqlAddBatchRsqBO addBatch(NosqlAddBatchReqBO reqBO){
        NosqlAddBatchRsqBO rsqBO = new NosqlAddBatchRsqBO();
        // 3、入参校验
        // 3-1、index索引名称必填
        if(StringUtils.isBlank(reqBO.getIndex())){
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc("新增数据（批量）失败：索引名称[index]不能为空");

            return rsqBO;
        }
        // 3-2、nosqlBOList内容集合必填
        if(reqBO.getNosqlBOList() == null || reqBO.getNosqlBOList().size() == 0){
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc("新增数据（批量）失败：内容BO[nosqlBOList]不能为空");

            return rsqBO;
        }

        List<Map<String,JSONObject>> list = new ArrayList<>();
        // Entries whose object is null are skipped, so if every object is null an empty list is
        // still handed to addBatch.
        for (NosqlBO nosqlBO : reqBO.getNosqlBOList()) {
            // 集合中如果对象为空，则直接跳过这条记录的存储
            if(nosqlBO.getObject() == null){
                continue;
            }

            Map<String,JSONObject> map = new HashMap<>();

            // The serialise-and-reparse step turns any bean into a JSONObject keyed by its
            // serialised property names, which is the shape addBatch takes.
            JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(nosqlBO.getObject()));

            // Each map holds exactly one id-to-document entry; the id may be null or blank and is
            // passed on unchanged.
            map.put(nosqlBO.getId(), jsonObject);

            list.add(map);
        }

        // 4、执行新增数据（批量）
        nosqlManager.addBatch(reqBO.getIndex(), list);

        // Reaching here only means addBatch returned without throwing.
        return rsqBO;
    }

    /**
     * The JSON conversion runs before the try, so a serialisation error propagates. Only the
     * manager call and its false result become 8888 responses.
     */
    @Override
    public NosqlUpdateSingleRsqBO updateSingle(NosqlUpdateSingleReqBO reqBO){
        NosqlUpdateSingleRsqBO rsqBO = new NosqlUpdateSingleRsqBO();
        // 3、入参校验
        // 3-1、index索引名称必填
        if(StringUtils.isBlank(reqBO.getIndex())){
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc("更新数据（单条）失败：索引名称[index]不能为空");

            return rsqBO;
        }
        // 3-2、nosqlBO必填
        if(reqBO.getNosqlBO() == null){
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc("更新数据（单条）失败：内容BO[nosqlBO]不能为空");

            return rsqBO;
        }
        // 3-3、nosqlBO.object必填
        if(reqBO.getNosqlBO().getObject() == null){
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc("更新数据（单条）失败：泛化BO[nosqlBO.object]不能为空");

            return rsqBO;
        }
        // 3-4、nosqlBO.id有可能为空

        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(reqBO.getNosqlBO().getObject()));

        // 4、执行更新数据（单条）
        try {
            boolean result = nosqlManager.updateData(reqBO.getIndex(), reqBO.getNosqlBO().getId(), jsonObject);

            // 5、更新成功，则返回true，否则返回false
            if (result) {
                // A true result returns the response with no code or description set.
                return rsqBO;
            }

            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc("执行失败");
        } catch (Exception e) {
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc("更新数据（单条）失败：" + e.getMessage());
        }

        return rsqBO;
    }

    /**
     * Builds an id-to-fields map from two optional sources and sends it in a single manager call.
     * Example: ids ["a","b"] with maps {x:1}, plus nosqlBOList [{id:"b", maps {y:2}}], gives
     * {a:{x:1}, b:{y:2}}. With both sources null the map is empty and the call still goes ahead.
     */
    @Override
    public NosqlUpdateBatchRsqBO updateBatch(NosqlUpdateBatchReqBO reqBO){
        NosqlUpdateBatchRsqBO rsqBO = new NosqlUpdateBatchRsqBO();
        // 3、入参校验
        // 3-1、index索引名称必填
        if(StringUtils.isBlank(reqBO.getIndex())){
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc("批量更新数据（只更新有值的字段）失败：索引名称[index]不能为空");

            return rsqBO;
        }

        // 4、根据参数提供方式，调用批量修改逻辑
        Map<String, Map<String,Object>> maps = new HashMap<>();
        // The same maps instance is shared by every id in ids; entries with null or empty maps are
        // left out.
        if(reqBO.getIds() != null){
            for (String id: reqBO.getIds()) {
                if(reqBO.getMaps() != null && !reqBO.getMaps().isEmpty()){
                    // If ids holds duplicates they collapse into one key, since HashMap keeps one
                    // entry per id.
                    maps.put(id, reqBO.getMaps());
                }
            }
        }

        // This list is merged after ids, so for an id present in both sources its own maps replace
        // the shared ones. If neither source yields an entry, an empty map is still sent.
        if(reqBO.getNosqlBOList() != null){
            for (NosqlMapBO nosqlBO: reqBO.getNosqlBOList()) {
                if(nosqlBO.getMaps() != null && !nosqlBO.getMaps().isEmpty()){
                    // A null id here becomes a null HashMap key, which is kept and passed on.
                    maps.put(nosqlBO.getId(), nosqlBO.getMaps());
                }
            }
        }

        Boolean result = false;
        try{

            // 5、执行更新数据（只更新有值的字段）
            if(reqBO.getForNull()){
                result = nosqlManager.updateBatchDataForNull(reqBO.getIndex(), maps);
            }else{
                result = nosqlManager.updateBatchData(reqBO.getIndex(), maps);
            }
            // 6、执行结果
            if(!result){
                rsqBO.setRespCode("8888");
                rsqBO.setRespDesc("批量更新数据失败");
            }
        }catch (Exception e){
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc("批量更新数据失败：" + e.getMessage());
            e.printStackTrace();
        }

        return rsqBO;
    }

    /**
     * Updates one element of an array field, found by an id field name and value, either in a
     * single document by id or in the documents the builder matches. Validation runs in this
     * order: index, id-or-builder, arrayFieldName, idFieldName, idValue. A blank id with a
     * non-null builder passes the second check and takes the builder path.
     */
    @Override
    public NosqlUpdateArrayFieldRsqBO updateArrayField(NosqlUpdateArrayFieldReqBO reqBO){
        NosqlUpdateArrayFieldRsqBO rsqBO = new NosqlUpdateArrayFieldRsqBO();
        // 3、入参校验
        // 3-1、index索引名称必填
        if(StringUtils.isBlank(reqBO.getIndex())){
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc("批量更新数据（只更新有值的字段）失败：索引名称[index]不能为空");

            return rsqBO;
        }
        // 3-2、接口入参说明：
        // nosqlBuilder走条件更新
        // id指定文档ID直接更新，这两类参数至少存在一个，如果id和nosqlBuilder同时存在，则优先使用id

        // id和nosqlBuilder至少有一个不为空
        if(StringUtils.isBlank(reqBO.getId()) && reqBO.getNosqlBuilder() == null){
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc("批量更新数据（只更新有值的字段）失败：文档ID[id]和nosql构造器[nosqlBuilder]至少有一个不能为空");

            return rsqBO;
        }

        // 数组字段名称必填
        if(StringUtils.isBlank(reqBO.getArrayFieldName())){
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc("批量更新数据（只更新有值的字段）失败：数组字段名称[arrayFieldName]不能为空");

            return rsqBO;
        }

        // 数组ID字段名称必填
        if(StringUtils.isBlank(reqBO.getIdFieldName())){
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc("批量更新数据（只更新有值的字段）失败：数组ID字段名称[idFieldName]不能为空");

            return rsqBO;
        }

        // 数组ID必填
        if(StringUtils.isBlank(reqBO.getIdValue())){
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc("批量更新数据（只更新有值的字段）失败：数组ID[idValue]不能为空");

            return rsqBO;
        }

        // 4、执行更新数据（更新数组字段（指定数组ID））
        try{
            // When both are given, id wins and nosqlBuilder is ignored. Only the builder path
            // returns text, which becomes respDesc; maps is passed as given and may be null.
            if(StringUtils.isBlank(reqBO.getId())){
                String res = nosqlManager.updateByScript(reqBO.getIndex(), reqBO.getNosqlBuilder(),
                        reqBO.getArrayFieldName(), reqBO.getIdFieldName(), reqBO.getIdValue(), reqBO.getMaps());
                // Only the builder overload's returned text reaches the caller, even when that
                // text is null.
                rsqBO.setRespDesc(res);
            }else{
                // The id overload's outcome is not read. Success leaves the response empty, and
                // only an exception marks it 8888.
                nosqlManager.updateByScript(reqBO.getIndex(), reqBO.getId(), reqBO.getArrayFieldName(),
                        reqBO.getIdFieldName(), reqBO.getIdValue(), reqBO.getMaps());
            }
        }catch (Exception e){
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc("更新数组字段（指定数组ID）失败：" + e.getMessage());

            e.printStackTrace();
        }

        return rsqBO;
    }

    @Override
    public NosqlUpdateBatchByBuilderRsqBO updateBatchByBuilder(NosqlUpdateBatchByBuilderReqBO reqBO) {
        return null;
    }

    /**
     * Both index and id must be non-blank. deleteData is called without a try, so its exceptions
     * propagate rather than becoming 8888.
     */
    @Override
    public NosqlDeleteSingleRsqBO deleteSingle(NosqlDeleteSingleReqBO reqBO){
        NosqlDeleteSingleRsqBO rsqBO = new NosqlDeleteSingleRsqBO();
        // 3、入参校验
        // 3-1、index索引名称必填
        if(StringUtils.isBlank(reqBO.getIndex())){
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc("删除数据（单条）失败：索引名称[index]不能为空");

            return rsqBO;
        }
        // 3-2、id必填
        if(StringUtils.isBlank(reqBO.getId())){
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc("删除数据（单条）失败：ID[id]不能为空");

            return rsqBO;
        }

        // 4、执行删除数据（单条）
        boolean result = nosqlManager.deleteData(reqBO.getIndex(), reqBO.getId());

        // 5、删除成功，则返回true，否则返回false
        if(result){
            return rsqBO;
        }

        rsqBO.setRespCode("8888");
        rsqBO.setRespDesc("执行失败");

        return rsqBO;
    }

    /**
     * The ids list is passed to the manager unchanged, including any blank or duplicate entries.
     * Only a null or empty list is rejected here.
     */
    @Override
    public NosqlDeleteBatchRsqBO deleteBatch(NosqlDeleteBatchReqBO reqBO){
        NosqlDeleteBatchRsqBO rsqBO = new NosqlDeleteBatchRsqBO();
        // 3、入参校验
        // 3-1、index索引名称必填
        if(StringUtils.isBlank(reqBO.getIndex())){
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc("删除数据（单条）失败：索引名称[index]不能为空");

            return rsqBO;
        }
        // 3-2、id集合必填
        if(reqBO.getIds() == null || reqBO.getIds().isEmpty()){
            rsqBO.setRespCode("8888");
            rsqBO.setRespDesc("删除数据（单条）失败：ID列表[ids]不能为空");

            return rsqBO;
        }

        // 4、执行删除数据（批量）
        boolean result = nosqlManager.deleteBatchData(reqBO.getIndex(), reqBO.getIds());

        // 5、删除成功，则返回true，否则返回false
        if(result){
            return rsqBO;
        }

        rsqBO.setRespCode("8888");
        rsqBO.setRespDesc("执行失败");

        return rsqBO;
    }

    @Override
    public NosqlDeleteByBuilderRsqBO deleteBatchByBuilder(NosqlDeleteByBuilderReqBO reqBO) {
        return null;
    }

    /**
     * Unlike the request methods, this and the forwarding methods below skip validation and the
     * response wrapper. They return the manager's raw value, and any exception reaches the caller.
     */
    public String addData(String index, String id, JSONObject object) {
        return nosqlManager.addData(index, id, object);
    }

    public Boolean deleteSingle(String index, String id) {
        return null;
    }

    /**
     * The list is handed over as built by the caller. Each map is expected to hold id-to-document
     * entries, the same shape the request-based addBatch assembles.
     */
    public void addBatch(String index, List<Map<String, JSONObject>> list) {
        nosqlManager.addBatch(index, list);
    }

    /**
     * The endPoint argument goes to the manager in the position where other methods pass an index,
     * and qryJson is forwarded as given.
     */
    public Boolean deleteDataByCondition(String endPoint, JSONObject qryJson) {
        return nosqlManager.deleteDataByCondition(endPoint, qryJson);
    }

    /**
     * The checked Exception declared by updateData passes straight through here, where the
     * request-based updateSingle would catch it.
     */
    public Boolean updateData(String index, String id, JSONObject qryJson) throws Exception {
        return nosqlManager.updateData(index, id, qryJson);
    }

    /**
     * Takes the same id-to-fields map that updateBatch assembles, but no entries are filtered or
     * merged here.
     */
    public Boolean updateBatchData(String index, Map<String, Map<String, Object>> maps)
            throws IOException {
        return nosqlManager.updateBatchData(index, maps);
    }

    /**
     * Same call as the request-based deleteSingle, but a false result is returned as is instead of
     * being mapped to 8888.
     */
    public Boolean deleteData(String index, String id) {
        return nosqlManager.deleteData(index, id);
    }

    public Boolean deleteBatchData(String index, List<String> ids) {
        return nosqlManager.deleteBatchData(index, ids);
    }

    /**
     * Takes the query as a raw JSON string rather than a JSONObject and returns whatever text the
     * manager produces.
     */
    public String updateByQuery(String index, String qryJson) {
        return nosqlManager.updateByQuery(index, qryJson);
    }

}

/*
 * Manages the configuration tied to an HSN. doAddService clones the rules of a reference HSN onto
 * a new one: group rules and task rules are shared rows edited in place, while garbage, rechecking
 * and retry rules are copied as new rows. The mapping methods record, delete and list
 * origin-to-reference pairs. doSelectHsnService swaps a mapped HSN for its reference before it
 * reads rules. Cloning and mapping are separate calls, so a caller that wants lookups on the new
 * HSN to resolve to the reference must also call doAddMappingService.
 */
package com.quanovio.plugin.spool.mvc.service.manage.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.atp.base.service.IdGenerator;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.mapper.SpoolHsnMappingMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolMsgGarbageFieldMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolMsgGroupRulesMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolMsgRecheckingFieldMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolMsgTaskRulesMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolRetryRulesMapper;
import com.quanovio.plugin.spool.mvc.model.po.MsgGarbageFieldPo;
import com.quanovio.plugin.spool.mvc.model.po.MsgGroupRulesPo;
import com.quanovio.plugin.spool.mvc.model.po.MsgRecheckingFieldPo;
import com.quanovio.plugin.spool.mvc.model.po.MsgTaskRulesPo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolHsnMappingPo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolRetryRulesPo;
import com.quanovio.plugin.spool.mvc.model.req.AbilityManageHsnReqBo;
import com.quanovio.plugin.spool.mvc.model.req.AbilitySelectHsnReqBo;
import com.quanovio.plugin.spool.mvc.service.manage.AbilityManageHsnService;
import com.quanovio.plugin.spool.utils.RefField;
import com.quanovio.plugin.spool.utils.ValidBatchUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;

@Service
public class AbilityManageHsnServiceImpl implements AbilityManageHsnService{
    @Resource
    private SpoolHsnMappingMapper spoolHsnMappingMapper;
    @Resource
    private SpoolMsgGroupRulesMapper spoolMsgGroupRulesMapper;
    @Resource
    private SpoolMsgGarbageFieldMapper spoolMsgGarbageFieldMapper;
    @Resource
    private SpoolMsgRecheckingFieldMapper spoolMsgRecheckingFieldMapper;
    @Resource
    private SpoolRetryRulesMapper spoolRetryRulesMapper;
    @Resource
    private SpoolMsgTaskRulesMapper spoolMsgTaskRulesMapper;
    /**
     * Supplies the snowflake ids used as primary keys for every row this class inserts.
     */
    @Autowired
    private IdGenerator idGenerator;
    /**
     * 添加能力
     */
    @Override
    @Transactional
    public SpoolRspBo<JSONObject> doAddService(AbilityManageHsnReqBo reqBo) {
        // 非空校验
        ValidBatchUtils.isNotEmpty(reqBo, RefField.delay(AbilityManageHsnReqBo::getCreateHsn), RefField.delay(AbilityManageHsnReqBo::getReferenceHsn));

        //查询所有包含指定关键字的数据
        List<MsgGroupRulesPo> referenceMsgGroupRulesPoList = spoolMsgGroupRulesMapper.selectAllByLikeMsgHsns(reqBo.getReferenceHsn());
        //将所有通过like模糊匹配上的都加上新的关键字
        for (MsgGroupRulesPo createMsgGroupRulesPo : referenceMsgGroupRulesPoList){
            // The new HSN is appended to the stored list, so the row now serves both HSNs. For
            // example, msgHsns "A1,R1" with create "N1" becomes "A1,R1,N1".
            createMsgGroupRulesPo.setMsgHsns(createMsgGroupRulesPo.getMsgHsns()+","+reqBo.getCreateHsn());
        }
        //批量更新
        int msgGroupRulesNum = spoolMsgGroupRulesMapper.updateBatch(referenceMsgGroupRulesPoList);

        //查询所有给定的数据
        MsgGarbageFieldPo referenceMsgGarbageFieldPo = new MsgGarbageFieldPo();
        // Only msgHsn is set on this probe object, and it is passed to selectByAll as the query
        // condition.
        referenceMsgGarbageFieldPo.setMsgHsn(reqBo.getReferenceHsn());
        List<MsgGarbageFieldPo> msgGarbageFieldPoList = spoolMsgGarbageFieldMapper.selectByAll(referenceMsgGarbageFieldPo);
        //将所有数据改成需要添加的字段
        for (MsgGarbageFieldPo createMsgGarbageField : msgGarbageFieldPoList){
            // Each copied row gets a fresh id, so the batch insert adds new rows rather than
            // reusing the reference rows' keys.
            createMsgGarbageField.setGarbageFieldId(String.valueOf(idGenerator.snowflakeId()));
            // Switching msgHsn to the new HSN is what turns the fetched reference rows into the
            // new HSN's copies; every other field keeps the reference row's value.
            createMsgGarbageField.setMsgHsn(reqBo.getCreateHsn());
        }
        //批量更新
        int msgGarbageFieldNum = spoolMsgGarbageFieldMapper.batchInsert(msgGarbageFieldPoList);

        //查询所有给定的数据
        MsgRecheckingFieldPo referenceMsgRecheckingFieldPo = new MsgRecheckingFieldPo();
        referenceMsgRecheckingFieldPo.setMsgHsn(reqBo.getReferenceHsn());
        List<MsgRecheckingFieldPo> msgRecheckingFieldPoList = spoolMsgRecheckingFieldMapper.selectByAll(referenceMsgRecheckingFieldPo);
        //将所有数据改成需要添加的字段
        for (MsgRecheckingFieldPo createMsgRechecking : msgRecheckingFieldPoList){
            createMsgRechecking.setRecheckingFieldId(String.valueOf(idGenerator.snowflakeId()));
            createMsgRechecking.setMsgHsn(reqBo.getCreateHsn());
            createMsgRechecking.setMsgHsn(reqBo.getCreateHsn());
            // Only the rechecking copies get fresh created and updated times. The garbage and
            // retry copies keep whatever times were read from the reference rows.
            createMsgRechecking.setCreatedTime(new Date());
            createMsgRechecking.setUpdatedTime(new Date());
        }
        //批量更新
        int msgRecheckingFieldNum = spoolMsgRecheckingFieldMapper.batchInsert(msgRecheckingFieldPoList);

        //查询所有给定的数据
        SpoolRetryRulesPo referenceSpoolRetryRulesPo = new SpoolRetryRulesPo();
        referenceSpoolRetryRulesPo.setMsgHsn(reqBo.getReferenceHsn());
        List<SpoolRetryRulesPo> spoolRetryRulesPoList = spoolRetryRulesMapper.selectByAll(referenceSpoolRetryRulesPo);
        //将所有数据改成需要添加的字段
        for (SpoolRetryRulesPo createSpoolRetryRules : spoolRetryRulesPoList){
            // As with the other copies, a new id keeps the inserted retry rule distinct from the
            // reference row it came from.
            createSpoolRetryRules.setRetryRuleId(String.valueOf(idGenerator.snowflakeId()));
            createSpoolRetryRules.setMsgHsn(reqBo.getCreateHsn());
            createSpoolRetryRules.setMsgHsn(reqBo.getCreateHsn());
        }
        //批量更新
        int spoolRetryRulesNum = spoolRetryRulesMapper.batchInsert(spoolRetryRulesPoList);
        //查询所有包含指定关键字的数据
        List<MsgTaskRulesPo> msgTaskRulesPoList = spoolMsgTaskRulesMapper.selectAllByMsgTaskDescLike(reqBo.getReferenceHsn());
        //将所有通过like将所有模糊匹配上的都加上新的关键字
        for (MsgTaskRulesPo msgTaskRulesPo : msgTaskRulesPoList){
            // Every standalone occurrence of the reference HSN is rewritten, not parts of longer
            // HSNs. For example, with reference "X1" and create "X2", "X1 task" becomes "X1,X2 task".
            msgTaskRulesPo.setMsgTaskDesc(msgTaskRulesPo.getMsgTaskDesc().replaceAll("(?<![A-Za-z0-9])" + Pattern.quote(reqBo.getReferenceHsn()) + "(?![A-Za-z0-9])", Matcher.quoteReplacement(reqBo.getReferenceHsn() + "," + reqBo.getCreateHsn())));
        }
        //批量更新
        int msgTaskRulesNum = spoolMsgTaskRulesMapper.updateBatch(msgTaskRulesPoList);
        // All five writes above share the transaction from @Transactional. A runtime exception in
        // any of them rolls back the earlier ones, and then no counts are returned.
        JSONObject rspJson = new JSONObject();
        // Each count is the value the matching mapper call returned, so the caller can see how
        // many rows each table received or changed.
        rspJson.put("msgTaskRulesNum", msgTaskRulesNum);
        rspJson.put("msgGroupRulesNum", msgGroupRulesNum);
        rspJson.put("msgGarbageFieldNum", msgGarbageFieldNum);
        rspJson.put("msgRecheckingFieldNum", msgRecheckingFieldNum);
        rspJson.put("spoolRetryRulesNum", spoolRetryRulesNum);
        return SpoolRspBo.success(rspJson);
    }

    /**
     * Stores createHsn as origin and referenceHsn as ref. doSelectHsnService follows this pair
     * from a new HSN back to the reference whose rules were cloned. Nothing in this method checks
     * for an existing pair before inserting, so calling it twice sends two inserts with different
     * ids.
     */
    @Override
    public SpoolRspBo<String> doAddMappingService(AbilityManageHsnReqBo reqBo) {
        // 非空校验
        ValidBatchUtils.isNotEmpty(reqBo, RefField.delay(AbilityManageHsnReqBo::getCreateHsn), RefField.delay(AbilityManageHsnReqBo::getReferenceHsn));

        //将原参考与所生成的参考作为映射加入至映射表中
        SpoolHsnMappingPo spoolHsnMappingPo = new SpoolHsnMappingPo();
        spoolHsnMappingPo.setHsnMappingId(String.valueOf(idGenerator.snowflakeId()));
        spoolHsnMappingPo.setOriginHsns(reqBo.getCreateHsn());
        spoolHsnMappingPo.setRefHsns(reqBo.getReferenceHsn());
        spoolHsnMappingMapper.insert(spoolHsnMappingPo);
        return SpoolRspBo.success("添加成功！");
    }

    /**
     * 删除映射
     */
    @Override
    public SpoolRspBo<String> doDelMappingService(AbilityManageHsnReqBo reqBo) {
        // A mapping id, when given, takes priority. The HSN pair is then neither validated nor
        // used.
        if (!ObjectUtils.isEmpty(reqBo.getHsnMappingId())) {
            //无需判断操作是否成功
            spoolHsnMappingMapper.deleteByPrimaryKey(reqBo.getHsnMappingId());
            return SpoolRspBo.success("删除成功！");
        }
        // 非空校验
        ValidBatchUtils.isNotEmpty(reqBo, RefField.delay(AbilityManageHsnReqBo::getCreateHsn), RefField.delay(AbilityManageHsnReqBo::getReferenceHsn));
        SpoolHsnMappingPo spoolHsnMappingPo = new SpoolHsnMappingPo();
        spoolHsnMappingPo.setOriginHsns(reqBo.getCreateHsn());
        spoolHsnMappingPo.setRefHsns(reqBo.getReferenceHsn());
        // The probe sets both origin and ref, so only a row matching both HSNs is looked up.
        spoolHsnMappingPo = spoolHsnMappingMapper.selectByAllOne(spoolHsnMappingPo);
        // A missing pair still reports success, so deleting an absent mapping is not treated as an
        // error.
        if (spoolHsnMappingPo == null) {
            return SpoolRspBo.success("删除成功！");
        }
        //删除映射表中的映射关系
        spoolHsnMappingMapper.deleteByPrimaryKey(spoolHsnMappingPo.getHsnMappingId());
        return SpoolRspBo.success("删除成功！");
    }

    /**
     * Resolves the requested HSN through the mapping table and finds the group rules for the
     * resulting HSN, optionally narrowed by message type. It returns one JSON entry per remaining
     * group, joined with that group's task rule.
     */
    @Override
    public SpoolRspBo<JSONArray> doSelectHsnService(AbilitySelectHsnReqBo reqBo) {
        ValidBatchUtils.isNotEmpty(reqBo, RefField.delay(AbilitySelectHsnReqBo::getMsgHsn));
        //先去映射内查找映射的HSN值
        SpoolHsnMappingPo spoolHsnMappingPo = new SpoolHsnMappingPo();
        spoolHsnMappingPo.setOriginHsns(reqBo.getMsgHsn());
        //返回理论上只有一个HSN
        spoolHsnMappingPo = spoolHsnMappingMapper.selectByAllOne(spoolHsnMappingPo);
        // With no mapping, the requested HSN is queried as is. With origin "N1" mapped to ref
        // "R1", the rules of "R1" are read instead.
        String hsn = reqBo.getMsgHsn();
        if (!ObjectUtils.isEmpty(spoolHsnMappingPo)) {
            hsn = spoolHsnMappingPo.getRefHsns();
        }
        //查询所有包含指定关键字的数据
        List<MsgGroupRulesPo> msgGroupRulesPoList = spoolMsgGroupRulesMapper.selectAllByLikeMsgHsns(hsn);
        //满足包含消息编码，也要包含消息类型
        if (!ObjectUtils.isEmpty(reqBo.getMsgType())){
            //使用类型再进行二次过滤
            msgGroupRulesPoList.removeIf(msgGroupRulesPo1 -> !Arrays.asList(msgGroupRulesPo1.getMsgTypes().split(",")).contains(reqBo.getMsgType()));
        }
        // getMsgTypes() above is split on commas, so a type must equal one stored entry to
        // match.
        List<String> msgTypeGroupIds = msgGroupRulesPoList.stream().map(MsgGroupRulesPo::getMsgTypeGroupId).collect(Collectors.toList());
        // The next statement keys task rules by group id. Collectors.toMap throws
        // IllegalStateException if two task rules share a group id.
        List<MsgTaskRulesPo> msgTaskRulesPoList = spoolMsgTaskRulesMapper.selectAllByMsgTypeGroupIdIn(msgTypeGroupIds);
        //java8的方式映射id与对象的关系
        Map<String, MsgTaskRulesPo> idMap =
                msgTaskRulesPoList.stream().collect(Collectors.toMap(MsgTaskRulesPo::getMsgTypeGroupId, msgTaskRulesPo -> msgTaskRulesPo));
        // Entries follow the order of msgGroupRulesPoList after the type filter.
        JSONArray jsonArray = new JSONArray();
        for (MsgGroupRulesPo msgGroupRulesPo : msgGroupRulesPoList){
            JSONObject rspJson = new JSONObject();
            // msgTaskId and msgTaskDesc come from the task rule whose group id matches this group
            // rule.
            rspJson.put("msgTaskId",idMap.get(msgGroupRulesPo.getMsgTypeGroupId()).getMsgTaskId());
            rspJson.put("msgTypeGroupId",msgGroupRulesPo.getMsgTypeGroupId());
            rspJson.put("msgTypes",msgGroupRulesPo.getMsgTypes());
            // refHsn appears only when a mapping was found, which tells the caller that the rules
            // shown belong to the reference HSN.
            if (!ObjectUtils.isEmpty(spoolHsnMappingPo)) {
                rspJson.put("refHsn", spoolHsnMappingPo.getRefHsns());
            }
            rspJson.put("msgTaskDesc",idMap.get(msgGroupRulesPo.getMsgTypeGroupId()).getMsgTaskDesc());
            jsonArray.add(rspJson);
        }
        return SpoolRspBo.success(jsonArray);
    }

    /**
     * Lists mapping rows, filtered by origin HSN when one is given.
     */
    @Override
    public SpoolRspBo<List<SpoolHsnMappingPo>> doSelectMappingListService(AbilityManageHsnReqBo reqBo) {
        //直接查询映射表
        SpoolHsnMappingPo queryPo = new SpoolHsnMappingPo();
        // HSN非空，则根据msgHsn（原始HSN）进行查询
        if (reqBo != null && reqBo.getMsgHsn() != null && !reqBo.getMsgHsn().isEmpty()) {
            // A null request, or a null or empty msgHsn, leaves the probe without conditions, and
            // it is passed to the mapper unchanged.
            queryPo.setOriginHsns(reqBo.getMsgHsn());
        }
        // 调用 Mapper 接口，查询映射表数据
        List<SpoolHsnMappingPo> mappingList = spoolHsnMappingMapper.selectListByCondition(queryPo);
        return SpoolRspBo.success(mappingList);
    }
}

/*
 * Implements the activity side of a mock service: activities, their users and point balances,
 * product groups and the SKUs linked to them, all persisted through MyBatis-style mappers.
 * Single-record methods map the request onto a persistence object, insert when no code is given or
 * update by code, and return the code in an AjaxResult. Batch methods handle each item on its own
 * and collect per-item outcomes instead of stopping at the first bad item. Users must exist
 * through batchAddUsers before batchAddOrUpdateAsset or batchQueryAsset can find them, and a
 * product group must exist before batchAddSkus can link SKUs to it.
 */
package com.quanovio.plugin.mock.service.activity.impl;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ObjectUtil;

import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mock.api.activity.bo.jdm.AddOrUpdateActivityJdSdkRepBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BatchAddOrUpdateAssetJdSdkRepBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BatchAddSkusJdSdkRepBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BatchAddUsersJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BatchDeleteSkusJdSdkRepBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BatchDeleteUsersJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BatchQueryAssetJdSdkRepBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.ChangeSkuGroupJdSdkRepBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.SetActivityProductGroupJdSdkRepBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.updateActivityStateJdSdkRepBo;
import com.quanovio.plugin.mock.api.activity.po.ActivityPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityProductGroupPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityProductGroupSkuPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityRelaGroupPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityUserPo;
import com.quanovio.plugin.mock.api.product.po.ProductSkuPo;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.dao.MockActivityMapper;
import com.quanovio.plugin.mock.dao.MockActivityProductGroupMapper;
import com.quanovio.plugin.mock.dao.MockActivityProductGroupSkuMapper;
import com.quanovio.plugin.mock.dao.MockActivityRelaGroupMapper;
import com.quanovio.plugin.mock.dao.MockActivityUserMapper;
import com.quanovio.plugin.mock.dao.MockProductSkuMapper;
import com.quanovio.plugin.mock.service.activity.ActivityService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;

/**
 * Every public method runs in one Spring transaction that rolls back on an uncaught
 * RuntimeException; per-item failures caught inside the batch loops do not trigger this rollback.
 */
@Service
@Transactional(rollbackFor = RuntimeException.class)
public class ActivityServiceImpl implements ActivityService {
    /**
     * Used only to record the message of exceptions swallowed during per-item user inserts and
     * balance updates.
     */
    private static final Logger log = LoggerFactory.getLogger(ActivityServiceImpl.class);
    @Resource
    private MockActivityMapper mockActivityMapper;

    @Resource
    private MockActivityUserMapper mockActivityUserMapper;

    @Resource
    private MockActivityProductGroupMapper mockActivityProductGroupMapper;

    @Resource
    private MockActivityRelaGroupMapper mockActivityRelaGroupMapper;

    @Resource
    private MockProductSkuMapper mockProductSkuMapper;

    @Resource
    private MockActivityProductGroupSkuMapper mockActivityProductGroupSkuMapper;

    @Override
    public AjaxResult addOrUpdateActivity(AddOrUpdateActivityJdSdkRepBo jdmReqBo) {
        // Top-level request fields are mapped first, then each non-empty nested section (pay,
        // extend, invoice) is copied onto the same object in that order, so all of them end up in
        // one activity row.
        ActivityPo activityPo = BeanMapper.map(jdmReqBo, ActivityPo.class);
        if (!ObjectUtil.isEmpty(jdmReqBo.getPayInfo())) {
            BeanMapper.copy(jdmReqBo.getPayInfo(), activityPo);
        }
        if (!ObjectUtil.isEmpty(jdmReqBo.getExtend())) {
            BeanMapper.copy(jdmReqBo.getExtend(), activityPo);
        }
        if (!ObjectUtil.isEmpty(jdmReqBo.getInvoiceInfo())) {
            BeanMapper.copy(jdmReqBo.getInvoiceInfo(), activityPo);
        }
        // A blank activityCode means create: a Snowflake id (worker 1, datacenter 1) becomes the
        // new code. Otherwise the update must touch exactly one row, so an unknown code yields
        // error 1010 instead of inserting.
        if (StringUtils.isBlank(activityPo.getActivityCode())) {
            activityPo.setActivityCode(String.valueOf(IdUtil.getSnowflake(1, 1).nextId()));
            mockActivityMapper.insert(activityPo);
        } else {
            int result = mockActivityMapper.updateByPrimaryKey(activityPo);
            if (result != 1) {
                return AjaxResult.error("1010", "失败数据库中activityCode不存在");
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("activityCode", activityPo.getActivityCode());
        return AjaxResult.success(result);
    }

    @Override
    public AjaxResult changeActivityState(updateActivityStateJdSdkRepBo jdmReqBo) {
        // Only code and state are set, so the selective update changes the state column and leaves
        // every other column as stored.
        ActivityPo activityPo = new ActivityPo();
        activityPo.setActivityCode(jdmReqBo.getActivityCode());
        activityPo.setActivityState(jdmReqBo.getActivityState());
        // Any row count other than one, including zero for an unknown code, returns an error with
        // data false.
        int result = mockActivityMapper.updateByPrimaryKeySelective(activityPo);
        if (result != 1) {
            return AjaxResult.error("失败", false);
        }
        return AjaxResult.success(true);
    }

    @Override
    public AjaxResult setProductGroupRelation(SetActivityProductGroupJdSdkRepBo jdmReqBo) {
        ActivityRelaGroupPo activityPo = BeanMapper.map(jdmReqBo, ActivityRelaGroupPo.class);
        try {
            // The relation row gets a fresh Snowflake id as its key. An insert exception is caught
            // and still answered with a success envelope whose data is false, so callers must read
            // the data field to detect failure.
            activityPo.setId(String.valueOf(IdUtil.getSnowflake(1, 1).nextId()));
            mockActivityRelaGroupMapper.insert(activityPo);
        } catch (Exception exception) {
            return AjaxResult.success("活动关联添加失败", false);
        }
        return AjaxResult.success(true);
    }

    @Override
    public AjaxResult batchAddUsers(BatchAddUsersJdSdkReqBo jdmReqBo) {
        List<Object> successList = new ArrayList<>();
        List<Object> failtureList = new ArrayList<>();
        jdmReqBo.getUsers().forEach(item -> {
            ActivityUserPo userPo = BeanMapper.map(item, ActivityUserPo.class);
            Map<String, String> userInfo = new HashMap<>();
            userInfo.put("userId", userPo.getUserId());
            // A user needs at least one of mobile, employeeId or email. For example, a user with
            // only a userId is put in the failure list and never inserted.
            if (StringUtils.isBlank(userPo.getMobile()) && StringUtils.isBlank(userPo.getEmployeeId()) && StringUtils.isBlank(userPo.getEmail())) {
                userInfo.put("errorMsg", "缺少邮箱，手机号或者员工号");
                failtureList.add(userInfo);
                return;
            }
            try {
                // New users always start with zero balance, used scores and income, whatever the
                // request carried for those fields.
                userPo.setBalanceScores(new BigDecimal(0));
                userPo.setUsedScores(new BigDecimal(0));
                userPo.setIncome(new BigDecimal(0));
                mockActivityUserMapper.insert(userPo);
                userInfo.put("errorMsg", "成功");
                successList.add(userInfo);
            } catch (Exception e) {
                // A failed insert affects only this user; the loop continues. With three users
                // where one lacks contacts and one insert throws, the result is successNum 1 and
                // failtureNum 2.
                userInfo.put("errorMsg", "数据库插入失败");
                failtureList.add(userInfo);
                log.info(e.getMessage());
            }
        });
        // Both lists hold maps of userId and errorMsg; successes carry a success message in
        // errorMsg as well.
        Map<String, Object> result = new HashMap<>();
        result.put("successList", successList);
        result.put("successNum", successList.size());
        result.put("failtureNum", failtureList.size());
        result.put("failtureList", failtureList);
        return AjaxResult.success(result);
    }

    @Override
    public AjaxResult batchDeleteUsers(BatchDeleteUsersJdSdkReqBo jdmReqBo) {
        List<Object> successList = new ArrayList<>();
        List<Object> failtureList = new ArrayList<>();
        jdmReqBo.getUserIdList().forEach(item -> {
            Map<String, String> userInfo = new HashMap<>();
            userInfo.put("userId", item);
            // Deletion is soft: a selective update sets delFlag to 1 for the row found by userId
            // and leaves the row in place.
            ActivityUserPo activityUserPo = new ActivityUserPo();
            activityUserPo.setUserId(item);
            activityUserPo.setDelFlag(1);
            int result = mockActivityUserMapper.updateByPrimaryKeySelective(activityUserPo);
            // Zero updated rows means no such user, which is reported per id without stopping the
            // remaining deletions.
            if (result == 0) {
                userInfo.put("errorMsg", "没有该用户删除失败");
                failtureList.add(userInfo);
                return;
            }
            userInfo.put("errorMsg", "成功");
            successList.add(userInfo);
        });
        Map<String, Object> result = new HashMap<>();
        result.put("successList", successList);
        result.put("successNum", successList.size());
        result.put("failtureNum", failtureList.size());
        result.put("failtureList", failtureList);
        return AjaxResult.success(result);
    }

    @Override
    public AjaxResult batchAddOrUpdateAsset(BatchAddOrUpdateAssetJdSdkRepBo jdmReqBo) {
        List<Object> successList = new ArrayList<>();
        List<Object> failtureList = new ArrayList<>();
        jdmReqBo.getAddOrUpdateAssertReq().forEach(item -> {
            ActivityUserPo queryPo = new ActivityUserPo();
            queryPo.setUserId(item.getPersonId());
            queryPo.setActivityCode(item.getProjectId());
            // The user is looked up by the pair of personId (userId) and projectId (activityCode);
            // each echoed field goes into the outcome map whether or not the lookup succeeds.
            ActivityUserPo userPo = mockActivityUserMapper.selectByPrimaryKey(queryPo);
            Map<String, String> userInfo = new HashMap<>();
            userInfo.put("personId", item.getPersonId());
            userInfo.put("projectId", item.getProjectId());
            userInfo.put("type", String.valueOf(item.getType()));
            if (userPo == null) {
                userInfo.put("errorMsg", "没有该用户");
                failtureList.add(userInfo);
                return;
            }
            userPo.setUserId(item.getPersonId());
            userPo.setActivityCode(item.getProjectId());
            // The assets value is added to the current balance, so a negative value deducts
            // points. With a balance of 10, assets of -15 give -5 and are rejected, while -10
            // gives 0 and is accepted.
            BigDecimal newBalance = userPo.getBalanceScores().add(item.getAssets());
            if (newBalance.compareTo(BigDecimal.ZERO) < 0) {
                userInfo.put("errorMsg", "活动积分不能少于0");
                failtureList.add(userInfo);
                return;
            }
            try {
                // Only balanceScores changes here; usedScores and income keep their stored values
                // because the full row is written back.
                userPo.setBalanceScores(newBalance);
                mockActivityUserMapper.updateByPrimaryKey(userPo);
                userInfo.put("errorMsg", "成功");
                successList.add(userInfo);
            } catch (Exception e) {
                userInfo.put("errorMsg", "数据库插入失败");
                failtureList.add(userInfo);
                log.info(e.getMessage());
            }
        });
        Map<String, Object> result = new HashMap<>();
        result.put("successList", successList);
        result.put("successNum", successList.size());
        result.put("failtureNum", failtureList.size());
        result.put("failtureList", failtureList);
        return AjaxResult.success(result);
    }

    @Override
    public AjaxResult batchQueryAsset(BatchQueryAssetJdSdkRepBo jdmReqBo) {
        List<ActivityUserPo> userPoList = new ArrayList<>();
        // Each requested person is looked up in turn; persons not found are skipped silently, so
        // the output may be shorter than the request and carries no failure entries.
        jdmReqBo.getAssetsQueryReq().forEach(item -> {
            ActivityUserPo userPo = new ActivityUserPo();
            userPo.setUserId(item.getPersonId());
            userPo.setActivityCode(item.getProjectId());
            ActivityUserPo activityUserPo = mockActivityUserMapper.selectByPersonId(userPo);
            if (!ObjectUtils.isEmpty(activityUserPo)) {
                userPoList.add(activityUserPo);
            }
        });
        List<Object> resultList = new ArrayList<>();
        // An empty request or no matches returns an empty list rather than an error.
        if (ObjectUtils.isEmpty(userPoList)) {
            return AjaxResult.success(resultList);
        } else {
            userPoList.forEach(item -> {
                // Each entry exposes income, balanceScores as remain and usedScores as consume,
                // keyed by personId.
                Map<String, Object> result = new HashMap<>();
                result.put("income", item.getIncome());
                result.put("remain", item.getBalanceScores());
                result.put("consume", item.getUsedScores());
                result.put("personId", item.getUserId());
                resultList.add(result);
            });
            return AjaxResult.success(resultList);
        }

    }

    @Override
    public AjaxResult changeSkuGroup(ChangeSkuGroupJdSdkRepBo jdmReqBo) {
        ActivityProductGroupPo activityPo = BeanMapper.map(jdmReqBo, ActivityProductGroupPo.class);
        // A blank groupCode creates a group: groupCode and groupId come from two separate
        // Snowflake ids and associationStatus is set to 2 before insert.
        if (StringUtils.isBlank(activityPo.getGroupCode())) {
            activityPo.setGroupCode(String.valueOf(IdUtil.getSnowflake(1, 1).nextId()));
            activityPo.setGroupId(String.valueOf(IdUtil.getSnowflake(1, 1).nextId()));
            activityPo.setAssociationStatus(2);
            mockActivityProductGroupMapper.insert(activityPo);
        } else {
            // Updates are matched by groupCode and must hit exactly one row; zero or several
            // matching rows return error 1010 with the code in the message.
            int result = mockActivityProductGroupMapper.updateByGroupCode(activityPo);
            if (result != 1) {
                return AjaxResult.error("失败", "数据库中groupCode:" + activityPo.getGroupCode() + "不存在或者多条", "1010");
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("groupCode", activityPo.getGroupCode());
        return AjaxResult.success(result);
    }

    @Override
    public AjaxResult batchAddSkus(BatchAddSkusJdSdkRepBo jdmReqBo) {
        List<Object> resultList = new ArrayList<>();
        jdmReqBo.getSkuIdList().forEach(item -> {
            // The whole request is mapped for every SKU so each row carries the request's group
            // fields; only the id and skuId differ between rows.
            ActivityProductGroupSkuPo activityProductGroupSkuPo = BeanMapper.map(jdmReqBo, ActivityProductGroupSkuPo.class);
            // Each skuId is parsed with Long.valueOf, so a non-numeric id throws
            // NumberFormatException, which is not caught and ends the whole call. The group is
            // looked up again for every SKU.
            ProductSkuPo productSkuPo = mockProductSkuMapper.queryBySkuId(Long.valueOf(item));
            ActivityProductGroupPo groupPo = mockActivityProductGroupMapper.selectByGroupCode(activityProductGroupSkuPo.getGroupCode());
            Map<String, String> resultMap = new HashMap<>();
            // The product check comes first, so when both the SKU and the group are missing the
            // reason reported is the missing product.
            if (ObjectUtils.isEmpty(productSkuPo)) {
                resultMap.put("skuId", item);
                resultMap.put("reason", "skuId:" + item + "商品不存在");
                resultList.add(resultMap);
                return;
            } else if (ObjectUtils.isEmpty(groupPo)) {
                resultMap.put("skuId", item);
                resultMap.put("reason", "groupCode:" + activityProductGroupSkuPo.getGroupCode() + "商品组不存在");
                resultList.add(resultMap);
                return;
            }
            // A SKU already linked to the group gets another row, since nothing checks for an
            // existing link before insert.
            activityProductGroupSkuPo.setId(String.valueOf(IdUtil.getSnowflake(1, 1).nextId()));
            activityProductGroupSkuPo.setSkuId(item);
            mockActivityProductGroupSkuMapper.insert(activityProductGroupSkuPo);
        });
        // Success is derived, not counted: with 5 skuIds and 2 failure entries, successNum is 3.
        // An insert exception propagates rather than landing in the failure list.
        int successNum = jdmReqBo.getSkuIdList().size() - resultList.size();
        Map<String, Object> result = new HashMap<>();
        result.put("failureDetails", resultList);
        result.put("successNum", successNum);
        return AjaxResult.success(result);
    }

    @Override
    public AjaxResult batchDeleteSkus(BatchDeleteSkusJdSdkRepBo jdmReqBo) {
        List<Object> resultList = new ArrayList<>();
        jdmReqBo.getSkuIdList().forEach(item -> {
            ActivityProductGroupSkuPo activityProductGroupSkuPo = BeanMapper.map(jdmReqBo, ActivityProductGroupSkuPo.class);
            activityProductGroupSkuPo.setSkuId(item);
            // Matching rows are found by every field set from the request plus this skuId, and
            // every match is deleted, so one skuId may remove several rows.
            List<ActivityProductGroupSkuPo> skuPos = mockActivityProductGroupSkuMapper.selectByAll(activityProductGroupSkuPo);
            Map<String, String> resultMap = new HashMap<>();
            if (ObjectUtils.isEmpty(skuPos)) {
                resultMap.put("skuId", item);
                resultMap.put("reason", "商品组中不存在对应数据");
                resultList.add(resultMap);
                return;
            }
            skuPos.forEach(po -> mockActivityProductGroupSkuMapper.deleteByPrimaryKey(po.getId()));
        });
        // successNum counts skuIds with at least one deleted row, not deleted rows; with 4 skuIds
        // and 1 missing, it is 3.
        int successNum = jdmReqBo.getSkuIdList().size() - resultList.size();
        Map<String, Object> result = new HashMap<>();
        result.put("failureDetails", resultList);
        result.put("successNum", successNum);
        return AjaxResult.success(result);
    }

    @Override
    public AjaxResult getActivityConfig(updateActivityStateJdSdkRepBo jdmReqBo) {
        // The request is ignored; the same three fixed values are returned on every call, keyed
        // accessKey, rsaEncryptPublicKey and rsaSignPrivateKey.
        Map<String, Object> result = new HashMap<>();
        result.put("accessKey", "ACCESS_KEY_PLACEHOLDER");
        result.put("rsaEncryptPublicKey", "RSA_ENCRYPT_PUBLIC_KEY_PLACEHOLDER");
        result.put("rsaSignPrivateKey", "RSA_SIGN_PRIVATE_KEY_PLACEHOLDER");
        return AjaxResult.success(result);
    }
}

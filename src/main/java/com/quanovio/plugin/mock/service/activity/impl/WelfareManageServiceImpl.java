/*
 * Serves a welfare back office over the activity tables: activities, welfare orders, eligible
 * users, service orders, sellable push skus, and order and service tracks. Each paged list trims
 * its text filters to null, opens a PageHelper page, runs one mapper select and wraps rows and
 * total in RspPage. Updates and deletes pass the affected-row count through updated, so touching
 * no row yields an error rather than success. Some inserts fill in a snowflake id, the current
 * time or a default flag when missing, and each returns the same po with those values. Detail
 * queries gather related rows into one map.
 */
package com.quanovio.plugin.mock.service.activity.impl;

import cn.hutool.core.util.IdUtil;
import com.github.pagehelper.Page;
import com.github.pagehelper.page.PageMethod;
import com.quanovio.plugin.base.bo.RspPage;
import com.quanovio.plugin.mock.api.activity.bo.manage.WelfareActivityReqBo;
import com.quanovio.plugin.mock.api.activity.bo.manage.WelfareOrderReqBo;
import com.quanovio.plugin.mock.api.activity.bo.manage.WelfarePushSkuReqBo;
import com.quanovio.plugin.mock.api.activity.bo.manage.WelfareServiceOrderReqBo;
import com.quanovio.plugin.mock.api.activity.bo.manage.WelfareUserReqBo;
import com.quanovio.plugin.mock.api.activity.po.ActivityOrderItemPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityOrderPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityOrderTrackPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityProductGroupSkuPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityPushSkuPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityServiceOrderPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityServiceTrackPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityUserPo;
import com.quanovio.plugin.mock.api.product.po.ProductSkuPo;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.dao.MockActivityGifSkuMapper;
import com.quanovio.plugin.mock.dao.MockActivityMapper;
import com.quanovio.plugin.mock.dao.MockActivityOrderItemMapper;
import com.quanovio.plugin.mock.dao.MockActivityOrderMapper;
import com.quanovio.plugin.mock.dao.MockActivityOrderTrackMapper;
import com.quanovio.plugin.mock.dao.MockActivityProductGroupSkuMapper;
import com.quanovio.plugin.mock.dao.MockActivityPushSkuMapper;
import com.quanovio.plugin.mock.dao.MockActivityServiceOrderMapper;
import com.quanovio.plugin.mock.dao.MockActivityServiceSkuMapper;
import com.quanovio.plugin.mock.dao.MockActivityServiceTrackMapper;
import com.quanovio.plugin.mock.dao.MockActivityUserMapper;
import com.quanovio.plugin.mock.dao.MockProductSkuMapper;
import com.quanovio.plugin.mock.service.activity.WelfareManageService;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import javax.annotation.Resource;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 福利后台: activities, orders, users, service orders, sellable skus and tracks over the activity tables
 */
@Service
public class WelfareManageServiceImpl implements WelfareManageService {

    @Resource
    private MockActivityMapper mockActivityMapper;

    @Resource
    private MockActivityOrderMapper mockActivityOrderMapper;

    @Resource
    private MockActivityOrderItemMapper mockActivityOrderItemMapper;

    @Resource
    private MockActivityOrderTrackMapper mockActivityOrderTrackMapper;

    @Resource
    private MockActivityGifSkuMapper mockActivityGifSkuMapper;

    @Resource
    private MockActivityUserMapper mockActivityUserMapper;

    @Resource
    private MockActivityServiceOrderMapper mockActivityServiceOrderMapper;

    @Resource
    private MockActivityServiceSkuMapper mockActivityServiceSkuMapper;

    @Resource
    private MockActivityServiceTrackMapper mockActivityServiceTrackMapper;

    @Resource
    private MockActivityPushSkuMapper mockActivityPushSkuMapper;

    @Resource
    private MockActivityProductGroupSkuMapper mockActivityProductGroupSkuMapper;

    @Resource
    private MockProductSkuMapper mockProductSkuMapper;

    /**
     * Maps an affected-row count to a result: 1 or more is success, and 0 means the key matched
     * nothing, giving the error 更新失败，未找到对应记录. Deletes get the same message.
     */
    private static AjaxResult updated(int rows) {
        return rows > 0 ? AjaxResult.success() : AjaxResult.error("更新失败，未找到对应记录");
    }

    /*--------------------------活动--------------------------*/

    @Override
    public AjaxResult qryActivityList(WelfareActivityReqBo welfareBo) {
        ActivityPo query = new ActivityPo();
        // trimToNull turns a blank or whitespace-only filter such as "  " into null and trims
        // padded input, so " A1 " becomes "A1".
        query.setActivityCode(StringUtils.trimToNull(welfareBo.getActivityCode()));
        query.setActivityName(StringUtils.trimToNull(welfareBo.getActivityName()));
        query.setActivityState(welfareBo.getActivityState());
        // PageHelper binds this page to the current thread and applies it to the very next mapper
        // select. No other query may run between startPage and selectActivityList, or that query
        // gets paged instead. With pageNo 2 and pageSize 10, the select returns matching rows 11
        // to 20.
        Page<ActivityPo> page = PageMethod.startPage(welfareBo.getPageNo(), welfareBo.getPageSize());
        List<ActivityPo> rows = mockActivityMapper.selectActivityList(query);
        // page.getTotal is the count of all matching rows from PageHelper's count query, not the
        // size of this page. RspPage takes pageSize before pageNo.
        return AjaxResult.success(new RspPage<>(welfareBo.getPageSize(), welfareBo.getPageNo(), rows, page.getTotal()));
    }

    @Override
    public AjaxResult qryActivityDetail(WelfareActivityReqBo welfareBo) {
        // The activity code is the primary key here. A missing row gives the error 活动不存在 instead
        // of a success with a null payload.
        ActivityPo activityPo = mockActivityMapper.selectByPrimaryKey(welfareBo.getActivityCode());
        return activityPo == null ? AjaxResult.error("活动不存在") : AjaxResult.success(activityPo);
    }

    @Override
    public AjaxResult addActivity(ActivityPo activityPo) {
        // A blank code, null included, is replaced by a Hutool snowflake id string from worker 1,
        // datacenter 1. A caller-supplied code is kept as is.
        if (StringUtils.isBlank(activityPo.getActivityCode())) {
            activityPo.setActivityCode(IdUtil.getSnowflake(1, 1).nextIdStr());
        }
        // The inserted row count is not checked, so success is returned whenever insertSelective
        // completes without throwing. The returned po carries the generated code back to the
        // caller.
        mockActivityMapper.insertSelective(activityPo);
        return AjaxResult.success(activityPo);
    }

    @Override
    public AjaxResult updateActivity(ActivityPo activityPo) {
        return updated(mockActivityMapper.updateByPrimaryKeySelective(activityPo));
    }

    @Override
    public AjaxResult deleteActivity(ActivityPo activityPo) {
        return updated(mockActivityMapper.deleteByPrimaryKey(activityPo.getActivityCode()));
    }

    @Override
    public AjaxResult changeActivityState(ActivityPo activityPo) {
        // Copies only the code and state into a fresh po, so any other fields the caller sent are
        // dropped before the update.
        ActivityPo state = new ActivityPo();
        state.setActivityCode(activityPo.getActivityCode());
        state.setActivityState(activityPo.getActivityState());
        return updated(mockActivityMapper.updateByPrimaryKeySelective(state));
    }

    /*-------------------------福利订单--------------------------*/

    @Override
    public AjaxResult qryOrderList(WelfareOrderReqBo welfareOrderReqBo) {
        ActivityOrderPo query = new ActivityOrderPo();
        query.setOrderId(StringUtils.trimToNull(welfareOrderReqBo.getOrderId()));
        query.setExtActivityId(StringUtils.trimToNull(welfareOrderReqBo.getExtActivityId()));
        query.setOrderState(welfareOrderReqBo.getOrderState());
        // The create-time bounds stay strings; they are only trimmed to null before going to the
        // mapper.
        query.setCreateStartTime(StringUtils.trimToNull(welfareOrderReqBo.getCreateStartTime()));
        query.setCreateEndTime(StringUtils.trimToNull(welfareOrderReqBo.getCreateEndTime()));
        query.setReceiverName(StringUtils.trimToNull(welfareOrderReqBo.getReceiverName()));
        Page<ActivityOrderPo> page = PageMethod.startPage(welfareOrderReqBo.getPageNo(), welfareOrderReqBo.getPageSize());
        List<ActivityOrderPo> rows = mockActivityOrderMapper.selectOrderList(query);
        return AjaxResult.success(new RspPage<>(welfareOrderReqBo.getPageSize(), welfareOrderReqBo.getPageNo(), rows, page.getTotal()));
    }

    @Override
    public AjaxResult qryOrderDetail(WelfareOrderReqBo welfareOrderReqBo) {
        // Orders are looked up by orderId. A miss returns 福利订单不存在 before any child query runs.
        ActivityOrderPo order = mockActivityOrderMapper.selectByOrderId(welfareOrderReqBo.getOrderId());
        if (order == null) {
            return AjaxResult.error("福利订单不存在");
        }
        // Child lookups use the orderId read back from the stored order. On success the map holds
        // the keys order, items, tracks and gifSkus, each filled by its own mapper.
        ActivityOrderItemPo itemQuery = new ActivityOrderItemPo();
        itemQuery.setOrderId(order.getOrderId());
        Map<String, Object> detail = new HashMap<>();
        detail.put("order", order);
        detail.put("items", mockActivityOrderItemMapper.selectByAll(itemQuery));
        detail.put("tracks", mockActivityOrderTrackMapper.selectByOrderId(order.getOrderId()));
        detail.put("gifSkus", mockActivityGifSkuMapper.selectByOrderId(order.getOrderId()));
        return AjaxResult.success(detail);
    }

    @Override
    public AjaxResult updateOrder(ActivityOrderPo activityOrderPo) {
        return updated(mockActivityOrderMapper.updateByPrimaryKeySelective(activityOrderPo));
    }

    /*----------------------可购用户--------------------------*/

    @Override
    public AjaxResult qryUserList(WelfareUserReqBo welfareUserReqBo) {
        ActivityUserPo query = new ActivityUserPo();
        query.setActivityCode(StringUtils.trimToNull(welfareUserReqBo.getActivityCode()));
        query.setUserId(StringUtils.trimToNull(welfareUserReqBo.getUserId()));
        // Same paging rule as the activity list: startPage must directly precede selectByAll.
        Page<ActivityUserPo> page = PageMethod.startPage(welfareUserReqBo.getPageNo(), welfareUserReqBo.getPageSize());
        List<ActivityUserPo> rows = mockActivityUserMapper.selectByAll(query);
        return AjaxResult.success(new RspPage<>(welfareUserReqBo.getPageSize(), welfareUserReqBo.getPageNo(), rows, page.getTotal()));
    }

    @Override
    public AjaxResult qryUserDetail(WelfareUserReqBo welfareUserReqBo) {
        // The user key is composite, so both userId and activityCode must be set to find one row.
        ActivityUserPo key = new ActivityUserPo();
        key.setUserId(welfareUserReqBo.getUserId());
        key.setActivityCode(welfareUserReqBo.getActivityCode());
        ActivityUserPo user = mockActivityUserMapper.selectByPrimaryKey(key);
        return user == null ? AjaxResult.error("用户不存在或未加入该活动") : AjaxResult.success(user);
    }

    @Override
    public AjaxResult addUser(ActivityUserPo activityUserPo) {
        // A blank userId or a blank activityCode is rejected; both cases return the message
        // userId不能为空 and nothing is inserted.
        if (StringUtils.isBlank(activityUserPo.getUserId()) || StringUtils.isBlank(activityUserPo.getActivityCode())) {
            return AjaxResult.error("userId不能为空");
        }
        // A missing delFlag defaults to 0 before the insert; a value the caller sets is kept.
        if (activityUserPo.getDelFlag() == null) {
            activityUserPo.setDelFlag(0);
        }
        // Uses insert rather than insertSelective. The returned po includes the defaulted delFlag.
        mockActivityUserMapper.insert(activityUserPo);
        return AjaxResult.success(activityUserPo);
    }

    @Override
    public AjaxResult updateUser(ActivityUserPo activityUserPo) {
        return updated(mockActivityUserMapper.updateByPrimaryKeySelective(activityUserPo));
    }

    @Override
    public AjaxResult deleteUser(WelfareUserReqBo welfareUserReqBo) {
        // Deletes by the same composite key as qryUserDetail; a pair that matches nothing returns
        // the error from updated.
        ActivityUserPo key = new ActivityUserPo();
        key.setUserId(welfareUserReqBo.getUserId());
        key.setActivityCode(welfareUserReqBo.getActivityCode());
        return updated(mockActivityUserMapper.deleteByPrimaryKey(key));
    }

    @Override
    public AjaxResult qryUserListByActivity(String activityId) {
        // Unpaged: returns the whole selectByAll result for this activity code, and activityId is
        // passed untrimmed.
        ActivityUserPo query = new ActivityUserPo();
        query.setActivityCode(activityId);
        return AjaxResult.success(mockActivityUserMapper.selectByAll(query));
    }

    @Override
    public AjaxResult qryProductListByActivity(String activityId) {
        // the welfare API files an activity's skus under the activity code as their group code
        ActivityProductGroupSkuPo query = new ActivityProductGroupSkuPo();
        query.setGroupCode(activityId);
        List<ProductSkuPo> skus = new ArrayList<>();
        for (ActivityProductGroupSkuPo groupSku : mockActivityProductGroupSkuMapper.selectByAll(query)) {
            // Only sku ids that StringUtils.isNumeric accepts are looked up, so 10086 is parsed to
            // a long, while blank, negative or decimal ids such as -5 or 1.5 are skipped. A digit
            // string past Long.MAX_VALUE would make parseLong throw NumberFormatException.
            ProductSkuPo skuPo = StringUtils.isNumeric(groupSku.getSkuId())
                    ? mockProductSkuMapper.queryBySkuId(Long.parseLong(groupSku.getSkuId())) : null;
            // Skus with no product row are dropped, so the list can be shorter than the group's
            // sku count; an empty group gives an empty list.
            if (skuPo != null) {
                skus.add(skuPo);
            }
        }
        return AjaxResult.success(skus);
    }

    /*----------------------服务工单-----------------------*/

    @Override
    public AjaxResult qryServiceOrderList(WelfareServiceOrderReqBo serviceBo) {
        ActivityServiceOrderPo query = new ActivityServiceOrderPo();
        query.setServiceId(StringUtils.trimToNull(serviceBo.getServiceId()));
        query.setOrderId(StringUtils.trimToNull(serviceBo.getOrderId()));
        // The request's activityCode filters on the service order's extActivityId.
        query.setExtActivityId(StringUtils.trimToNull(serviceBo.getActivityCode()));
        Page<ActivityServiceOrderPo> page = PageMethod.startPage(serviceBo.getPageNo(), serviceBo.getPageSize());
        List<ActivityServiceOrderPo> rows = mockActivityServiceOrderMapper.selectByAll(query);
        return AjaxResult.success(new RspPage<>(serviceBo.getPageSize(), serviceBo.getPageNo(), rows, page.getTotal()));
    }

    @Override
    public AjaxResult qryServiceOrderDetail(WelfareServiceOrderReqBo serviceBo) {
        // Looks up by serviceId; on a miss no sku or track query runs.
        ActivityServiceOrderPo serviceOrder = mockActivityServiceOrderMapper.selectByServiceId(serviceBo.getServiceId());
        if (serviceOrder == null) {
            return AjaxResult.error("服务单不存在");
        }
        Map<String, Object> detail = new HashMap<>();
        detail.put("serviceOrder", serviceOrder);
        // skus and tracks come from their own tables, keyed by the serviceId of the stored service
        // order.
        detail.put("skus", mockActivityServiceSkuMapper.selectByServiceId(serviceOrder.getServiceId()));
        detail.put("tracks", mockActivityServiceTrackMapper.selectByServiceId(serviceOrder.getServiceId()));
        return AjaxResult.success(detail);
    }

    @Override
    public AjaxResult addServiceOrder(ActivityServiceOrderPo activityServiceOrderPo) {
        // A blank serviceId gets a snowflake id from the same worker 1, datacenter 1 generator
        // used for activity codes. createTime defaults to now only when null.
        if (StringUtils.isBlank(activityServiceOrderPo.getServiceId())) {
            activityServiceOrderPo.setServiceId(IdUtil.getSnowflake(1, 1).nextIdStr());
        }
        if (activityServiceOrderPo.getCreateTime() == null) {
            activityServiceOrderPo.setCreateTime(new Date());
        }
        mockActivityServiceOrderMapper.insertSelective(activityServiceOrderPo);
        return AjaxResult.success(activityServiceOrderPo);
    }

    @Override
    public AjaxResult updateServiceOrder(ActivityServiceOrderPo activityServiceOrderPo) {
        // updateTime is always set to the current time before the update, replacing any value the
        // caller sent.
        activityServiceOrderPo.setUpdateTime(new Date());
        return updated(mockActivityServiceOrderMapper.updateByPrimaryKeySelective(activityServiceOrderPo));
    }

    @Override
    public AjaxResult addServiceTrack(ActivityServiceTrackPo activityServiceTrackPo) {
        // A track must name its service order; a blank serviceId is rejected before the insert.
        if (StringUtils.isBlank(activityServiceTrackPo.getServiceId())) {
            return AjaxResult.error("serviceId不能为空");
        }
        mockActivityServiceTrackMapper.insertSelective(activityServiceTrackPo);
        return AjaxResult.success(activityServiceTrackPo);
    }

    /*-------------------------可售--------------------------*/

    @Override
    public AjaxResult qryPushSkuList(WelfarePushSkuReqBo welfarePushSkuReqBo) {
        ActivityPushSkuPo query = new ActivityPushSkuPo();
        query.setSku(StringUtils.trimToNull(welfarePushSkuReqBo.getSku()));
        query.setState(welfarePushSkuReqBo.getState());
        // Same paging rule: startPage must directly precede selectPushSkuList.
        Page<ActivityPushSkuPo> page = PageMethod.startPage(welfarePushSkuReqBo.getPageNo(), welfarePushSkuReqBo.getPageSize());
        List<ActivityPushSkuPo> rows = mockActivityPushSkuMapper.selectPushSkuList(query);
        return AjaxResult.success(new RspPage<>(welfarePushSkuReqBo.getPageSize(), welfarePushSkuReqBo.getPageNo(), rows, page.getTotal()));
    }

    @Override
    public AjaxResult addPushSku(ActivityPushSkuPo activityPushSkuPo) {
        // sku is required; a blank one returns 商品skuId不能为空 and nothing is inserted.
        if (StringUtils.isBlank(activityPushSkuPo.getSku())) {
            return AjaxResult.error("商品skuId不能为空");
        }
        mockActivityPushSkuMapper.insertSelective(activityPushSkuPo);
        return AjaxResult.success(activityPushSkuPo);
    }

    @Override
    public AjaxResult updatePushSku(ActivityPushSkuPo activityPushSkuPo) {
        return updated(mockActivityPushSkuMapper.updateByPrimaryKeySelective(activityPushSkuPo));
    }

    @Override
    public AjaxResult deletePushSku(ActivityPushSkuPo activityPushSkuPo) {
        // Deletes by the id column, not by sku.
        return updated(mockActivityPushSkuMapper.deleteByPrimaryKey(activityPushSkuPo.getId()));
    }

    @Override
    public AjaxResult addOrderTrack(ActivityOrderTrackPo activityOrderTrackPo) {
        // orderId is required; msgTime defaults to the current time when the caller leaves it
        // null.
        if (StringUtils.isBlank(activityOrderTrackPo.getOrderId())) {
            return AjaxResult.error("orderId不能为空");
        }
        if (activityOrderTrackPo.getMsgTime() == null) {
            activityOrderTrackPo.setMsgTime(new Date());
        }
        mockActivityOrderTrackMapper.insertSelective(activityOrderTrackPo);
        return AjaxResult.success(activityOrderTrackPo);
    }

    @Override
    public AjaxResult qryGiftSkuByHsn(String hsn) {
        // hsn goes to the mapper as given, with no blank or code check.
        return AjaxResult.success(mockProductSkuMapper.queryByHsn(hsn));
    }
}

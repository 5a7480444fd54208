/*
 * Acts as a mock of a welfare-activity platform API. It answers order, logistics, after-sales and
 * score queries from MyBatis mappers, and it writes activities, activity SKUs, users, scores,
 * orders and after-sales orders. Validation failures come back as AjaxResult errors.
 * submitWelfareOrder checks the activity and user, prices each SKU, deducts the user's score
 * balance and queues a push message. submitWelfareServiceOrder later reads those order rows back,
 * caps return quantities against them and queues its own push message using the order's stored
 * hsn. Text dates pass through one shared formatter guarded by a lock.
 */
package com.quanovio.plugin.mock.service.activity.impl;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BbcAddOrUpdateActivityJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BbcAssetUserBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BbcBatchAddOrUpdateAssetJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BbcBatchAddSkusJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BbcBatchAddUsersJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BbcBatchQueryAssetJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BbcGetActivityOrderPageJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BbcSkuItemBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BbcUserItemBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.GetOrderInfoJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.GetOrderTrackListJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.GetServiceDetailInfoJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.OrderTrackJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.QryPushSkuDetailJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.manage.WelfareSubmitOrderReqBo;
import com.quanovio.plugin.mock.api.activity.bo.manage.WelfareSubmitServiceOrderReqBo;
import com.quanovio.plugin.mock.api.activity.po.ActivityGifSkuPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityOrderItemPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityOrderPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityOrderTrackPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityProductGroupSkuPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityPushSkuPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityServiceOrderPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityServiceSkuPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityServiceTrackPo;
import com.quanovio.plugin.mock.api.activity.po.ActivityUserPo;
import com.quanovio.plugin.mock.api.order.po.domain.PushMessage;
import com.quanovio.plugin.mock.api.product.po.ProductPricePo;
import com.quanovio.plugin.mock.api.product.po.ProductSkuPo;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.constant.HsnEnum;
import com.quanovio.plugin.mock.constant.PushTypeEnum;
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
import com.quanovio.plugin.mock.dao.MockProductPriceMapper;
import com.quanovio.plugin.mock.dao.MockProductSkuMapper;
import com.quanovio.plugin.mock.dao.MockPushMessageMapper;
import com.quanovio.plugin.mock.service.activity.WelfareActivityService;
import com.quanovio.plugin.mock.util.OrderNoUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;

/**
 * 福利活动服务实现类
 */
@Service
@Transactional(rollbackFor = RuntimeException.class)
public class WelfareActivityServiceImpl implements WelfareActivityService {

    private static final Logger log = LoggerFactory.getLogger(WelfareActivityServiceImpl.class);

    @Resource
    private MockActivityMapper mockActivityMapper;

    @Resource
    private MockActivityOrderMapper mockActivityOrderMapper;

    @Resource
    private MockActivityOrderItemMapper mockActivityOrderItemMapper;

    @Resource
    private MockActivityOrderTrackMapper mockActivityOrderTrackMapper;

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
    private MockPushMessageMapper mockPushMessageMapper;

    @Resource
    private MockProductSkuMapper mockProductSkuMapper;

    @Resource
    private MockProductPriceMapper mockProductPriceMapper;

    @Resource
    private MockActivityGifSkuMapper mockActivityGifSkuMapper;

    /**
     * One formatter shared by parseDate and formatDate. SimpleDateFormat keeps mutable state, so
     * both helpers lock on it. Its pattern is also the text form of the service apply times and
     * track times written below.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public AjaxResult getOrderInfo(GetOrderInfoJdSdkReqBo reqBo) {
        // Only a blank orderId is rejected up front. An unknown id yields an error after the
        // lookup rather than an exception.
        if (StringUtils.isBlank(reqBo.getOrderId())) {
            return AjaxResult.error("orderId不能为空");
        }

        ActivityOrderPo orderPo = mockActivityOrderMapper.selectByOrderId(reqBo.getOrderId());
        if (ObjectUtils.isEmpty(orderPo)) {
            return AjaxResult.error("订单不存在");
        }

        // The response keys follow the external API's field names, so several are renamed: name is
        // the receiver name, orderPrice is orderMoney and userName is the creator's name.
        // freightMoney is always reported as the double 0.00 and is not read from the order.
        Map<String, Object> result = new HashMap<>();
        result.put("orderId", orderPo.getOrderId());
        result.put("extActivityId", orderPo.getExtActivityId());
        result.put("name", orderPo.getReceiverName());
        result.put("parentId", orderPo.getParentId());
        result.put("orderState", orderPo.getOrderState());
        result.put("uid", orderPo.getUid());
        result.put("userName", orderPo.getCreateUserName());
        result.put("orderPrice", orderPo.getOrderMoney());
        result.put("orderScore", orderPo.getOrderScore());
        result.put("personMoney", orderPo.getPersonMoney());
        result.put("freightMoney", 0.00);
        result.put("address", orderPo.getReceiverAddress());
        result.put("phone", orderPo.getReceiverPhone());
        result.put("mobile", orderPo.getReceiverMobile());
        result.put("email", orderPo.getReceiverEmail());
        result.put("provinceName", orderPo.getProvinceName());
        result.put("cityName", orderPo.getCityName());
        result.put("countyName", orderPo.getCountyName());
        result.put("townName", orderPo.getTownName());
        result.put("createTime", orderPo.getCreateTime());
        result.put("sendTime", orderPo.getSendTime());
        result.put("arriveTime", orderPo.getArriveTime());
        result.put("finishTime", orderPo.getFinishTime());

        // 获取订单商品明细
        ActivityOrderItemPo itemQuery = new ActivityOrderItemPo();
        // Only orderId is set on the probe object passed to selectByAll.
        itemQuery.setOrderId(orderPo.getOrderId());
        List<ActivityOrderItemPo> itemList = mockActivityOrderItemMapper.selectByAll(itemQuery);

        List<Map<String, Object>> ordItemList = new ArrayList<>();
        // A null or empty item list still yields an empty ordItemList in the response rather than
        // dropping the key.
        if (!ObjectUtils.isEmpty(itemList)) {
            for (ActivityOrderItemPo item : itemList) {
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("skuId", item.getSkuId());
                itemMap.put("num", item.getNum());
                itemMap.put("price", item.getPrice());
                itemMap.put("ecPrice", item.getEcPrice());
                itemMap.put("name", item.getSkuName());
                itemMap.put("imgUrl", item.getSkuPicUrl());
                ordItemList.add(itemMap);
            }
        }
        result.put("ordItemList", ordItemList);

        // 获取物流轨迹
        mockActivityOrderTrackMapper.selectByOrderId(orderPo.getOrderId());
        // The package list always holds exactly one entry. It is built from the order's receiver
        // name and send/arrive times plus a fixed delivery order id and carrier.
        List<Map<String, Object>> packageList = new ArrayList<>();
        Map<String, Object> packageInfo = new HashMap<>();
        packageInfo.put("name", orderPo.getReceiverName());
        packageInfo.put("sendTime", orderPo.getSendTime());
        packageInfo.put("arriveTime", orderPo.getArriveTime());
        packageInfo.put("deliveryOrderId", "0000-01");
        packageInfo.put("carrier", "顺丰物流");
        packageList.add(packageInfo);
        result.put("packageList", packageList);

        return AjaxResult.success(result);
    }

    @Override
    public AjaxResult getOrderTrackList(GetOrderTrackListJdSdkReqBo reqBo) {
        // Unlike orderTrack, msgTime is returned as stored, without passing through formatDate. An
        // order with no tracks gives an empty list, not an error.
        if (StringUtils.isBlank(reqBo.getOrderId())) {
            return AjaxResult.error("orderId不能为空");
        }

        List<ActivityOrderTrackPo> trackList = mockActivityOrderTrackMapper.selectByOrderId(reqBo.getOrderId());

        List<Map<String, Object>> resultList = new ArrayList<>();
        if (!ObjectUtils.isEmpty(trackList)) {
            for (ActivityOrderTrackPo track : trackList) {
                Map<String, Object> map = new HashMap<>();
                map.put("content", track.getContent());
                map.put("msgTime", track.getMsgTime());
                map.put("operator", track.getOperator());
                resultList.add(map);
            }
        }

        return AjaxResult.success(resultList);
    }

    @Override
    public AjaxResult getServiceDetailInfo(GetServiceDetailInfoJdSdkReqBo reqBo) {
        if (StringUtils.isBlank(reqBo.getServiceId())) {
            return AjaxResult.error("serviceId不能为空");
        }

        // A missing service order is an error, while the related order lookup below is optional.
        ActivityServiceOrderPo serviceOrder = mockActivityServiceOrderMapper.selectByServiceId(reqBo.getServiceId());
        if (ObjectUtils.isEmpty(serviceOrder)) {
            return AjaxResult.error("服务单不存在");
        }

        Map<String, Object> result = new HashMap<>();
        result.put("serviceId", serviceOrder.getServiceId());
        result.put("customerExpect", serviceOrder.getCustomerExpect());
        result.put("applyTime", serviceOrder.getApplyTime());
        result.put("orderId", serviceOrder.getOrderId());
        result.put("extActivityId", serviceOrder.getExtActivityId());
        result.put("servicePrice", serviceOrder.getServicePrice());
        result.put("createUserName", serviceOrder.getCreateUserName());
        result.put("isNeedDetectionReport", serviceOrder.getIsNeedDetectionReport());
        result.put("procResultName", serviceOrder.getProcResultName());
        result.put("serviceStep", serviceOrder.getServiceStep());
        result.put("serviceStepName", serviceOrder.getServiceStepName());
        result.put("processResult", serviceOrder.getProcessResult());
        result.put("serviceType", serviceOrder.getServiceType());
        result.put("processResultName", serviceOrder.getProcessResultName());
        result.put("serviceScore", serviceOrder.getServiceScore());

        // 获取创建者ID
        ActivityOrderPo activityOrderPo = mockActivityOrderMapper.selectByOrderId(serviceOrder.getOrderId());
        // createUserId is added only when the original order exists and has a uid.
        // submitWelfareOrder leaves uid unset when the userId is not numeric, so such orders omit
        // this key.
        if (activityOrderPo != null && activityOrderPo.getUid() != null) {
            result.put("createUserId", activityOrderPo.getUid());
        }

        // 获取售后轨迹
        List<ActivityServiceTrackPo> trackList = mockActivityServiceTrackMapper.selectByServiceId(reqBo.getServiceId());
        // Empty track or SKU lists still produce empty arrays under serviceTrackInfo and
        // serviceSkuItem.
        List<Map<String, Object>> serviceTrackInfo = new ArrayList<>();
        if (!ObjectUtils.isEmpty(trackList)) {
            for (ActivityServiceTrackPo track : trackList) {
                Map<String, Object> trackMap = new HashMap<>();
                trackMap.put("context", track.getContext());
                trackMap.put("createDate", track.getCreateDate());
                trackMap.put("createName", track.getCreateName());
                serviceTrackInfo.add(trackMap);
            }
        }
        result.put("serviceTrackInfo", serviceTrackInfo);

        // 获取售后商品
        List<ActivityServiceSkuPo> skuList = mockActivityServiceSkuMapper.selectByServiceId(reqBo.getServiceId());
        List<Map<String, Object>> serviceSkuItem = new ArrayList<>();
        if (!ObjectUtils.isEmpty(skuList)) {
            for (ActivityServiceSkuPo sku : skuList) {
                Map<String, Object> skuMap = new HashMap<>();
                skuMap.put("skuId", sku.getSkuId());
                skuMap.put("skuName", sku.getSkuName());
                skuMap.put("returnNum", sku.getReturnNum());
                skuMap.put("price", sku.getPrice());
                skuMap.put("ecPrice", sku.getEcPrice());
                serviceSkuItem.add(skuMap);
            }
        }
        result.put("serviceSkuItem", serviceSkuItem);

        return AjaxResult.success(result);
    }

    @Override
    public AjaxResult bbcAddOrUpdateActivity(BbcAddOrUpdateActivityJdSdkReqBo reqBo) {
        // 处理日期转换
        String startDateStr = reqBo.getStartDate();
        // The string dates are cleared before BeanMapper.map, so the mapping copies no text into
        // ActivityPo's Date-typed start and end fields. They are parsed explicitly below.
        String endDateStr = reqBo.getEndDate();
        reqBo.setStartDate(null);
        reqBo.setEndDate(null);

        ActivityPo activityPo = BeanMapper.map(reqBo, ActivityPo.class);

        // 恢复日期字段
        reqBo.setStartDate(startDateStr);
        // Restoring the strings leaves the caller's request object as it came in.
        reqBo.setEndDate(endDateStr);

        // 复制扩展配置
        if (!ObjectUtil.isEmpty(reqBo.getExtend())) {
            // BeanMapper.copy runs after map, so the extension settings are written onto the
            // already mapped po rather than a fresh one.
            BeanMapper.copy(reqBo.getExtend(), activityPo);
        }

        try {
            // A parse failure returns an error before any insert or update, so nothing is written.
            // A blank date string leaves that date unset, because it was cleared before mapping.
            if (StringUtils.isNotBlank(startDateStr)) {
                activityPo.setStartDate(parseDate(startDateStr));
            }
            if (StringUtils.isNotBlank(endDateStr)) {
                activityPo.setEndDate(parseDate(endDateStr));
            }
        } catch (ParseException e) {
            log.error("日期解析失败: {}", e.getMessage());
            return AjaxResult.error("日期格式错误");
        }

        // A blank activityCode means create. A snowflake id (worker 1, datacenter 1) becomes the
        // code, and the state is set to 1, the value submitWelfareOrder requires of an open
        // activity. Otherwise the row is updated selectively by primary key, and any result other
        // than exactly one affected row returns error 1010.
        if (StringUtils.isBlank(activityPo.getActivityCode())) {
            // 新增活动
            activityPo.setActivityCode(String.valueOf(IdUtil.getSnowflake(1, 1).nextId()));
            activityPo.setActivityState(1);
            mockActivityMapper.insert(activityPo);
        } else {
            // 更新活动
            int updateCount = mockActivityMapper.updateByPrimaryKeySelective(activityPo);
            if (updateCount != 1) {
                return AjaxResult.error("1010", "活动编码不存在");
            }
        }

        Map<String, Object> result = new HashMap<>();
        // The activity code is returned as extActivityId, the id that later requests pass back to
        // name this activity.
        result.put("extActivityId", activityPo.getActivityCode());

        return AjaxResult.success(result);
    }

    @Override
    public AjaxResult bbcBatchAddSkus(BbcBatchAddSkusJdSdkReqBo reqBo) {
        int successNum = 0;
        int failtureNum = 0;
        String failtureReason = null;

        // An empty list is an error. After that, each item is handled independently, so one
        // failing SKU does not stop the rest.
        if (ObjectUtils.isEmpty(reqBo.getSkuList())) {
            return AjaxResult.error("skuList不能为空");
        }

        for (BbcSkuItemBo skuItem : reqBo.getSkuList()) {
            try {
                ActivityProductGroupSkuPo skuPo = new ActivityProductGroupSkuPo();
                // The activity id is stored as the group code. Together with the sku, it forms the
                // probe used for deletion.
                skuPo.setGroupCode(reqBo.getExtActivityId());
                skuPo.setSkuId(skuItem.getSku());

                // operType 2 deletes every row matching the group code and sku. Any other value,
                // including null, inserts a new row with a snowflake id. Deleting a sku that has
                // no rows still counts as a success.
                if (skuItem.getOperType() != null && skuItem.getOperType() == 2) {
                    // 删除
                    List<ActivityProductGroupSkuPo> existList = mockActivityProductGroupSkuMapper.selectByAll(skuPo);
                    if (!ObjectUtils.isEmpty(existList)) {
                        for (ActivityProductGroupSkuPo exist : existList) {
                            mockActivityProductGroupSkuMapper.deleteByPrimaryKey(exist.getId());
                        }
                    }
                } else {
                    // 新增
                    skuPo.setId(String.valueOf(IdUtil.getSnowflake(1, 1).nextId()));
                    mockActivityProductGroupSkuMapper.insert(skuPo);
                }
                successNum++;
            } catch (Exception e) {
                // Failures are counted and logged but not rethrown, and only the last failure's
                // message survives in failtureReason. Example: three skus where the second throws
                // give successNum 2 and failtureNum 1.
                failtureNum++;
                failtureReason = e.getMessage();
                log.error("商品批量操作失败: sku={}, error={}", skuItem.getSku(), e.getMessage());
            }
        }

        Map<String, Object> result = new HashMap<>();
        result.put("successNum", successNum);
        result.put("failtureNum", failtureNum);
        if (failtureReason != null) {
            result.put("failtureReason", failtureReason);
        }

        return AjaxResult.success(result);
    }

    @Override
    public AjaxResult bbcBatchAddUsers(BbcBatchAddUsersJdSdkReqBo reqBo) {
        int successNum = 0;
        int failtureNum = 0;
        String failtureReason = null;

        if (ObjectUtils.isEmpty(reqBo.getUsers())) {
            return AjaxResult.error("users不能为空");
        }

        for (BbcUserItemBo userItem : reqBo.getUsers()) {
            try {
                // operType 2 looks the user up by userId plus activity code and deletes the row it
                // finds. A user that is not found still counts as a success. Any other operType
                // inserts the mapped user.
                if (userItem.getOperType() != null && userItem.getOperType() == 2) {
                    // 删除
                    ActivityUserPo existUser = new ActivityUserPo();
                    existUser.setUserId(userItem.getUserId());
                    existUser.setActivityCode(reqBo.getExtActivityId());
                    ActivityUserPo found = mockActivityUserMapper.selectByPersonId(existUser);
                    if (!ObjectUtils.isEmpty(found)) {
                        mockActivityUserMapper.deleteByPrimaryKey(found);
                    }
                } else {
                    // 新增
                    ActivityUserPo userPo = BeanMapper.map(userItem, ActivityUserPo.class);
                    // New users start with zero balance, used, given scores and income, and
                    // delFlag 0. submitWelfareOrder rejects users whose delFlag is 1 and reads
                    // balanceScores for its funds check.
                    userPo.setActivityCode(reqBo.getExtActivityId());
                    userPo.setBalanceScores(BigDecimal.ZERO);
                    userPo.setUsedScores(BigDecimal.ZERO);
                    userPo.setGiveScores(BigDecimal.ZERO);
                    userPo.setIncome(BigDecimal.ZERO);
                    userPo.setDelFlag(0);
                    mockActivityUserMapper.insert(userPo);
                }
                successNum++;
            } catch (Exception e) {
                failtureNum++;
                failtureReason = e.getMessage();
                log.error("用户批量操作失败: userId={}, error={}", userItem.getUserId(), e.getMessage());
            }
        }

        Map<String, Object> result = new HashMap<>();
        result.put("successNum", successNum);
        result.put("failtureNum", failtureNum);
        if (failtureReason != null) {
            result.put("failtureReason", failtureReason);
        }

        return AjaxResult.success(result);
    }

    @Override
    public AjaxResult bbcBatchAddOrUpdateAsset(BbcBatchAddOrUpdateAssetJdSdkReqBo reqBo) {
        int successNum = 0;
        int failtureNum = 0;
        String failtureReason = null;

        if (ObjectUtils.isEmpty(reqBo.getUsers())) {
            return AjaxResult.error("users不能为空");
        }

        for (BbcAssetUserBo assetUser : reqBo.getUsers()) {
            try {
                ActivityUserPo queryPo = new ActivityUserPo();
                queryPo.setUserId(assetUser.getUserId());
                queryPo.setActivityCode(reqBo.getExtActivityId());
                // Users are matched by userId within this activity. An unknown user is counted as
                // a failure without setting failtureReason.
                ActivityUserPo userPo = mockActivityUserMapper.selectByPersonId(queryPo);

                if (ObjectUtils.isEmpty(userPo)) {
                    failtureNum++;
                    continue;
                }

                // operType 2 only sets scoresType to 1 and then saves; balances are untouched in
                // that branch.
                if (assetUser.getOperType() != null && assetUser.getOperType() == 2) {
                    // operType=2时设置积分类型为1
                    userPo.setScoresType(1);
                } else {
                    // 更新积分
                    if (assetUser.getGiveScores() != null) {
                        // giveScores replaces the stored value, while assets is a signed delta
                        // added to the balance. Example: a balance of 50 with assets -20 saves 30.
                        // Assets of -60 would give -10, so the user is counted as a failure and
                        // nothing is written for them. A null stored balance makes add throw,
                        // which the catch counts as a failure.
                        userPo.setGiveScores(assetUser.getGiveScores());
                    }
                    if (assetUser.getAssets() != null) {
                        BigDecimal newBalance = userPo.getBalanceScores().add(assetUser.getAssets());
                        if (newBalance.compareTo(BigDecimal.ZERO) < 0) {
                            failtureNum++;
                            continue;
                        }
                        userPo.setBalanceScores(newBalance);
                    }
                }

                // The whole user object is written back after either branch.
                mockActivityUserMapper.updateByPrimaryKey(userPo);
                successNum++;
            } catch (Exception e) {
                failtureNum++;
                failtureReason = e.getMessage();
                log.error("积分批量操作失败: userId={}, error={}", assetUser.getUserId(), e.getMessage());
            }
        }

        Map<String, Object> result = new HashMap<>();
        result.put("successNum", successNum);
        result.put("failtureNum", failtureNum);
        if (failtureReason != null) {
            result.put("failtureReason", failtureReason);
        }

        return AjaxResult.success(result);
    }

    @Override
    public AjaxResult bbcBatchQueryAsset(BbcBatchQueryAssetJdSdkReqBo reqBo) {
        List<Map<String, Object>> resultList = new ArrayList<>();

        // Unlike the other batch methods, an empty userIds list is a success with an empty list,
        // not an error.
        if (ObjectUtils.isEmpty(reqBo.getUserIds())) {
            return AjaxResult.success("操作成功", resultList);
        }

        for (String userId : reqBo.getUserIds()) {
            ActivityUserPo queryPo = new ActivityUserPo();
            queryPo.setUserId(userId);
            queryPo.setActivityCode(reqBo.getExtActivityId());
            // Users not found in the activity are left out, so the result can be shorter than
            // userIds. consume maps to usedScores and remain maps to balanceScores.
            ActivityUserPo userPo = mockActivityUserMapper.selectByPersonId(queryPo);

            if (!ObjectUtils.isEmpty(userPo)) {
                Map<String, Object> map = new HashMap<>();
                map.put("userId", userPo.getUserId());
                map.put("consume", userPo.getUsedScores());
                map.put("remain", userPo.getBalanceScores());
                map.put("giveScores", userPo.getGiveScores());
                resultList.add(map);
            }
        }

        return AjaxResult.success(resultList);
    }

    @Override
    public AjaxResult bbcGetActivityOrderPage(BbcGetActivityOrderPageJdSdkReqBo reqBo) {
        // Missing paging values default to page 1 and 20 rows, and offset is the number of rows
        // skipped. Example: pageNo 3 and pageSize 20 give offset 40.
        int pageNo = reqBo.getPageNo() != null ? reqBo.getPageNo() : 1;
        int pageSize = reqBo.getPageSize() != null ? reqBo.getPageSize() : 20;
        int offset = (pageNo - 1) * pageSize;

        Map<String, Object> params = new HashMap<>();
        params.put("extActivityId", reqBo.getExtActivityId());
        params.put("orderIds", reqBo.getOrderIds());
        params.put("userIds", reqBo.getUserIds());
        params.put("offset", offset);
        params.put("pageSize", pageSize);

        // The page query and the count query receive the same params map, so total counts all
        // matches for the filters, not just this page.
        List<ActivityOrderPo> orderList = mockActivityOrderMapper.selectOrderPage(params);
        int total = mockActivityOrderMapper.selectOrderPageCount(params);

        List<Map<String, Object>> resultList = new ArrayList<>();
        if (!ObjectUtils.isEmpty(orderList)) {
            for (ActivityOrderPo order : orderList) {
                Map<String, Object> map = new HashMap<>();
                map.put("orderId", order.getOrderId());
                map.put("orderPrice", order.getOrderMoney());
                // finishTag is reported as a boolean that is true only when the stored flag equals
                // 1; null and 0 both read false. submitWelfareOrder stores 0.
                map.put("finishTag", order.getFinishTag() != null && order.getFinishTag() == 1);
                resultList.add(map);
            }
        }

        Map<String, Object> pageResult = new HashMap<>();
        pageResult.put("pageNo", pageNo);
        pageResult.put("pageSize", pageSize);
        pageResult.put("total", total);
        pageResult.put("rows", resultList);

        return AjaxResult.success(pageResult);
    }

    @Override
    public AjaxResult orderTrack(OrderTrackJdSdkReqBo reqBo) {
        if (StringUtils.isBlank(reqBo.getOrderId())) {
            return AjaxResult.error("orderId不能为空");
        }

        // type is echoed back unchanged and does not filter the tracks.
        Map<String, Object> result = new HashMap<>();
        result.put("orderId", reqBo.getOrderId());
        result.put("type", reqBo.getType());

        ActivityOrderPo orderPo = mockActivityOrderMapper.selectByOrderId(reqBo.getOrderId());
        Map<String, Object> waybillCode = new HashMap<>();
        // An unknown order still returns success, with an empty waybillCode map and whatever
        // tracks exist for the id.
        if (!ObjectUtils.isEmpty(orderPo)) {
            waybillCode.put("orderId", orderPo.getOrderId());
            waybillCode.put("parentId", orderPo.getParentId());
        }
        result.put("waybillCode", waybillCode);

        List<ActivityOrderTrackPo> trackList = mockActivityOrderTrackMapper.selectByOrderId(reqBo.getOrderId());
        List<Map<String, Object>> orderTrackList = new ArrayList<>();
        if (!ObjectUtils.isEmpty(trackList)) {
            for (ActivityOrderTrackPo track : trackList) {
                Map<String, Object> trackMap = new HashMap<>();
                // msgTime is rendered through the shared formatter as yyyy-MM-dd HH:mm:ss text. A
                // null time stays null and never reaches formatDate.
                trackMap.put("msgTime", track.getMsgTime() != null ? formatDate(track.getMsgTime()) : null);
                trackMap.put("content", track.getContent());
                trackMap.put("operator", track.getOperator());
                orderTrackList.add(trackMap);
            }
        }
        result.put("orderTrack", orderTrackList);

        return AjaxResult.success(result);
    }

    @Override
    public AjaxResult qryPushSkuDetail(QryPushSkuDetailJdSdkReqBo reqBo) {
        if (ObjectUtils.isEmpty(reqBo.getSkuIds())) {
            return AjaxResult.error("skuIds不能为空");
        }

        // SKUs with no push record are absent from the result. failReason appears only when it
        // holds non-blank text.
        List<ActivityPushSkuPo> skuList = mockActivityPushSkuMapper.selectBySkuIds(reqBo.getSkuIds());

        List<Map<String, Object>> resultList = new ArrayList<>();
        if (!ObjectUtils.isEmpty(skuList)) {
            for (ActivityPushSkuPo sku : skuList) {
                Map<String, Object> map = new HashMap<>();
                map.put("sku", sku.getSku());
                map.put("state", sku.getState());
                if (StringUtils.isNotBlank(sku.getFailReason())) {
                    map.put("failReason", sku.getFailReason());
                }
                resultList.add(map);
            }
        }

        return AjaxResult.success(resultList);
    }

    @Override
    @Transactional(rollbackFor = RuntimeException.class)
    public AjaxResult submitWelfareOrder(WelfareSubmitOrderReqBo reqBo) {
        // 1. 参数校验
        if (StringUtils.isBlank(reqBo.getExtActivityId())) {
            // Every validation in this method returns before the first insert, so a rejected order
            // leaves no rows behind.
            return AjaxResult.error("extActivityId不能为空");
        }
        if (StringUtils.isBlank(reqBo.getUserId())) {
            return AjaxResult.error("userId不能为空");
        }
        if (ObjectUtils.isEmpty(reqBo.getSkuList())) {
            return AjaxResult.error("skuList不能为空");
        }

        // 2. 确定HSN：优先使用请求参数，否则根据skuId查询商品
        String welfareHsn = reqBo.getHsn();
        if (StringUtils.isBlank(welfareHsn)) {
            // 取第一个商品的skuId查询对应的hsn
            WelfareSubmitOrderReqBo.OrderSkuItem firstSku = reqBo.getSkuList().get(0);
            if (StringUtils.isBlank(firstSku.getSkuId())) {
                return AjaxResult.error("商品skuId不能为空");
            }
            ProductSkuPo skuPo = null;
            try {
                skuPo = mockProductSkuMapper.queryBySkuId(Long.parseLong(firstSku.getSkuId()));
            } catch (NumberFormatException e) {
                log.warn("skuId转Long失败，无法查询商品hsn: {}", firstSku.getSkuId());
            }
            if (skuPo == null) {
                return AjaxResult.error("商品不存在：skuId=" + firstSku.getSkuId());
            }
            welfareHsn = skuPo.getHsn();
            if (StringUtils.isBlank(welfareHsn)) {
                return AjaxResult.error("商品未配置供应商hsn：skuId=" + firstSku.getSkuId());
            }
        }

        // 验证传入的hsn是否是有效的福利活动供应商
        if (!HsnEnum.isActivity(welfareHsn)) {
            // Whether supplied or looked up, the hsn must pass HsnEnum.isActivity. It is later
            // stored as the order's orderSource and as the push message hsn.
            return AjaxResult.error("hsn不是有效的福利活动供应商：" + welfareHsn);
        }

        // 3. 校验活动是否存在且有效
        ActivityPo activity = mockActivityMapper.selectByPrimaryKey(reqBo.getExtActivityId());
        // The activity is fetched by primary key using extActivityId. Its state must be exactly 1,
        // the state bbcAddOrUpdateActivity gives new activities, and a null state is rejected.
        if (ObjectUtils.isEmpty(activity)) {
            return AjaxResult.error("活动不存在");
        }
        // 活动状态：1-开启
        if (activity.getActivityState() == null || activity.getActivityState() != 1) {
            return AjaxResult.error("活动未开启或已关闭");
        }

        // 4. 校验用户是否存在且在该活动中
        ActivityUserPo queryUser = new ActivityUserPo();
        queryUser.setUserId(reqBo.getUserId());
        queryUser.setActivityCode(reqBo.getExtActivityId());
        // Membership uses the same userId-plus-activity probe as the batch user methods. The
        // loaded user object is reused for the balance check and is later written back with its
        // new scores.
        ActivityUserPo user = mockActivityUserMapper.selectByPersonId(queryUser);
        if (ObjectUtils.isEmpty(user)) {
            return AjaxResult.error("用户不存在或未加入该活动");
        }
        if (user.getDelFlag() != null && user.getDelFlag() == 1) {
            return AjaxResult.error("用户已被删除");
        }

        // 5. 生成订单号
        String orderId = OrderNoUtils.getOrderNo();

        // 6. 计算订单金额
        BigDecimal totalOrderMoney = BigDecimal.ZERO;
        BigDecimal totalOrderScore = BigDecimal.ZERO;
        BigDecimal totalPersonMoney = BigDecimal.ZERO;
        // Items are only collected here and are inserted after the balance check, once the order
        // header exists. Each one carries the order number generated just above.
        List<ActivityOrderItemPo> orderItems = new ArrayList<>();

        // A blank skuId on any SKU aborts the whole order, even after earlier items were priced,
        // since nothing has been saved yet. A missing quantity defaults to 1.
        for (WelfareSubmitOrderReqBo.OrderSkuItem skuItem : reqBo.getSkuList()) {
            if (StringUtils.isBlank(skuItem.getSkuId())) {
                return AjaxResult.error("商品skuId不能为空");
            }

            // 构建订单明细
            ActivityOrderItemPo itemPo = new ActivityOrderItemPo();
            // Item ids come from the snowflake generator with worker 1 and datacenter 1, as do the
            // other generated ids in this class.
            itemPo.setOrdItemId(IdUtil.getSnowflake(1, 1).nextId());
            itemPo.setOrderId(orderId);
            itemPo.setSkuId(skuItem.getSkuId());
            itemPo.setSkuCode(skuItem.getSkuCode());
            itemPo.setSkuName(skuItem.getSkuName());
            itemPo.setSkuType(skuItem.getSkuType());
            itemPo.setNum(skuItem.getNum() != null ? skuItem.getNum() : BigDecimal.ONE);
            itemPo.setSpec(skuItem.getSpec());
            itemPo.setModel(skuItem.getModel());
            itemPo.setTaxRate(skuItem.getTaxRate());
            itemPo.setTaxCode(skuItem.getTaxCode());

            // 设置商品图片URL（优先使用请求参数，否则按skuId查询商品）
            String skuPicUrl = skuItem.getSkuPicUrl();
            // The picture URL falls back to the product's imagePath only when the request has none
            // and the skuId parses as a long; otherwise it may stay blank. The same value fills
            // both skuPicUrl and imgUrl.
            if (StringUtils.isBlank(skuPicUrl)) {
                try {
                    ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(Long.parseLong(skuItem.getSkuId()));
                    if (skuPo != null && StringUtils.isNotBlank(skuPo.getImagePath())) {
                        skuPicUrl = skuPo.getImagePath();
                    }
                } catch (NumberFormatException e) {
                    log.warn("skuId转Long失败，无法查询商品图片: {}", skuItem.getSkuId());
                }
            }
            itemPo.setSkuPicUrl(skuPicUrl);
            itemPo.setImgUrl(skuPicUrl);

            // 设置销售价格（优先使用请求参数，否则按skuId查询商品价格）
            BigDecimal unitPrice = skuItem.getPrice();
            // Price resolution goes from the request price, to the product price table through its
            // double value, to zero. A non-numeric skuId or a missing price row therefore yields a
            // zero-priced line without an error.
            if (unitPrice == null) {
                try {
                    ProductPricePo pricePo = mockProductPriceMapper.queryBySkuId(Long.parseLong(skuItem.getSkuId()));
                    if (pricePo != null && pricePo.getPrice() != null) {
                        unitPrice = BigDecimal.valueOf(pricePo.getPrice().doubleValue());
                    }
                } catch (NumberFormatException e) {
                    log.warn("skuId转Long失败: {}, 使用请求价格", skuItem.getSkuId());
                }
            }
            if (unitPrice == null) {
                unitPrice = BigDecimal.ZERO;
            }
            itemPo.setPrice(unitPrice);
            BigDecimal ecPrice = skuItem.getEcPrice();
            itemPo.setEcPrice(ecPrice);
            // 计算总金额
            BigDecimal lineTotal = unitPrice.multiply(itemPo.getNum());
            // The line total and the score are both quantity times unit price, and person money is
            // always zero. Example: num 2 at 49.90 gives lineTotal 99.80 and skuScore 99.80, and
            // two such lines give an order total and score of 199.60.
            itemPo.setTotalAmt(lineTotal);
            // 积分计算
            BigDecimal skuScore = itemPo.getNum().multiply(unitPrice);
            itemPo.setSkuScore(skuScore);
            BigDecimal personMoney = BigDecimal.ZERO;
            itemPo.setPersonMoney(personMoney);

            orderItems.add(itemPo);
            totalOrderMoney = totalOrderMoney.add(lineTotal);
            totalOrderScore = totalOrderScore.add(skuScore);
            totalPersonMoney = totalPersonMoney.add(personMoney);
        }

        // 7. 校验用户积分是否足够（积分支付方式）
        if (reqBo.getPayType() == null || reqBo.getPayType() == 1) {
            // Pay type null or 1 requires the balance to cover the whole score, and a null balance
            // counts as zero. Example: a balance of 150 against a score of 199.60 is rejected,
            // with both numbers in the message.
            BigDecimal balanceScores = user.getBalanceScores() != null ? user.getBalanceScores() : BigDecimal.ZERO;
            if (balanceScores.compareTo(totalOrderScore) < 0) {
                return AjaxResult.error("用户积分余额不足，当前余额：" + balanceScores + "，需要：" + totalOrderScore);
            }
        }

        // 8. 创建订单
        ActivityOrderPo orderPo = new ActivityOrderPo();
        // Every new order gets fixed values: orderType 1, orderState 13, parentFlag 2, finishTag 0
        // and zero freight. Pay type defaults to 1, matching the default used by the balance
        // check.
        orderPo.setId(IdUtil.getSnowflake(1, 1).nextId());
        orderPo.setOrderId(orderId);
        orderPo.setExtActivityId(reqBo.getExtActivityId());
        // activityId is the numeric form of extActivityId. Long.valueOf throws
        // NumberFormatException for a non-numeric id, and that exception leaves this method before
        // any row is inserted.
        orderPo.setActivityId(Long.valueOf(reqBo.getExtActivityId()));
        orderPo.setOrderType(1);
        orderPo.setPayType(reqBo.getPayType() != null ? reqBo.getPayType() : 1);
        orderPo.setOrderSource(welfareHsn); // 使用确定的供应商hsn
        orderPo.setOrderState(13);
        orderPo.setOrderMoney(totalOrderMoney);
        orderPo.setFreightMoney(BigDecimal.ZERO);
        orderPo.setOrderScore(totalOrderScore);
        orderPo.setPersonMoney(totalPersonMoney);
        orderPo.setCreateTime(new Date());
        orderPo.setCreateUserName(user.getName());
        orderPo.setCreateUserAccount(user.getBcode());
        orderPo.setCreateUserId(reqBo.getUserId());
        orderPo.setParentFlag(2);
        orderPo.setFinishTag(0);

        // 设置收货信息
        orderPo.setReceiverName(reqBo.getReceiverName());
        orderPo.setReceiverMobile(reqBo.getReceiverMobile());
        orderPo.setReceiverPhone(reqBo.getReceiverPhone());
        orderPo.setReceiverEmail(reqBo.getReceiverEmail());
        orderPo.setReceiverAddress(reqBo.getReceiverAddress());
        orderPo.setProvinceName(reqBo.getProvinceName());
        orderPo.setCityName(reqBo.getCityName());
        orderPo.setCountyName(reqBo.getCountyName());
        orderPo.setTownName(reqBo.getTownName());

        // 设置用户ID
        try {
            // uid is the numeric userId. A non-numeric id only logs a warning and leaves uid
            // unset, which later drops uid and createUserId from the query responses.
            orderPo.setUid(Long.parseLong(reqBo.getUserId()));
        } catch (NumberFormatException e) {
            log.warn("userId无法转为Long: {}", reqBo.getUserId());
        }

        orderPo.setRemark(reqBo.getRemark());

        // 保存订单
        mockActivityOrderMapper.insertSelective(orderPo);

        // 9. 保存订单明细
        for (ActivityOrderItemPo item : orderItems) {
            // Items are written after the header, followed by the gifts, the user's new scores and
            // the push message. All of these run inside this method's transaction, whose rule
            // rolls back on RuntimeException.
            mockActivityOrderItemMapper.insertSelective(item);
        }

        // 9.1 保存赠品列表
        if (reqBo.getGifSkuList() != null && !reqBo.getGifSkuList().isEmpty()) {
            // Gift entries with a blank skuId are skipped rather than failing the order, and a
            // missing gift quantity defaults to 1. Gifts add nothing to the money or score totals.
            for (WelfareSubmitOrderReqBo.GifSkuItem gifItem : reqBo.getGifSkuList()) {
                if (StringUtils.isBlank(gifItem.getSkuId())) {
                    continue;
                }
                ActivityGifSkuPo gifPo = new ActivityGifSkuPo();
                gifPo.setId(IdUtil.getSnowflake(1, 1).nextId());
                gifPo.setOrderId(orderId);
                gifPo.setSkuId(gifItem.getSkuId());
                gifPo.setSkuName(gifItem.getSkuName());
                gifPo.setGifSkuNum(gifItem.getGifSkuNum() != null ? gifItem.getGifSkuNum() : 1);
                mockActivityGifSkuMapper.insertSelective(gifPo);
            }
        }

        // 10. 扣减用户积分
        BigDecimal newBalance = (user.getBalanceScores() != null ? user.getBalanceScores() : BigDecimal.ZERO)
                .subtract(totalOrderScore);
        // The deduction reuses the score total computed above. Example: a balance of 250 and used
        // scores of 40, with an order score of 199.60, become a balance of 50.40 and used scores
        // of 239.60.
        BigDecimal newUsedScores = (user.getUsedScores() != null ? user.getUsedScores() : BigDecimal.ZERO)
                .add(totalOrderScore);
        user.setBalanceScores(newBalance);
        user.setUsedScores(newUsedScores);
        mockActivityUserMapper.updateByPrimaryKey(user);

        // 11. 插入推送消息（type=100，订单状态推送）
        PushMessage pushMessage = new PushMessage();
        // The push message is stored with state 0 and carries orderId and extActivityId as JSON
        // text. Its hsn is the supplier resolved above.
        pushMessage.setType(PushTypeEnum.WELFARE_ORDER_STATUS.getType());
        pushMessage.setHsn(welfareHsn);
        pushMessage.setState(0);
        pushMessage.setTypeDescription(PushTypeEnum.WELFARE_ORDER_STATUS.getMessage());
        pushMessage.setTime(new Date());

        // 构造推送内容
        JSONObject pushResult = JSONUtil.createObj();
        pushResult.set("orderId", orderId);
        pushResult.set("extActivityId", reqBo.getExtActivityId());
        pushMessage.setPushResult(pushResult.toString());

        mockPushMessageMapper.insert(pushMessage);

        log.info("福利活动订单提交成功，orderId={}, extActivityId={}, userId={}, 推送type=100消息",
                orderId, reqBo.getExtActivityId(), reqBo.getUserId());

        // 12. 返回结果
        Map<String, Object> result = new HashMap<>();
        // The response repeats the computed totals. freightMoney is zero, consistent with the
        // stored order.
        result.put("orderId", orderId);
        result.put("extActivityId", reqBo.getExtActivityId());
        result.put("orderMoney", totalOrderMoney);
        result.put("orderScore", totalOrderScore);
        result.put("personMoney", totalPersonMoney);
        result.put("freightMoney", BigDecimal.ZERO);

        return AjaxResult.success("下单成功", result);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public AjaxResult submitWelfareServiceOrder(WelfareSubmitServiceOrderReqBo reqBo) {
        // 1. 参数校验
        if (StringUtils.isBlank(reqBo.getOrderId())) {
            // Steps 1 to 5 only read, so any error returned before the service order insert leaves
            // nothing written. This method rolls back on any Exception, not only runtime ones.
            return AjaxResult.error("orderId不能为空");
        }
        if (reqBo.getCustomerExpect() == null) {
            return AjaxResult.error("服务类型(customerExpect)不能为空");
        }
        if (reqBo.getSkuList() == null || reqBo.getSkuList().isEmpty()) {
            return AjaxResult.error("售后商品明细不能为空");
        }

        // 2. 查询原订单
        ActivityOrderPo order = mockActivityOrderMapper.selectByOrderId(reqBo.getOrderId());
        // The order must exist and have item rows. Those rows are the list of returnable SKUs and
        // also the source of ordered quantities and fallback prices.
        if (order == null) {
            return AjaxResult.error("福利订单不存在");
        }

        // 3. 查询原订单商品明细
        ActivityOrderItemPo queryItem = new ActivityOrderItemPo();
        queryItem.setOrderId(reqBo.getOrderId());
        List<ActivityOrderItemPo> orderItems = mockActivityOrderItemMapper.selectByAll(queryItem);
        if (orderItems == null || orderItems.isEmpty()) {
            return AjaxResult.error("该订单没有商品明细");
        }

        // 构建商品SKU数量Map（用于校验）
        Map<String, ActivityOrderItemPo> orderItemMap = new HashMap<>();
        // The map is keyed by skuId. If the order holds two rows for the same sku, the later row
        // replaces the earlier one here.
        for (ActivityOrderItemPo item : orderItems) {
            orderItemMap.put(item.getSkuId(), item);
        }

        // 4. 查询原订单已申请的售后商品数量（用于校验超量）
        ActivityServiceOrderPo serviceQuery = new ActivityServiceOrderPo();
        // Quantities already claimed by earlier service orders on this order are summed per sku.
        // Orders at step 60 or 20 are left out, while a null step is counted. Example: two counted
        // service orders returning 1 and 2 of sku A give usedServiceQty A = 3.
        serviceQuery.setOrderId(reqBo.getOrderId());
        List<ActivityServiceOrderPo> existingServiceOrders = mockActivityServiceOrderMapper.selectByAll(serviceQuery);
        Map<String, Integer> usedServiceQty = new HashMap<>();
        if (existingServiceOrders != null) {
            for (ActivityServiceOrderPo existOrder : existingServiceOrders) {
                // 服务阶段为60或20的售后单不计入
                if (existOrder.getServiceStep() != null && (existOrder.getServiceStep() == 60 || existOrder.getServiceStep() == 20)) {
                    continue;
                }
                List<ActivityServiceSkuPo> existSkus = mockActivityServiceSkuMapper.selectByServiceId(existOrder.getServiceId());
                if (existSkus != null) {
                    for (ActivityServiceSkuPo existSku : existSkus) {
                        usedServiceQty.merge(existSku.getSkuId(), existSku.getReturnNum(), Integer::sum);
                    }
                }
            }
        }

        // 5. 校验售后商品数量
        BigDecimal totalServicePrice = BigDecimal.ZERO;
        Set<String> seenSkuIds = new HashSet<>();
        for (WelfareSubmitServiceOrderReqBo.ServiceSkuItem skuItem : reqBo.getSkuList()) {
            if (StringUtils.isBlank(skuItem.getSkuId())) {
                return AjaxResult.error("售后商品明细中skuId不能为空");
            }
            // returnNum must be positive on every entry, duplicates included, because this check
            // runs before the duplicate skip.
            if (skuItem.getReturnNum() == null || skuItem.getReturnNum() <= 0) {
                return AjaxResult.error("售后数量必须大于0");
            }
            // 重复的SKU只计第一条，与保存的售后明细一致
            if (!seenSkuIds.add(skuItem.getSkuId())) {
                continue;
            }

            // 校验商品是否在原订单中
            ActivityOrderItemPo orderItem = orderItemMap.get(skuItem.getSkuId());
            if (orderItem == null) {
                return AjaxResult.error("售后商品SKU[" + skuItem.getSkuId() + "]不在原订单中");
            }

            // 校验售后数量不能超过原订单数量（减去已申请的售后数量）
            int orderedNum = orderItem.getNum() != null ? orderItem.getNum().intValue() : 0;
            int alreadyServiceNum = usedServiceQty.getOrDefault(skuItem.getSkuId(), 0);
            int availableNum = orderedNum - alreadyServiceNum;
            if (skuItem.getReturnNum() > availableNum) {
                return AjaxResult.error("SKU[" + skuItem.getSkuId() + "]可售后数量不足，可售后:"
                        + availableNum + "，申请:" + skuItem.getReturnNum());
            }

            // 计算并累加售后金额（优先使用请求参数的price，否则用原订单明细的单价）
            BigDecimal unitPrice = skuItem.getPrice() != null ? skuItem.getPrice() : orderItem.getPrice();
            if (unitPrice == null) {
                unitPrice = BigDecimal.ZERO;
            }
            BigDecimal lineTotal = unitPrice.multiply(BigDecimal.valueOf(skuItem.getReturnNum()));
            totalServicePrice = totalServicePrice.add(lineTotal);
        }

        // 6. 创建售后单
        String serviceId = String.valueOf(IdUtil.getSnowflake(1, 1).nextId());
        String now = formatDate(new Date());

        ActivityServiceOrderPo serviceOrderPo = new ActivityServiceOrderPo();
        serviceOrderPo.setServiceId(serviceId);
        serviceOrderPo.setCustomerExpect(reqBo.getCustomerExpect());
        serviceOrderPo.setApplyTime(now);
        serviceOrderPo.setOrderId(reqBo.getOrderId());
        serviceOrderPo.setExtActivityId(order.getExtActivityId());
        serviceOrderPo.setServicePrice(totalServicePrice);
        serviceOrderPo.setCreateUserName(order.getCreateUserName());
        // The defaults are detection report 0 and service type "4". The new order starts at step
        // 10, which the step 60/20 exclusion does not skip, so its quantities count against later
        // requests.
        serviceOrderPo.setIsNeedDetectionReport(reqBo.getIsNeedDetectionReport() != null ? reqBo.getIsNeedDetectionReport() : 0);
        serviceOrderPo.setServiceStep(10); // 申请阶段
        serviceOrderPo.setServiceStepName("申请阶段");
        serviceOrderPo.setServiceType(reqBo.getServiceType() != null ? reqBo.getServiceType() : "4");
        serviceOrderPo.setCreateTime(new Date());
        serviceOrderPo.setUpdateTime(new Date());
        // serviceScore copies the whole original order's score, not a share for the returned SKUs.
        serviceOrderPo.setServiceScore(order.getOrderScore());

        mockActivityServiceOrderMapper.insertSelective(serviceOrderPo);

        // 7. 保存售后商品明细（按skuId去重）
        // 使用LinkedHashMap保持顺序，只保留第一个出现的SKU
        Map<String, WelfareSubmitServiceOrderReqBo.ServiceSkuItem> distinctSkuMap = reqBo.getSkuList().stream()
                .collect(Collectors.toMap(
                        WelfareSubmitServiceOrderReqBo.ServiceSkuItem::getSkuId,
                        item -> item,
                        (existing, replacement) -> existing,
                        LinkedHashMap::new));

        // toMap's merge function keeps the first entry for each skuId, and LinkedHashMap keeps
        // request order. This matches the seenSkuIds skip, so the saved rows and the summed
        // servicePrice describe the same entries. skuIds are non-blank here because validation
        // returned on any blank one.
        for (WelfareSubmitServiceOrderReqBo.ServiceSkuItem skuItem : distinctSkuMap.values()) {
            // 从原订单获取商品信息
            ActivityOrderItemPo orderItem = orderItemMap.get(skuItem.getSkuId());

            // Validation put every distinct sku in orderItemMap, so the order item is found. The
            // request's name, price and ecPrice take precedence over the order item's values.
            ActivityServiceSkuPo serviceSkuPo = new ActivityServiceSkuPo();
            serviceSkuPo.setId(IdUtil.getSnowflake(1, 1).nextId());
            serviceSkuPo.setServiceId(serviceId);
            serviceSkuPo.setSkuId(skuItem.getSkuId());
            serviceSkuPo.setSkuName(skuItem.getSkuName() != null ? skuItem.getSkuName()
                    : (orderItem != null ? orderItem.getSkuName() : ""));
            serviceSkuPo.setReturnNum(skuItem.getReturnNum());
            serviceSkuPo.setPrice(skuItem.getPrice() != null ? skuItem.getPrice()
                    : (orderItem != null ? orderItem.getPrice() : BigDecimal.ZERO));
            serviceSkuPo.setEcPrice(skuItem.getEcPrice() != null ? skuItem.getEcPrice()
                    : (orderItem != null ? orderItem.getEcPrice() : BigDecimal.ZERO));

            mockActivityServiceSkuMapper.insertSelective(serviceSkuPo);
        }

        // 8. 创建售后轨迹
        ActivityServiceTrackPo trackPo = new ActivityServiceTrackPo();
        // One track row records the creation and names the expectation through
        // getServiceExpectName. The creator falls back to "系统" when the order has no creator name.
        trackPo.setId(IdUtil.getSnowflake(1, 1).nextId());
        trackPo.setServiceId(serviceId);
        trackPo.setContext("售后服务单创建成功，服务类型：" + getServiceExpectName(reqBo.getCustomerExpect()));
        trackPo.setCreateDate(now);
        trackPo.setCreateName(order.getCreateUserName() != null ? order.getCreateUserName() : "系统");
        mockActivityServiceTrackMapper.insertSelective(trackPo);

        // 9. 插入推送消息（type=1000，售后单状态推送）
        PushMessage pushMessage = new PushMessage();
        // The push hsn is the original order's orderSource, which submitWelfareOrder set to the
        // supplier hsn. The JSON payload adds serviceId to the order ids.
        pushMessage.setType(PushTypeEnum.WELFARE_SERVICE_ORDER_STATUS.getType());
        pushMessage.setHsn(order.getOrderSource());
        pushMessage.setState(0);
        pushMessage.setTypeDescription(PushTypeEnum.WELFARE_SERVICE_ORDER_STATUS.getMessage());
        pushMessage.setTime(new Date());

        // 构造推送内容
        JSONObject pushResult = JSONUtil.createObj();
        pushResult.set("orderId", reqBo.getOrderId());
        pushResult.set("extActivityId", order.getExtActivityId());
        pushResult.set("serviceId", serviceId);
        pushMessage.setPushResult(pushResult.toString());

        mockPushMessageMapper.insert(pushMessage);

        log.info("福利活动售后单创建成功，serviceId={}, orderId={}, extActivityId={}, 推送type=1000消息",
                serviceId, reqBo.getOrderId(), order.getExtActivityId());

        // 10. 返回结果
        Map<String, Object> result = new HashMap<>();
        // serviceStep, serviceStepName and applyTime in the response repeat the values just
        // stored.
        result.put("serviceId", serviceId);
        result.put("orderId", reqBo.getOrderId());
        result.put("extActivityId", order.getExtActivityId());
        result.put("customerExpect", reqBo.getCustomerExpect());
        result.put("servicePrice", totalServicePrice);
        result.put("serviceStep", 10);
        result.put("serviceStepName", "申请阶段");
        result.put("applyTime", now);

        return AjaxResult.success("售后单创建成功", result);
    }

    /**
     * Text must be in yyyy-MM-dd HH:mm:ss form. parse throws ParseException when the text does not
     * start with a date it can read.
     */
    private static Date parseDate(String text) throws ParseException {
        synchronized (SDF) {
            return SDF.parse(text);
        }
    }

    /**
     * Formats under the same lock as parseDate, so concurrent callers never use the shared
     * formatter at the same time.
     */
    private static String formatDate(Date date) {
        synchronized (SDF) {
            return SDF.format(date);
        }
    }

    /**
     * 获取服务类型名称
     */
    private String getServiceExpectName(Integer customerExpect) {
        // The known expectations are 10 return, 20 exchange and 30 repair. Null gives 未知, and any
        // other code is shown with its number, so 40 becomes 未知(40).
        if (customerExpect == null) {
            return "未知";
        }
        switch (customerExpect) {
            case 10:
                return "退货";
            case 20:
                return "换货";
            case 30:
                return "维修";
            default:
                return "未知(" + customerExpect + ")";
        }
    }
}

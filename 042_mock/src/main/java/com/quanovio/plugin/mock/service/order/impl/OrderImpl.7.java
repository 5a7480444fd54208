package com.quanovio.plugin.mock.service.order.impl;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ServiceAfterTakeReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ServiceOrderReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ServiceOrderRspBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.GetGoodsAttributesReqBo;
import com.quanovio.plugin.mock.api.order.bo.jdm.GetGoodsAttributesRspBo;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdServiceOrderReqBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdServiceOrderRspBO;
import com.quanovio.plugin.mock.api.order.po.OrderCustomer;
import com.quanovio.plugin.mock.api.order.po.OrderDetail;
import com.quanovio.plugin.mock.api.order.po.OrderReturnApply;
import com.quanovio.plugin.mock.api.order.po.OrderReturnware;
import com.quanovio.plugin.mock.api.order.po.domain.Order;
import com.quanovio.plugin.mock.api.order.po.domain.Ship;
import com.quanovio.plugin.mock.api.order.po.domain.StringUtils;
import com.quanovio.plugin.mock.api.product.po.ProductLimitPo;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.constant.BusinessCode;
import com.quanovio.plugin.mock.constant.HsnEnum;
import com.quanovio.plugin.mock.dao.MockOrderCustomerMapper;
import com.quanovio.plugin.mock.dao.MockOrderDetailMapper;
import com.quanovio.plugin.mock.dao.MockOrderMapper;
import com.quanovio.plugin.mock.dao.MockOrderReturnApplyMapper;
import com.quanovio.plugin.mock.dao.MockOrderReturnwareMapper;
import com.quanovio.plugin.mock.dao.MockProductLimitMapper;
import com.quanovio.plugin.mock.dao.MockShipMapper;
import com.quanovio.plugin.mock.service.order.OrderService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class OrderImpl implements OrderService {
    private static final Logger log = LoggerFactory.getLogger(OrderImpl.class);
    @Autowired
    private MockOrderMapper mockOrderMapper;
    @Autowired
    private MockShipMapper mockShipMapper;
    @Autowired
    private MockOrderCustomerMapper mockOrderCustomerMapper;
    @Autowired
    private MockOrderDetailMapper mockOrderDetailMapper;
    @Autowired
    private MockOrderReturnApplyMapper mockOrderReturnApplyMapper;
    @Autowired
    private MockOrderReturnwareMapper mockOrderReturnwareMapper;
    @Autowired
    private MockProductLimitMapper mockProductLimitMapper;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    @Override
    @Transactional(rollbackFor = Exception.class)
    public AjaxResult serviceOrder(ServiceOrderReqBO reqBO) {
        try {
            //基础信息赋值
            OrderReturnApply orderReturnApply = new OrderReturnApply();
            //通用字段赋值
            BeanUtils.copyProperties(reqBO, orderReturnApply);
            if (HsnEnum.isJd(reqBO.getHsn())) {
                if (StringUtils.isNotEmpty(reqBO.getParam())) {
                    JdServiceOrderReqBO convert = JSON.parseObject(reqBO.getParam(), JdServiceOrderReqBO.class);
                    // A JD order must have exactly one shipment record, because the package id of
                    // the after-sales application is taken from that single record.
                    List<Ship> shipList = mockShipMapper.selectShipByOrderId(convert.getOrderId());
                    if (shipList.size() != 1) {
                        return AjaxResult.error("申请售后时，发现京东订单对应的发货单数量不匹配，请联系管理员!");
                    }
                    orderReturnApply.setPackageId(shipList.get(0).getPackageId());
                    orderReturnApply.setServiceId(convert.getThirdApplyId());
                    orderReturnApply.setOrderId(convert.getOrderId());
                    if (ObjectUtil.isNotEmpty(convert)) {
                        // This copies matching fields from the parsed JD parameter over the
                        // request. For JD orders, the orderId read further down therefore comes
                        // from the parameter JSON.
                        BeanUtils.copyProperties(convert, reqBO);
                        Integer serviceType = null;
                        reqBO.setPickware(convert.getPickwareInfo());
                        reqBO.setCustomer(convert.getCustomerInfo());
                        List<ServiceOrderReqBO.Detail> detailList = new LinkedList<>();
                        //售后类型一致性判断
                        for (JdServiceOrderReqBO.AfsApplyInfoItem afsApplyInfoItem : convert.getAfsApplyInfoItemList()) {
                            Integer customerExpect = afsApplyInfoItem.getCustomerExpect();
                            if (serviceType != null) {
                                if (!serviceType.equals(customerExpect)) {
                                    return AjaxResult.error("京东申请售后时，申请信息集合暂不支持多种售后服务类型。");
                                }
                            } else {
                                serviceType = customerExpect;
                            }
                            JdServiceOrderReqBO.WareDetailInfo wareDetailInfo = afsApplyInfoItem.getWareDetailInfo();
                            ServiceOrderReqBO.Detail detail = new ServiceOrderReqBO.Detail();
                            detail.setSkuId(wareDetailInfo.getWareId());
                            detail.setSkuNum(wareDetailInfo.getWareNum());
                            detailList.add(detail);
                        }
                        reqBO.setServiceType(serviceType);
                        reqBO.setDetail(detailList);
                        reqBO.setReturnware(convert.getReturnWareInfo());
                        // The question description and picture are taken from the first item only.
                        // With an empty item list, get(0) throws, and the outer catch turns that
                        // into an error result.
                        orderReturnApply.setQuestionDesc(convert.getAfsApplyInfoItemList().get(0).getWareDescInfo().getQuestionDesc());
                        orderReturnApply.setQuestionPic(convert.getAfsApplyInfoItemList().get(0).getWareDescInfo().getQuestionPic());
                    }
                } else {
                    return AjaxResult.error("售后申请详情内容为空!");
                }
            } else {
                // Non-JD requests have no external service id, so one is generated from a
                // snowflake generator with worker id 1 and datacenter id 1.
                orderReturnApply.setServiceId(String.valueOf(IdUtil.getSnowflake(1, 1).nextId()));
            }

            // 校验申请售后的信息是否超过了售后限制
            String orderId = reqBO.getOrderId();
            Map<String, Long> canServiceSkuByOrderId = new HashMap<>();
            // Any exception here, including the quantity check and a null detail list, is returned
            // as an error result carrying its message. Nothing has been inserted yet at this
            // point.
            try {
                canServiceSkuByOrderId = getCanServiceSkuByOrderId(orderId);
                for (ServiceOrderReqBO.Detail detail : reqBO.getDetail()) {
                    Long canNum = canServiceSkuByOrderId.get(detail.getSkuId());
                    // A SKU that is missing from the order's serviceable map is rejected. Example:
                    // a map of {"100": 2} accepts skuNum 2 for SKU "100", and rejects 3.
                    if (canNum == null || canNum < detail.getSkuNum().intValue()) {
                        throw new ZTBusinessException("进行售后申请的商品数量不正确！");
                    }
                }
            } catch (Exception e) {
                return AjaxResult.error(e.getMessage());
            }
            // Boolean flags are stored as the strings "1" and "0". A null flag counts as "0".
            if (reqBO.getIsHasPackage() != null && reqBO.getIsHasPackage()) {
                orderReturnApply.setIsHasPackage("1");
            } else {
                orderReturnApply.setIsHasPackage("0");
            }
            if (reqBO.getIsNeedDetectionReport() != null && reqBO.getIsNeedDetectionReport()) {
                orderReturnApply.setIsNeedDetectionReport("1");
            } else {
                orderReturnApply.setIsNeedDetectionReport("0");
            }
            orderReturnApply.setApplyTime(new Date());
            // Step 10 is the application stage. getServiceDetailInfo returns this value as
            // customerExpect.
            orderReturnApply.setServiceStep(10);
            orderReturnApply.setServiceStepName("服务单环节申请阶段");
            orderReturnApply.setServiceType(reqBO.getServiceType());
            // The insert result is checked before the child rows are written, so that customer,
            // pickup and detail rows are never saved without an application row.
            int insert = mockOrderReturnApplyMapper.insert(orderReturnApply);
            if (insert == 0) {
                return AjaxResult.error(BusinessCode.ORDER_ADD_ERROR.getMessage());
            }
            //保存客户表
            List<OrderCustomer> insertOrderCustomerList = new ArrayList<>();
            ServiceOrderReqBO.Customer cm = reqBO.getCustomer();
            OrderCustomer cmDTO = new OrderCustomer();
            BeanUtils.copyProperties(cm, cmDTO);
            cmDTO.setServiceId(orderReturnApply.getServiceId());
            insertOrderCustomerList.add(cmDTO);
            // The list always holds exactly one customer here, so the batch insert always runs.
            if (!CollectionUtils.isEmpty(insertOrderCustomerList)) {
                mockOrderCustomerMapper.insertBatch(insertOrderCustomerList);
            }
            // 售后取件方式保存
            List<OrderReturnware> insertOrderReturnwareList = new ArrayList<>();
            ServiceOrderReqBO.Pickware pickware = reqBO.getPickware();
            // The pickup row is marked isReturn 0. getServiceDetailInfo reads 0, 1 and 2 to choose
            // the track text, so these markers must stay in step with it.
            OrderReturnware rtBO = Convert.convert(OrderReturnware.class, pickware);
            rtBO.setIsReturn(0);
            rtBO.setServiceId(orderReturnApply.getServiceId());
            rtBO.setPickwareStartTime(dateFormat.format(new Date()));
            insertOrderReturnwareList.add(rtBO);
            //返件方式
            ServiceOrderReqBO.Returnware pw = reqBO.getReturnware();
            // A return-shipping row (isReturn 1) is added only when a return type is given. It
            // reuses the pickware columns to hold the return address.
            if (pw != null && pw.getReturnwareType() != null) {
                OrderReturnware pwDTO = new OrderReturnware();
                pwDTO.setPickwareType(pw.getReturnwareType());
                pwDTO.setPickwareProvince(pw.getReturnwareProvince());
                pwDTO.setPickwareCity(pw.getReturnwareCity());
                pwDTO.setPickwareCounty(pw.getReturnwareCounty());
                pwDTO.setPickwareAddress(pw.getReturnwareAddress());
                pwDTO.setPickwareVillage(pw.getReturnwareVillage());
                pwDTO.setIsReturn(1);
                pwDTO.setServiceId(orderReturnApply.getServiceId());
                pwDTO.setPickwareStartTime(dateFormat.format(new Date()));
                insertOrderReturnwareList.add(pwDTO);
            }
            if (!CollectionUtils.isEmpty(insertOrderReturnwareList)) {
                mockOrderReturnwareMapper.insertBatch(insertOrderReturnwareList);
            }
            //保存售后详情
            List<OrderDetail> insertOrderDetailList = new ArrayList<>();

            // Each detail row is tied to the application through the same serviceId.
            reqBO.getDetail().forEach(de -> {
                OrderDetail deDTO = new OrderDetail();
                BeanUtils.copyProperties(de, deDTO);
                deDTO.setServiceId(orderReturnApply.getServiceId());
                insertOrderDetailList.add(deDTO);
            });
            if (!CollectionUtils.isEmpty(insertOrderDetailList)) {
                mockOrderDetailMapper.insertBatch(insertOrderDetailList);
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("serviceId", orderReturnApply.getServiceId());
            return AjaxResult.success(map);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return AjaxResult.error("申请售后失败：" + e.getMessage());
        }
    }

    @Override
    public AjaxResult getServiceDetailInfo(ServiceOrderReqBO reqBO) {
        // 京东服务单详情
        if (HsnEnum.isJd(reqBO.getHsn())) {
            JdServiceOrderRspBO jdServiceOrderRspBO = new JdServiceOrderRspBO();
            return AjaxResult.success(jdServiceOrderRspBO);
        } else {
            String serviceId = reqBO.getServiceId();
            if (StringUtils.isEmpty(serviceId)) {
                return AjaxResult.error("服务单不能为空");
            }
            OrderReturnApply orderReturnApply = mockOrderReturnApplyMapper.queryById(reqBO.getServiceId());
            // The JSON round-trip copies the fields that share names between the application row
            // and the response.
            ServiceOrderRspBO serviceOrderRspBO = JSON.parseObject(JSON.toJSONString(orderReturnApply), ServiceOrderRspBO.class);
            OrderReturnware orderReturnware = new OrderReturnware();
            orderReturnware.setServiceId(reqBO.getServiceId());
            List<OrderReturnware> orderReturnwares = mockOrderReturnwareMapper.queryAllByLimit(orderReturnware);
            List<ServiceOrderRspBO.ServiceTrackInfo> serviceTrackInfos = new LinkedList<>();
            for (OrderReturnware returnware : orderReturnwares) {
                ServiceOrderRspBO.ServiceTrackInfo serviceTrackInfo = BeanMapper.map(returnware, ServiceOrderRspBO.ServiceTrackInfo.class);
                serviceTrackInfo.setCreateName("默认用户");
                serviceTrackInfo.setCreateDate(returnware.getPickwareStartTime());
                // Any isReturn value other than 0, 1 or 2 leaves the track context unset.
                if (returnware.getIsReturn() == 0) {
                    serviceTrackInfo.setContext("售后申请+上门取件");
                } else if (returnware.getIsReturn() == 1) {
                    serviceTrackInfo.setContext("货物返回");
                } else if (returnware.getIsReturn() == 2) {
                    serviceTrackInfo.setContext("售后完成");
                }
                serviceTrackInfos.add(serviceTrackInfo);
            }
            serviceOrderRspBO.setServiceTrackInfo(serviceTrackInfos);
            serviceOrderRspBO.setCustomerExpect(orderReturnApply.getServiceStep());
            serviceOrderRspBO.setIsHasInvoice(0);
            // The detail is wrapped in a one-element list.
            return AjaxResult.success(Collections.singletonList(serviceOrderRspBO));
        }
    }

    @Override
    public AjaxResult afterType(ServiceAfterTakeReqBO reqBO) {
        // An order id is required, and the order must exist. Both cases return the same NO_ORDER
        // message.
        if (ObjectUtil.isEmpty(reqBO.getOrderId())) {
            return AjaxResult.error(BusinessCode.NO_ORDER.getMessage());
        }
        Order order = mockOrderMapper.selectOrderByOrderId(reqBO.getOrderId());
        if (ObjectUtil.isEmpty(order)) {
            return AjaxResult.error(BusinessCode.NO_ORDER.getMessage());
        }
        List<Object> mapList = new ArrayList<>();
        try {
            // The skuId must parse as a long. Parse errors, lookup failures and a null afterType
            // list (which fails in the loop) are all rethrown as a configuration error.
            ProductLimitPo productLimitPo = mockProductLimitMapper.queryBySkuId(Long.parseLong(reqBO.getSkuId()));
            // afterType holds a JSON integer array. Example: "[1,2]" yields
            // [{"type":1},{"type":2}].
            List<Integer> afterTypeList = productLimitPo.getAfterType() != null ? JSON.parseArray(productLimitPo.getAfterType(), Integer.class) : null;
            // 服务单类型限制
            for (Integer afterType : afterTypeList) {
                Map<String, Integer> map = new HashMap<>();
                map.put("type", afterType);
                mapList.add(map);
            }
            return AjaxResult.success(mapList);
        } catch (Exception e) {
            throw new ZTBusinessException("配置文件有问题，联系管理员:" + e.getMessage());
        }
    }

    @Override
    public AjaxResult getGoodsAttributes(GetGoodsAttributesReqBo reqBo) {
        List<GetGoodsAttributesRspBo> rspBoList = new LinkedList<>();
        // param is JSON text holding the order id and the ware ids.
        GetGoodsAttributesReqBo.GetGoodsAttributesReqParam param = JSON.parseObject(reqBo.getParam(), GetGoodsAttributesReqBo.GetGoodsAttributesReqParam.class);
        String orderId = param.getOrderId();
        Order order = mockOrderMapper.selectOrderByOrderId(orderId);
        if (order == null) {
            return AjaxResult.error(BusinessCode.NO_ORDER.getMessage());
        }
        // This call is outside the try, so any exception it throws propagates instead of becoming
        // an error result.
        Map<String, Long> canServiceSkuNum = getCanServiceSkuByOrderId(orderId);
        try {
            for (String wareId : param.getWareIds()) {
                GetGoodsAttributesRspBo getGoodsAttributesRspBo = new GetGoodsAttributesRspBo();
                getGoodsAttributesRspBo.setWareId(Long.parseLong(wareId));
                // This is null when the ware is not among the order's serviceable SKUs.
                getGoodsAttributesRspBo.setWareNum(canServiceSkuNum.get(wareId));
                ProductLimitPo productLimitPo = mockProductLimitMapper.queryBySkuId(Long.parseLong(wareId));
                List<Integer> afterTakeList = productLimitPo.getAfterTake() != null ? JSON.parseArray(productLimitPo.getAfterTake(), Integer.class) : null;
                List<Integer> afterTypeList = productLimitPo.getAfterType() != null ? JSON.parseArray(productLimitPo.getAfterType(), Integer.class) : null;
                List<Long> customerExpect = new LinkedList<>();
                List<Long> pickupWareType = new LinkedList<>();
                // The assertion only runs when assertions are enabled. Otherwise a null list fails
                // in the loop, and the catch returns an error result.
                assert afterTakeList != null;
                for (Integer afterTake : afterTakeList) {
                    // Configured pickup codes 1, 2 and 3 map to 4, 40 and 7. Any other code fails
                    // the whole request.
                    switch (afterTake) {
                        case 1:
                            pickupWareType.add(4L);
                            break;
                        case 2:
                            pickupWareType.add(40L);
                            break;
                        case 3:
                            pickupWareType.add(7L);
                            break;
                        default:
                            throw new ZTBusinessException("售后服务取件方式类型错误！");
                    }
                }
                assert afterTypeList != null;
                for (Integer afterType : afterTypeList) {
                    // Configured type codes 1, 2 and 3 map to 10, 20 and 30. Any other code fails
                    // the whole request.
                    switch (afterType) {
                        case 1:
                            customerExpect.add(10L);
                            break;
                        case 2:
                            customerExpect.add(20L);
                            break;
                        case 3:
                            customerExpect.add(30L);
                            break;
                        default:
                            throw new ZTBusinessException("售后服务类型错误！");
                    }
                }
                getGoodsAttributesRspBo.setCustomerExpect(customerExpect);
                getGoodsAttributesRspBo.setPickupWareType(pickupWareType);
                rspBoList.add(getGoodsAttributesRspBo);
            }
        } catch (Exception e) {
            // The first ware that fails aborts the request, and no partial list is returned.
            return AjaxResult.error(e.getMessage());
        }
        return AjaxResult.success(rspBoList);
    }
}

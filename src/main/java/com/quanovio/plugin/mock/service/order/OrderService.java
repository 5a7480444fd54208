/*
 * Declares the mock order API: submitting, confirming, cancelling and tracking orders, splitting
 * and shipping, push messages and their deletion, invoices, and after-sale service orders. As an
 * interface it fixes only parameter and return types. All but two methods return AjaxResult;
 * DeliveredStatusUpdate and goodsPriceAffirm return RspBaseBO, so callers must handle two result
 * shapes.
 */
package com.quanovio.plugin.mock.service.order;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONUtil;
import com.alibaba.fastjson.JSON;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ConfirmOrderBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.FjdOrderReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderItemBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ShipBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.SubmitOrderResponseBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdOrderReqBO;
import com.quanovio.plugin.mock.api.order.po.domain.Order;
import com.quanovio.plugin.mock.api.order.po.domain.OrderItem;
import com.quanovio.plugin.mock.api.order.po.domain.OrderTrack;
import com.quanovio.plugin.mock.api.order.po.domain.PushMessage;
import com.quanovio.plugin.mock.api.order.po.domain.Ship;
import com.quanovio.plugin.mock.api.order.po.domain.ShipItem;
import com.quanovio.plugin.mock.api.order.po.domain.StringUtils;
import com.quanovio.plugin.mock.api.product.po.ProductSpuPo;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.constant.BusinessCode;
import com.quanovio.plugin.mock.constant.HsnEnum;
import com.quanovio.plugin.mock.constant.OrderCommConstant;
import com.quanovio.plugin.mock.dao.MockActivityOrderItemMapper;
import com.quanovio.plugin.mock.dao.MockActivityOrderMapper;
import com.quanovio.plugin.mock.dao.MockActivityServiceOrderMapper;
import com.quanovio.plugin.mock.dao.MockInvoiceInventoryMapper;
import com.quanovio.plugin.mock.dao.MockInvoiceMapper;
import com.quanovio.plugin.mock.dao.MockOrderCustomerMapper;
import com.quanovio.plugin.mock.dao.MockOrderDetailMapper;
import com.quanovio.plugin.mock.dao.MockOrderItemMapper;
import com.quanovio.plugin.mock.dao.MockOrderMapper;
import com.quanovio.plugin.mock.dao.MockOrderReturnApplyMapper;
import com.quanovio.plugin.mock.dao.MockOrderReturnwareMapper;
import com.quanovio.plugin.mock.dao.MockProductLimitMapper;
import com.quanovio.plugin.mock.dao.MockProductPriceMapper;
import com.quanovio.plugin.mock.dao.MockProductSkuMapper;
import com.quanovio.plugin.mock.dao.MockProductSpuMapper;
import com.quanovio.plugin.mock.dao.MockPushMessageMapper;
import com.quanovio.plugin.mock.dao.MockShipItemMapper;
import com.quanovio.plugin.mock.dao.MockShipMapper;
import com.quanovio.plugin.mock.service.order.OrderService;
import com.quanovio.plugin.mock.to.OrderCreateTo;
import com.quanovio.plugin.mock.util.OrderNoUtils;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.base.bo.RspBaseBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.CloseOrderReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.DeletePushMessageReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.FJdOrderTrackRspBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderIdByThirdOrderBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.PushMessageBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.PushMessagerReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.PushMessagerRspBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ShipItemBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdOrderTrackRspBO;
import com.quanovio.plugin.mock.api.order.po.domain.OrderTrackBO;
import com.quanovio.plugin.mock.constant.PushTypeEnum;
import org.springframework.beans.BeanUtils;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mock.api.activity.po.ActivityOrderPo;
import com.quanovio.plugin.mock.api.order.bo.DlokOrRefuseOrderRspBo;
import com.quanovio.plugin.mock.api.order.bo.fjdm.GoodsPriceAffirmBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.OrderNoSlipBO;
import com.quanovio.plugin.mock.api.product.po.ProductSkuPo;
import java.math.RoundingMode;
import com.quanovio.plugin.mock.api.activity.po.ActivityOrderItemPo;
import com.quanovio.plugin.mock.api.order.bo.fjdm.DeliveryItemsBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.JdOrderSplitBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderAccountBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderAccountReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderAccountRspBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderGoodBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.PackageReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.PackageRspBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdBaseDataBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdorderDetailBO;
import com.quanovio.plugin.mock.api.order.po.Invoice;
import com.quanovio.plugin.mock.api.order.po.InvoiceInventory;
import com.quanovio.plugin.mock.api.order.po.OrderDetail;
import com.quanovio.plugin.mock.api.order.po.OrderReturnApply;
import java.util.concurrent.CompletableFuture;
import com.quanovio.atp.auth.model.bo.AuthRequestBo;
import com.quanovio.plugin.mock.api.order.bo.fjdm.InvoiceShipInfoBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import java.util.Arrays;
import javax.servlet.http.HttpServletResponse;
import cn.hutool.core.util.IdUtil;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ServiceAfterTakeReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ServiceOrderReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ServiceOrderRspBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.GetGoodsAttributesReqBo;
import com.quanovio.plugin.mock.api.order.bo.jdm.GetGoodsAttributesRspBo;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdServiceOrderReqBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdServiceOrderRspBO;
import com.quanovio.plugin.mock.api.order.po.OrderCustomer;
import com.quanovio.plugin.mock.api.order.po.OrderReturnware;
import com.quanovio.plugin.mock.api.product.po.ProductLimitPo;
import java.util.Collections;
import com.quanovio.plugin.mock.api.activity.po.ActivityServiceOrderPo;
import com.quanovio.plugin.mock.api.order.bo.CancelServiceOrderReqBO;
import com.quanovio.plugin.mock.api.order.bo.OrderShipItemInfoBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.FjdAfterSaleDeliverGoodsInfoReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ServiceAfterSaleAuditReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.ShipItemQryReqBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdAfterSaleDeliverGoodsInfoReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.InsertMockPushMessageReqBO;
import com.github.pagehelper.Page;
import com.github.pagehelper.page.PageMethod;
import com.quanovio.plugin.base.bo.RspPage;
import com.quanovio.plugin.mock.api.order.bo.OrderDetailsBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.ConfirmReceivedReqBo;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdJlOrderListReqBO;
import com.quanovio.plugin.mock.api.order.bo.jdm.JdJlOrderListRspBO;

/**
 * 订单、售后、发票与推送消息的模拟服务
 */
public interface OrderService {

    /**
     * Receives both an fjdm-package and a jdm-package order request in the same call.
     */
    AjaxResult submitOrder(FjdOrderReqBO fjdOrderReqBO, JdOrderReqBO jdOrderReqBO);

    /**
     * ConfirmOrderBO is also the input of orderTrack, orderCompletion and qrySubOrder, so a change
     * to its fields reaches all four methods.
     */
    AjaxResult confirmOrder(ConfirmOrderBO confirmOrderReqBO);

    AjaxResult orderService(ShipBO reqShipBO);

    /**
     * cancel and cancelSendOrderConfirm share CloseOrderReqBO.
     */
    AjaxResult cancel(CloseOrderReqBO closeOrderReqBO);

    AjaxResult cancelSendOrderConfirm(CloseOrderReqBO closeOrderReqBO);

    AjaxResult selectOrderIdByThirdOrder(OrderIdByThirdOrderBO orderIdByThirdOrderBO);

    AjaxResult orderTrack(ConfirmOrderBO confirmOrderReqBO);

    AjaxResult orderCompletion(ConfirmOrderBO confirmOrderReqBO);

    /**
     * getPushMessage and dlokOrRefuseOrder both take PushMessagerReqBO.
     */
    AjaxResult getPushMessage(PushMessagerReqBO rsqBO);

    /**
     * Returns RspBaseBO rather than AjaxResult and takes a single PushMessageBO.
     */
    RspBaseBO DeliveredStatusUpdate(PushMessageBO pushMessageBO);

    AjaxResult delete(DeletePushMessageReqBO deletePushMessageReqBO);

    AjaxResult qrySubOrder(ConfirmOrderBO confirmOrderBO);

    AjaxResult dlokOrRefuseOrder(PushMessagerReqBO pushMessagerReqBO);

    /**
     * The second method returning RspBaseBO instead of AjaxResult.
     */
    RspBaseBO goodsPriceAffirm(GoodsPriceAffirmBO goodsPriceAffirmBO);

    AjaxResult jdOrderSplit(JdOrderSplitBO jdOrderSplitBO);

    AjaxResult checkOrderAccount(OrderAccountReqBO orderAccountReqBO);

    AjaxResult selectPackage(PackageReqBO packageReqBO);

    /**
     * This and the invoice methods through invoiceWayBill take a raw Map, so keys and value types
     * are not checked at compile time. Each caller must supply whatever keys the implementation
     * reads.
     */
    AjaxResult qryInvoiceItem(Map map);

    AjaxResult cancelInvoice(Map map);

    AjaxResult invoiceApply(Map map);

    AjaxResult invoiceApplyActivity(Map map);

    AjaxResult qryInvoice(Map map);

    AjaxResult invoiceWayBill(Map map);

    /**
     * Also receives the HttpServletResponse, so an implementation can write headers or body to it
     * as well as returning an AjaxResult.
     */
    AjaxResult accessToken(Map map, HttpServletResponse response);

    /**
     * serviceOrder and getServiceDetailInfo share ServiceOrderReqBO, while afterType and afterTake
     * share ServiceAfterTakeReqBO.
     */
    AjaxResult serviceOrder(ServiceOrderReqBO reqBO);

    AjaxResult getServiceDetailInfo(ServiceOrderReqBO reqBO);

    AjaxResult afterType(ServiceAfterTakeReqBO reqBO);

    AjaxResult getGoodsAttributes(GetGoodsAttributesReqBo reqBo);

    AjaxResult afterTake(ServiceAfterTakeReqBO reqBO);

    /**
     * updateSendSku takes the fjdm after-sale delivery request and updateSendInfo the jdm one.
     */
    AjaxResult updateSendSku(FjdAfterSaleDeliverGoodsInfoReqBO reqBO);

    AjaxResult updateSendInfo(JdAfterSaleDeliverGoodsInfoReqBO reqBO);

    /**
     * Takes an untyped fastjson JSONObject, so its fields are read by key name at run time.
     */
    AjaxResult confirmAfsOrder(JSONObject reqBO);

    AjaxResult cancelServiceOrder(CancelServiceOrderReqBO reqBO);

    AjaxResult afterSaleAudit(ServiceAfterSaleAuditReqBO reqBO);

    /**
     * getShipByOrderId, getShipPackageByOrderId, orderDetailsQry and getServiceInfoByOrdreId all
     * take ShipItemQryReqBO.
     */
    AjaxResult getShipByOrderId(ShipItemQryReqBO shipBO);

    AjaxResult getShipPackageByOrderId(ShipItemQryReqBO shipBO);

    /**
     * insertMockPushMessage and cancelAudit share InsertMockPushMessageReqBO.
     */
    AjaxResult insertMockPushMessage(InsertMockPushMessageReqBO reqBO);

    AjaxResult orderDetailsQry(ShipItemQryReqBO shipBO);

    AjaxResult getServiceInfoByOrdreId(ShipItemQryReqBO reqBO);

    AjaxResult cancelAudit(InsertMockPushMessageReqBO reqBO);

    AjaxResult confirmReceived(ConfirmReceivedReqBo reqBO);

    /**
     * The parameter is named map but is typed as JdJlOrderListReqBO.
     */
    AjaxResult qryOrderList(JdJlOrderListReqBO map);

    /**
     * Takes a raw Map, like the other invoice methods.
     */
    AjaxResult cancelInvoiceApply(Map map);
}

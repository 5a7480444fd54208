package com.quanovio.plugin.mock.service.order.impl;

import com.alibaba.fastjson.JSON;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mock.api.activity.po.ActivityOrderPo;
import com.quanovio.plugin.mock.api.order.bo.fjdm.FjdOrderReqBO;
import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderItemBO;
import com.quanovio.plugin.mock.api.order.po.domain.Order;
import com.quanovio.plugin.mock.api.product.po.ProductLimitPo;
import com.quanovio.plugin.mock.api.product.po.ProductSkuPo;
import com.quanovio.plugin.mock.api.product.po.ProductSpuPo;
import com.quanovio.plugin.mock.constant.HsnEnum;
import com.quanovio.plugin.mock.constant.OrderCommConstant;
import com.quanovio.plugin.mock.dao.MockActivityOrderMapper;
import com.quanovio.plugin.mock.dao.MockOrderMapper;
import com.quanovio.plugin.mock.dao.MockProductLimitMapper;
import com.quanovio.plugin.mock.dao.MockProductSkuMapper;
import com.quanovio.plugin.mock.dao.MockProductSpuMapper;
import com.quanovio.plugin.mock.service.order.OrderService;
import com.quanovio.plugin.mock.to.OrderCreateTo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedList;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrderImpl implements OrderService {

    @Autowired
    private MockOrderMapper mockOrderMapper;

    @Autowired
    private MockActivityOrderMapper mockActivityOrderMapper;

    @Autowired
    private MockProductSkuMapper mockProductSkuMapper;

    @Autowired
    private MockProductSpuMapper mockProductSpuMapper;


    @Autowired
    private MockProductLimitMapper mockProductLimitMapper;

    /**
     * Checks every SKU and collects all failures, then throws one exception at the end. createTo
     * and the order entity are filled in before that throw.
     */
    private void computePrice(Order orderEntity,FjdOrderReqBO orderReqBO, OrderCreateTo createTo) {
        boolean flag = true;
        List<String> errorMessage = new LinkedList<>();
        BigDecimal tatalPrice = new BigDecimal("0.0");
        BigDecimal tatalNakedPrice = new BigDecimal("0.0");
        List<OrderItemBO> orderItemBOList =orderReqBO.getSku();
        for (OrderItemBO orderProduct : orderItemBOList) {
            ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(orderProduct.getSkuId());

            // True here means undeliverable. The type 2 call below is negated because there true
            // means sellable.
            if (checkAreaRestrict(Long.parseLong(skuPo.getSkuId()),1,Integer.parseInt(orderReqBO.getCity()),Integer.parseInt(orderReqBO.getProvince()))){
                flag = false;
                errorMessage.add("sku商品不在配送区域：" + orderProduct.getSkuId());
            }

            // Type 2 does not use city or province, so zeros are passed.
            if (!checkAreaRestrict(Long.parseLong(skuPo.getSkuId()),2,0,0)){
                flag = false;
                errorMessage.add("sku商品不可售：" + orderProduct.getSkuId());
            }

            ProductLimitPo productLimitPo =mockProductLimitMapper.queryBySkuId(orderProduct.getSkuId());
            // A stock number of -1 skips the quantity check. A stock state of 34 fails regardless
            // of quantity.
            if (productLimitPo.getStockState() == 34 || (productLimitPo.getStockNum() != -1 && productLimitPo.getStockNum() < orderProduct.getNum())){
                flag = false;
                errorMessage.add("sku商品库存不足：" + orderProduct.getSkuId());
            }

            if (skuPo == null ||
                    !orderReqBO.getHsn().equals(skuPo.getHsn()) || 1 != skuPo.getState()) {
                flag = false;
                errorMessage.add("sku商品不存在或者不为上架状态：" + orderProduct.getSkuId());
            } else {
                ProductSpuPo spuPo = mockProductSpuMapper.queryBySpuId(Long.valueOf(skuPo.getSpuId()));
                orderProduct.setName(skuPo.getName());
                orderProduct.setSkuPic(skuPo.getImagePath());

                orderProduct.setType(0);

                if (null != spuPo) {
                    orderProduct.setOid(0);
                    // The category is set only when HsnEnum.isJd holds; categoryId is set for
                    // every SPU.
                    if (HsnEnum.isJd(orderReqBO.getHsn())) {

                        orderProduct.setCategory(Long.parseLong(spuPo.getCategoryId()));
                    }

                    orderProduct.setSpuId(Long.valueOf(spuPo.getSpuId()));
                    orderProduct.setSpuName(spuPo.getName());
                    orderProduct.setSpuPic(spuPo.getImagePath());
                    orderProduct.setSpuBrand(spuPo.getBrandName());
                    orderProduct.setCategoryId(Long.parseLong(spuPo.getCategoryId()));
                    orderProduct.setTaxId(spuPo.getTaxCode());
                    orderProduct.setTaxName("mock默认税收分类编码名称");
                    orderProduct.setUnit(skuPo.getSpec() + skuPo.getModel());
                    if (spuPo.getTax() == null) {
                        flag = false;
                        errorMessage.add("sku商品对应的spu产品的税率为空：" + orderProduct.getSkuId());
                    } else {
                        // The net unit price is rounded to 2 places before it is multiplied by the
                        // quantity. For example, 113.00 at tax 13 gives 113 / 1.13 = 100.00, and
                        // quantity 2 gives 200.00.
                        BigDecimal nakedPrice = orderProduct.getPrice()
                                .divide(BigDecimal.valueOf(spuPo.getTax()*0.01+1), 2, RoundingMode.HALF_UP)
                                .multiply(BigDecimal.valueOf(orderProduct.getNum()));
                        orderProduct.setNakedPrice(nakedPrice);
                        orderProduct.setTax(spuPo.getTax());
                        // Tax is the gross line total minus the net total, so the rounding
                        // difference lands here: 226.00 - 200.00 = 26.00.
                        orderProduct.setTaxPrice(
                                orderProduct.getPrice().multiply(BigDecimal.valueOf(orderProduct.getNum())).subtract(nakedPrice));
                        tatalNakedPrice=tatalNakedPrice.add(nakedPrice);
                    }
                } else {
                    errorMessage.add("sku商品未绑定spu产品：" + orderProduct.getSkuId());
                }
            }
            // Added for every SKU, including ones that failed validation.
            tatalPrice = tatalPrice.add(orderProduct.getPrice().multiply(BigDecimal.valueOf(orderProduct.getNum())));
        }
        createTo.setPayPrice(tatalPrice);
        createTo.setNakedPrice(tatalNakedPrice);

        orderEntity.setDoOrderPriceMode(orderReqBO.getDoOrderPriceMode());
        createTo.setOrder(orderEntity);
        createTo.setOrderItems(orderReqBO.getSku());
        orderEntity.setDeleteStatus(OrderCommConstant.INT_ZERO);
        if (!flag) {
            throw new ZTBusinessException("订单创建异常，异常详情："+ errorMessage);
        }
    }


    /**
     * Return meaning depends on type. For type 1, true means the SKU cannot be delivered to the
     * city or province. For type 2, true means it is on sale. Any other type returns false.
     */
    public boolean checkAreaRestrict(long skuId, int type, int city,int province) {
        ProductLimitPo productLimitPo =mockProductLimitMapper.queryBySkuId(skuId);
        if (type == 1) {//判断是否配送
            List<Integer> cityList =productLimitPo.getNotLimitCity()!=null? JSON.parseArray(productLimitPo.getNotLimitCity(),Integer.class):null;
            // With the area limit on, an empty or null allow-list means no city or province is
            // deliverable. With it off, everywhere is deliverable.
            if (productLimitPo.getIsAreaLimit()==1) {
                if (cityList != null && !cityList.isEmpty()) {
                    if (cityList.contains(city) || cityList.contains(province)) {
                        return false;
                    }
                }
            } else {
                return false;
            }
        } else if (type == 2) {//判断是否可售
            return productLimitPo.getIsSale() == 1 ? true : false;
        }else{
            return false;
        }
        return true;

    }


    /**
     * 根据订单号获取hsn
     */
    private String resolveHsnByOrderId(String orderId) {
        // A regular order takes precedence. Otherwise the activity order's source is used, or null
        // if neither exists.
        Order order = mockOrderMapper.selectOrderByOrderId(orderId);
        if (order != null) {
            return order.getHsn();
        }
        ActivityOrderPo actOrder = mockActivityOrderMapper.selectByOrderId(orderId);
        if (actOrder != null) {
            return actOrder.getOrderSource();
        }
        return null;
    }
}

/*
 * Holds the result returned after an order is placed: ids, freight and several price totals as
 * BigDecimal, with the ordered items as a list. It is Serializable with a fixed serialVersionUID.
 * Unlike the neighbouring beans, its fields carry no JSON annotations, so Jackson, if used, would
 * go by the getter and setter names. equals, hashCode and toString cover all seven properties
 * through the getters.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 下单成功返回体
 *
 */
public class SubmitOrderResponseBO implements Serializable {
    /**
     * Java serialization rejects a stream whose version id differs from this one, so changing it
     * stops previously serialized instances from being read back.
     */
    private static final long serialVersionUID = 1L;

    private String orderId;

    /**
     * BigDecimal keeps its scale as well as its value, which matters for equals and hashCode
     * below.
     */
    private BigDecimal freight;
    /**
     * 展示商品售卖金额
     */
    private BigDecimal orderPrice;
    /**
     * 商品未含税原价
     */
    private BigDecimal orderNakedPrice;
    /**
     * 商品含税原价
     */
    private BigDecimal orderTaxPrice;

    /**
     * For an instance with items to serialize, the list and each OrderItemBO in it must themselves
     * be serializable.
     */
    private List<OrderItemBO> sku;

    /**
     * 京东订单号
     */
    private String jdOrderId;

    public String getOrderId() {
        return this.orderId;
    }

    public BigDecimal getFreight() {
        return this.freight;
    }

    public BigDecimal getOrderPrice() {
        return this.orderPrice;
    }

    public BigDecimal getOrderNakedPrice() {
        return this.orderNakedPrice;
    }

    public BigDecimal getOrderTaxPrice() {
        return this.orderTaxPrice;
    }

    /**
     * Returns the list itself, not a copy, so changes made through it alter this object and its
     * equals and hashCode results.
     */
    public List<OrderItemBO> getSku() {
        return this.sku;
    }

    public String getJdOrderId() {
        return this.jdOrderId;
    }

    /**
     * Setters store whatever they receive, null included, with no check; a null later compares
     * equal only to another null.
     */
    public void setOrderId(final String orderId) {
        this.orderId = orderId;
    }

    public void setFreight(final BigDecimal freight) {
        this.freight = freight;
    }

    public void setOrderPrice(final BigDecimal orderPrice) {
        this.orderPrice = orderPrice;
    }

    public void setOrderNakedPrice(final BigDecimal orderNakedPrice) {
        this.orderNakedPrice = orderNakedPrice;
    }

    public void setOrderTaxPrice(final BigDecimal orderTaxPrice) {
        this.orderTaxPrice = orderTaxPrice;
    }

    public void setSku(final List<OrderItemBO> sku) {
        this.sku = sku;
    }

    public void setJdOrderId(final String jdOrderId) {
        this.jdOrderId = jdOrderId;
    }

    /**
     * BigDecimal.equals also compares scale, so a freight of 5.0 and one of 5.00 make two
     * responses unequal even though compareTo would call the amounts equal.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SubmitOrderResponseBO)) return false;
        final SubmitOrderResponseBO other = (SubmitOrderResponseBO) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$orderId = this.getOrderId();
        final Object other$orderId = other.getOrderId();
        if (this$orderId == null ? other$orderId != null : !this$orderId.equals(other$orderId)) return false;
        final Object this$freight = this.getFreight();
        final Object other$freight = other.getFreight();
        if (this$freight == null ? other$freight != null : !this$freight.equals(other$freight)) return false;
        final Object this$orderPrice = this.getOrderPrice();
        final Object other$orderPrice = other.getOrderPrice();
        if (this$orderPrice == null ? other$orderPrice != null : !this$orderPrice.equals(other$orderPrice))
            return false;
        final Object this$orderNakedPrice = this.getOrderNakedPrice();
        final Object other$orderNakedPrice = other.getOrderNakedPrice();
        if (this$orderNakedPrice == null ? other$orderNakedPrice != null : !this$orderNakedPrice.equals(other$orderNakedPrice))
            return false;
        final Object this$orderTaxPrice = this.getOrderTaxPrice();
        final Object other$orderTaxPrice = other.getOrderTaxPrice();
        if (this$orderTaxPrice == null ? other$orderTaxPrice != null : !this$orderTaxPrice.equals(other$orderTaxPrice))
            return false;
        final Object this$sku = this.getSku();
        final Object other$sku = other.getSku();
        // List equality is element by element in order, so the same items in another order make
        // two responses unequal.
        if (this$sku == null ? other$sku != null : !this$sku.equals(other$sku)) return false;
        final Object this$jdOrderId = this.getJdOrderId();
        final Object other$jdOrderId = other.getJdOrderId();
        if (this$jdOrderId == null ? other$jdOrderId != null : !this$jdOrderId.equals(other$jdOrderId)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof SubmitOrderResponseBO;
    }

    public int hashCode() {
        final int PRIME = 59;
        // Uses the same scheme as the other beans, result*59 plus each property's hash with 43 for
        // null, so an all-null instance gives 102 after the first step. BigDecimal.hashCode
        // depends on scale, matching equals, so 5.0 and 5.00 generally hash differently.
        int result = 1;
        final Object $orderId = this.getOrderId();
        result = result * PRIME + ($orderId == null ? 43 : $orderId.hashCode());
        final Object $freight = this.getFreight();
        result = result * PRIME + ($freight == null ? 43 : $freight.hashCode());
        final Object $orderPrice = this.getOrderPrice();
        result = result * PRIME + ($orderPrice == null ? 43 : $orderPrice.hashCode());
        final Object $orderNakedPrice = this.getOrderNakedPrice();
        result = result * PRIME + ($orderNakedPrice == null ? 43 : $orderNakedPrice.hashCode());
        final Object $orderTaxPrice = this.getOrderTaxPrice();
        result = result * PRIME + ($orderTaxPrice == null ? 43 : $orderTaxPrice.hashCode());
        final Object $sku = this.getSku();
        result = result * PRIME + ($sku == null ? 43 : $sku.hashCode());
        final Object $jdOrderId = this.getJdOrderId();
        result = result * PRIME + ($jdOrderId == null ? 43 : $jdOrderId.hashCode());
        return result;
    }

    public String toString() {
        // BigDecimal values print through their own toString, which can use exponent notation for
        // some scales; the sku list prints each element through its toString, and nulls print as
        // the text null.
        return "SubmitOrderResponseBO(orderId=" + this.getOrderId() + ", freight=" + this.getFreight() + ", orderPrice=" + this.getOrderPrice() + ", orderNakedPrice=" + this.getOrderNakedPrice() + ", orderTaxPrice=" + this.getOrderTaxPrice() + ", sku=" + this.getSku() + ", jdOrderId=" + this.getJdOrderId() + ")";
    }
}

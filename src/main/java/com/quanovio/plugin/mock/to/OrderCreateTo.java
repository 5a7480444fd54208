/*
 * Carries an order, its item list and three BigDecimal amounts, with value-based equals, hashCode
 * and toString over all five fields. Because the fields stay mutable through setters, changing one
 * after the object is placed in a hash-based collection changes its hash code and makes it hard to
 * find.
 */
package com.quanovio.plugin.mock.to;

import com.quanovio.plugin.mock.api.order.bo.fjdm.OrderItemBO;
import com.quanovio.plugin.mock.api.order.po.domain.Order;

import java.math.BigDecimal;
import java.util.List;

public class OrderCreateTo {
    private Order order;
    private List<OrderItemBO> orderItems;
    private BigDecimal payPrice;
    private BigDecimal nakedPrice;
    private BigDecimal fare;

    public Order getOrder() {
        return this.order;
    }

    public List<OrderItemBO> getOrderItems() {
        return this.orderItems;
    }

    public BigDecimal getPayPrice() {
        return this.payPrice;
    }

    public BigDecimal getNakedPrice() {
        return this.nakedPrice;
    }

    public BigDecimal getFare() {
        return this.fare;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setOrderItems(List<OrderItemBO> orderItems) {
        this.orderItems = orderItems;
    }

    public void setPayPrice(BigDecimal payPrice) {
        this.payPrice = payPrice;
    }

    public void setNakedPrice(BigDecimal nakedPrice) {
        this.nakedPrice = nakedPrice;
    }

    public void setFare(BigDecimal fare) {
        this.fare = fare;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof OrderCreateTo)) {
            return false;
        } else {
            OrderCreateTo other = (OrderCreateTo)o;
            // Both sides must accept each other through canEqual, so a subclass that overrides
            // canEqual cannot be equal to a plain OrderCreateTo in either direction, which keeps
            // equals symmetric.
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object this$order = this.getOrder();
                Object other$order = other.getOrder();
                // A null field matches only a null field on the other object; otherwise the
                // field's own equals decides.
                if (this$order == null) {
                    if (other$order != null) {
                        return false;
                    }
                } else if (!this$order.equals(other$order)) {
                    return false;
                }

                Object this$orderItems = this.getOrderItems();
                Object other$orderItems = other.getOrderItems();
                if (this$orderItems == null) {
                    if (other$orderItems != null) {
                        return false;
                    }
                } else if (!this$orderItems.equals(other$orderItems)) {
                    return false;
                }

                Object this$payPrice = this.getPayPrice();
                Object other$payPrice = other.getPayPrice();
                if (this$payPrice == null) {
                    if (other$payPrice != null) {
                        return false;
                    }
                } else if (!this$payPrice.equals(other$payPrice)) {
                    return false;
                }

                Object this$nakedPrice = this.getNakedPrice();
                Object other$nakedPrice = other.getNakedPrice();
                if (this$nakedPrice == null) {
                    if (other$nakedPrice != null) {
                        return false;
                    }
                } else if (!this$nakedPrice.equals(other$nakedPrice)) {
                    return false;
                }

                Object this$fare = this.getFare();
                Object other$fare = other.getFare();
                if (this$fare == null) {
                    if (other$fare != null) {
                        return false;
                    }
                } else if (!this$fare.equals(other$fare)) {
                    return false;
                }

                return true;
            }
        }
    }

    /**
     * Subclasses that add state can override this to keep equality symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof OrderCreateTo;
    }

    /**
     * Starts at 1 and, for each field in the same order as equals, multiplies by 59 and adds the
     * field's hash or 43 for null; with all five fields null this gives 102, 6061, 357642,
     * 21100921, then 1244954382. Larger values wrap on int overflow.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $order = this.getOrder();
        result = result * 59 + ($order == null ? 43 : $order.hashCode());
        Object $orderItems = this.getOrderItems();
        result = result * 59 + ($orderItems == null ? 43 : $orderItems.hashCode());
        Object $payPrice = this.getPayPrice();
        // BigDecimal.hashCode also depends on scale, which stays consistent with the scale-aware
        // equals above.
        result = result * 59 + ($payPrice == null ? 43 : $payPrice.hashCode());
        Object $nakedPrice = this.getNakedPrice();
        result = result * 59 + ($nakedPrice == null ? 43 : $nakedPrice.hashCode());
        Object $fare = this.getFare();
        result = result * 59 + ($fare == null ? 43 : $fare.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Nested values are printed through their own toString, and null fields appear as "null".
        return "OrderCreateTo(order=" + this.getOrder() + ", orderItems=" + this.getOrderItems() + ", payPrice=" + this.getPayPrice() + ", nakedPrice=" + this.getNakedPrice() + ", fare=" + this.getFare() + ")";
    }
}

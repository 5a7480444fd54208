/*
 * Represents the package query output as a bean with no fields, so every instance equals every
 * other, hashes to 1, and prints an empty property list.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

/**
 * 发货包裹查询出参
 */
public class ShipPackageQryRspBO {

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ShipPackageQryRspBO)) return false;
        final ShipPackageQryRspBO other = (ShipPackageQryRspBO) o;
        if (!other.canEqual((Object) this)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ShipPackageQryRspBO;
    }

    public int hashCode() {
        int result = 1;
        return result;
    }

    public String toString() {
        return "ShipPackageQryRspBO()";
    }
}

/*
 * Response carrying freight amounts as doubles: the total, the base freight, the remote-region
 * part with its sku id, and the continuous-free-shipping reduction.
 */
package com.quanovio.plugin.mock.api.product.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class GetFreightRspBo implements Serializable {

    /**
     * Lombok does not generate accessors that are written out by hand, so these explicit ones are
     * used.
     */
    public void setFreight(double freight){this.freight=freight;}
    public double getFreight(){return this.freight;}
    /**
     * 运费
     */
    private double freight;

    /**
     * The amount fields are primitive doubles, so an unset amount reads as 0.0 rather than null.
     */
    public void setBaseFreight(double baseFreight){this.baseFreight=baseFreight;}

    public double getBaseFreight(){return this.baseFreight;}
    /**
     * 基础运费(注：包含偏远地区运费，不含连续包邮单减免,客户只需返回2个值)
     */
    private double baseFreight;

    private static final long serialVersionUID = 1L;

    public void setRemoteRegionFreight(double remoteRegionFreight){this.remoteRegionFreight=remoteRegionFreight;}
    public double getRemoteRegionFreight(){return this.remoteRegionFreight;}

    /**
     * 偏远地区运费
     */
    private double remoteRegionFreight;

    /**
     * remoteSku is the only String field here and stays null unless set.
     */
    public void setRemoteSku(String remoteSku){this.remoteSku=remoteSku;}
    public String getRemoteSku(){return this.remoteSku;}

    /**
     * 偏远地区商品ID
     */
    private String remoteSku;

    public void setConFreight(double conFreight){this.conFreight=conFreight;}
    public double getConFreight(){return this.conFreight;}

    /**
     * 连续包邮单减免运费
     */
    private double conFreight;
}

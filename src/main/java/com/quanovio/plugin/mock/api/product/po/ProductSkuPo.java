/*
 * Stored SKU row with audit fields (creation and update times and user ids), sales and settlement
 * units, a molecule and denominator pair of Integers, and several external SKU references and
 * links.
 */
package com.quanovio.plugin.mock.api.product.po;

import java.io.Serializable;
import java.util.Date;
import lombok.Data;

@Data
public class ProductSkuPo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String skuId;

    private String spuId;

    private String hsn;

    private String name;

    private Integer state;

    private String imagePath;

    private String spec;

    private String model;

    private String upc;

    private Integer moq;

    private String introduction;

    private String param;

    private String copySkuId;

    private String inquiryId;

    private Date createTime;

    private Long createUserId;

    private Date updateTime;

    private Long updateUserId;

    private String saleUnit;

    private Integer type;

    private String settleUnit;

    /**
     * settleRate is a String, as is weight, so both hold text rather than numbers ready for
     * arithmetic.
     */
    private String settleRate;

    private Integer molecule;

    private Integer denominator;

    private Integer deliveryTime;

    private String weight;

    private Integer mincrement;

    private String mfgSku;

    private String jdSkuUrl;

    private String jdSku;

    private String wserve;

    private String jdPcUrl;

    private String jdSkuId;

    private String inquiryCode;
}

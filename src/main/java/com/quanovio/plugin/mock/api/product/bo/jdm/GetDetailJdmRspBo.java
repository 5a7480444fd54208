/*
 * Full SKU detail with identity, text descriptions, category, brand, tax and logistics fields; its
 * leading fields repeat those of ProductSkuPo. The fields named is... mix types: isSelf,
 * isFactoryShip and isJDLogistics are Integer, while isEnergySaving is a String, so each needs its
 * own check.
 */
package com.quanovio.plugin.mock.api.product.bo.jdm;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class GetDetailJdmRspBo implements Serializable {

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

    private String category;

    private String productArea;

    private String wareQD;

    private String sku;

    private String brandName;

    private Integer isSelf;

    private Integer isFactoryShip;

    private String taxCode;

    private String taxInfo;

    private String lowestBuy;

    private String appintroduce;

    private String shouhou;

    private String isEnergySaving;

    private String chinaCatalog;

    private Integer isJDLogistics;

    private String seoModel;

    /**
     * Holds parameters as a list of string maps, alongside the plain String param field.
     */
    private List<Map<String, String>> paramJson;
}

/*
 * Response for an area-limit check on one sku, holding the sku id and a restriction flag.
 */
package com.quanovio.plugin.mock.api.product.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class CheckAreaLimitRspBo implements Serializable {

    /**
     * Lombok skips generating methods that already exist, so these hand-written accessors are the
     * ones used; the Boolean wrapper can return null.
     */
    public void setIsAreaRestrict(Boolean isAreaRestrict){this.isAreaRestrict=isAreaRestrict;}
    public Boolean getIsAreaRestrict(){return this.isAreaRestrict;}

    /**
     * skuId
     */
    private Long skuId;

    private static final long serialVersionUID = 1L;

    public void setSkuId(Long skuId){this.skuId=skuId;}

    public Long getSkuId(){return this.skuId;}

    /**
     * 是否限制可采区域；true为限制，false为不限制
     */
    private Boolean isAreaRestrict;
}

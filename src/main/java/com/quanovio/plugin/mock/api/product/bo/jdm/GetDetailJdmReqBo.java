/*
 * Request for product details; when Bean Validation is run, it rejects a null or empty sku, and
 * queryExts passes optional extension flags as one string.
 */
package com.quanovio.plugin.mock.api.product.bo.jdm;

import com.quanovio.plugin.mock.api.BaseEntity;
import lombok.Data;

import java.io.Serializable;

import javax.validation.constraints.NotEmpty;

/**
 * 京东联盟商品详情请求体
 */
@Data
public class GetDetailJdmReqBo extends BaseEntity implements Serializable {
    /**
     * Fixed serialization version id.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 商品sku
     */
    @NotEmpty(message = "sku不能为空")
    private String sku;

    /**
     * 查询参数：1，1：3级模板 2:是否显示sellPriceFromPrice字段,3:品牌名称,4预约抢购链接,5厂商电话，6：是否获取开票信息(1.支持 0.不支持)
     */
    private String queryExts;
}

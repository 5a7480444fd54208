/*
 * Carries one product push message: the SKU id in the field named sku, a numeric type, up/down and
 * add/delete markers held as Strings, and a page number.
 */
package com.quanovio.plugin.mock.api.product.bo;

import com.quanovio.plugin.mock.api.BaseEntity;
import lombok.Data;

import java.io.Serializable;

@Data
public class PushProductMessageReqBo extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * skuId
     */
    private Long sku;

    /**
     * 接口传过来的类型
     */
    private Integer type;

    private String upOrDown;

    private String addOrDelete;

    /**
     * 页码
     */
    private String pageNum;

}

/*
 * Pairs a Long SKU id with an Integer state code.
 */
package com.quanovio.plugin.mock.api.product.bo;

import java.io.Serializable;
import lombok.Data;

@Data
public class SkuStateRspBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sku;

    private Integer state;
}

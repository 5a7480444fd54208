/*
 * Stored price tier for one SKU, covering minNum to maxNum pieces. It has the same fields as
 * LadderPriceBo plus its own id and a skuId.
 */
package com.quanovio.plugin.mock.api.product.po;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

@Data
public class ProductLadderPricePo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long skuId;

    private Integer minNum;

    private Integer maxNum;

    private BigDecimal price;
}

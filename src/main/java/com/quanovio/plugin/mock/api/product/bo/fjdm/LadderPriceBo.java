package com.quanovio.plugin.mock.api.product.bo.fjdm;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 阶梯价: the price from minNum to maxNum pieces
 */
@Data
public class LadderPriceBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer minNum;

    private Integer maxNum;

    private BigDecimal price;
}

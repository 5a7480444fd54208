/*
 * Holds one SKU's review summary: a whole-number average score and three percentage rates as
 * BigDecimal, exposed through Lombok-generated getters and setters.
 */
package com.quanovio.plugin.mock.api.product.bo.jdm;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class GetCommentSummaryJdVopRspBo implements Serializable {

    /**
     * Changing this breaks reading previously serialized instances.
     */
    private static final long serialVersionUID = 1L;
	
    /**
     * sku
     */
    private String sku;
    /**
     * 总体平均分
     */
    private Long averageScore;
    /**
     * 中评占比（百分数）
     */
    private BigDecimal generalRate;
    /**
     * 好评占比（百分数）
     */
    private BigDecimal goodRate;
    /**
     * 差评占比（百分数）
     */
    private BigDecimal poorRate;


}

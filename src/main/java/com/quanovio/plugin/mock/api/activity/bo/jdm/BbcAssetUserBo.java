/*
 * Mock per-user asset entry, used as the list element in BbcBatchAddOrUpdateAssetJdSdkReqBo.
 */
package com.quanovio.plugin.mock.api.activity.bo.jdm;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 慧采mock,定义和bbc sdk接口中入参中的实体对应
 */
@Data
@EqualsAndHashCode
@ToString
public class BbcAssetUserBo {

    private String userId;
    /**
     * Lombok's equals uses BigDecimal.equals, so assets of 1.0 and 1.00 make two entries unequal.
     */
    private BigDecimal assets;
    private BigDecimal giveScores;
    private Integer operType;
}

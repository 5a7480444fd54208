/*
 * Carries the business center's receipt: a response code, a description and the receipt result.
 */
package com.quanovio.plugin.spool.model.req;

import lombok.Data;

/**
 * 业务中心回执入参
 */
@Data
public class SpoolAbilityReceiptReqBo {
    private String respCode;
    private String respDesc;
    private SpoolReceiptBaseBo result;
}

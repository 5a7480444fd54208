/*
 * Holds the response of the related-data check interface, which carries only a result code.
 */
package com.quanovio.plugin.spool.mvc.model.exter;

import lombok.Data;

/**
 * 关联数据判断接口的响应
 */
@Data
public class DycUocVerifyMsgServiceRspBo {
    private String code;
}

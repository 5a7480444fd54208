/*
 * Message request built on BaseEntity, so it also carries hsn and paging; it adds type, order and
 * package ids, and orderType and status as Integer codes, unlike the String orderType of
 * PushMessageBO.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import com.quanovio.plugin.mock.api.BaseEntity;
import java.io.Serializable;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class PushMessagerReqBO extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;

    private String orderId;

    private String packageId;

    private Integer orderType;

    private Integer status;
}

/*
 * Extends BaseEntity with an order id and a separate jdOrderId string; Lombok equality includes
 * the inherited hsn and paging fields.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import com.quanovio.plugin.mock.api.BaseEntity;
import java.io.Serializable;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GoodsPriceAffirmBO extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderId;

    private String jdOrderId;
}

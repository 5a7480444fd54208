/*
 * Lombok @Data pair holding a token and a third-party order value.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import lombok.Data;

@Data
public class OrderIdByThirdOrderBO {

    private String token;
    private String thirdOrder;

}

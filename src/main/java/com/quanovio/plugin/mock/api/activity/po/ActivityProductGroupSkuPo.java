/*
 * Pairs one skuId with a groupCode and bcode; Lombok @Data generates accessors.
 */
package com.quanovio.plugin.mock.api.activity.po;

import lombok.Data;

@Data
public class ActivityProductGroupSkuPo {

    private String id;
    private String groupCode;
    private String bcode;
    private String skuId;

}

/*
 * Jackson maps a JSON response with two arrays onto this class, and Lombok's @Data generates the
 * getters and setters that the binding uses; the annotated names match the JSON keys.
 */
package com.quanovio.plugin.mock.api.order.bo.jdm;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

@Data
public class JdServiceOrderRspBO {

    /**
     * The List is raw, so Jackson has no element type and binds each JSON object in this array as
     * a generic Map rather than a typed object.
     */
    @JsonProperty("refundInfoResultDtos")
    private List refundInfoResultDtos;

    /**
     * Each element of this array is bound to AddressInfoDto.
     */
    @JsonProperty("addressInfoDtos")
    private List<AddressInfoDto> addressInfoDtos;

    /**
     * Because the class is static, Jackson can create it without an enclosing JdServiceOrderRspBO
     * instance.
     */
    @Data
    public static class AddressInfoDto {
        @JsonProperty("customerPin")
        private String customerPin;
        /**
         * The ID fields and the fields below use boxed Long and Integer types, so a key that is
         * missing or null in the JSON stays null instead of becoming 0.
         */
        @JsonProperty("orderId")
        private Long orderId;
        @JsonProperty("newOrderId")
        private Long newOrderId;
        @JsonProperty("originalOrderId")
        private Long originalOrderId;
        @JsonProperty("thirdApplyId")
        private String thirdApplyId;
        @JsonProperty("afterserviceType")
        private Integer afterserviceType;
        @JsonProperty("afterserviceProvince")
        private Integer afterserviceProvince;
        @JsonProperty("afterserviceCity")
        private Integer afterserviceCity;
        @JsonProperty("afterserviceCounty")
        private Integer afterserviceCounty;
        @JsonProperty("afterserviceVillage")
        private Integer afterserviceVillage;
        @JsonProperty("afterserviceTel")
        private String afterserviceTel;
        @JsonProperty("afterserviceZipcode")
        private String afterserviceZipcode;
    }
}

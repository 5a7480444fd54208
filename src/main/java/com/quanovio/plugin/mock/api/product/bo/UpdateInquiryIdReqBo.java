/*
 * Holds the input for updateInquiryId, which pairs a skuId with an inquiryId.
 */
package com.quanovio.plugin.mock.api.product.bo;

import lombok.Data;

import java.io.Serializable;

/**
 * updateInquiryId 入参
 */

@Data
public class UpdateInquiryIdReqBo implements Serializable {
        private static final long serialVersionUID = 1L;
        private Long skuId;
        private Long inquiryId;
}

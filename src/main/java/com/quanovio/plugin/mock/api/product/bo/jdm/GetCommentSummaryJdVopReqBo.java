/*
 * Comment-summary request for one SKU passed as a String. Equality includes the inherited
 * BaseEntity fields.
 */
package com.quanovio.plugin.mock.api.product.bo.jdm;

import com.quanovio.plugin.mock.api.BaseEntity;
import java.io.Serializable;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GetCommentSummaryJdVopReqBo extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sku;
}

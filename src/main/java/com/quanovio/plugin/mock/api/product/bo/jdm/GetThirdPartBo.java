/*
 * Bean extending BaseEntity with four String fields. Lombok @Data generates its accessors, and the
 * class adds no logic of its own.
 */
package com.quanovio.plugin.mock.api.product.bo.jdm;

import com.quanovio.plugin.mock.api.BaseEntity;
import lombok.Data;

import java.io.Serializable;

@Data
public class GetThirdPartBo extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String contractNo;
    private String queryKey;
    private String reflectType;
    private String resultValue5;
}

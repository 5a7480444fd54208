/*
 * Three-string data holder; with no final fields, @Data yields only a no-argument constructor.
 */
package com.quanovio.plugin.spool.mvc.model.po;

import lombok.Data;

@Data
public class SpoolHsnMappingPo {
    private String hsnMappingId;
    private String originHsns;
    private String refHsns;
}

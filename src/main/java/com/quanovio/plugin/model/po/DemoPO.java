/*
 * Row type for the demo table; Lombok @Data generates its accessors, equals, hashCode and
 * toString.
 */
package com.quanovio.plugin.model.po;

import lombok.Data;

@Data
public class DemoPO {
    private String xxx;
}

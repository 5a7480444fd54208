/*
 * Holds one product group record; Lombok @Data derives accessors, equality and toString from its
 * five fields.
 */
package com.quanovio.plugin.mock.api.activity.po;

import lombok.Data;

@Data
public class ActivityProductGroupPo {

    private String groupId;
    private String groupName;
    private String bcode;
    private String groupCode;
    private Integer associationStatus;

}

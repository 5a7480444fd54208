/*
 * Pairs one activityCode with a groupCode and bcode; Lombok @Data generates accessors and
 * equality.
 */
package com.quanovio.plugin.mock.api.activity.po;

import lombok.Data;

@Data
public class ActivityRelaGroup {

    private String id;
    private String activityCode;
    private String groupCode;
    private String bcode;

}

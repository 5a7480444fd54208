/*
 * Mock batch request holding a list of BbcUserItemBo entries and an extActivityId; both fields
 * stay null until set.
 */
package com.quanovio.plugin.mock.api.activity.bo.jdm;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 慧采mock,定义和bbc sdk接口中入参中的实体对应
 */
@Data
@EqualsAndHashCode
@ToString
public class BbcBatchAddUsersJdSdkReqBo {

    private List<BbcUserItemBo> users;

    private String extActivityId;
}

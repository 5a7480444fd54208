/*
 * Mock batch request pairing a list of BbcAssetUserBo entries with an extActivityId string; Lombok
 * generates accessors, equality and toString.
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
public class BbcBatchAddOrUpdateAssetJdSdkReqBo {

    private List<BbcAssetUserBo> users;

    private String extActivityId;
}

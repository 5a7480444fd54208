/*
 * Mock response body pairing a list of AssetBatchGetBo entries, held in assetsQueryReq, with a
 * bcode; Lombok generates accessors, equality and toString.
 */
package com.quanovio.plugin.mock.api.activity.bo.jdm;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 慧采mock，定义和bbc sdk接口中反参中的实体对应
 */
@Data
@EqualsAndHashCode
@ToString
public class BatchQueryAssetJdSdkRepBo {

    private List<AssetBatchGetBo> assetsQueryReq;

    private String bcode;
}

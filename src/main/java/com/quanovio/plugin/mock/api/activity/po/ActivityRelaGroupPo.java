package com.quanovio.plugin.mock.api.activity.po;

import lombok.Data;

/**
 * 活动商品组中间表
 */
@Data
public class ActivityRelaGroupPo {

  /** 主键 */
  private String id;

  /** 活动编码 */
  private String activityCode;

  /** 商品组编码 */
  private String groupCode;

  /** 提交总行编码 */
  private String bcode;

}

/*
 * Request data carrier describing one exception raised for a message; all eight fields are
 * Strings.
 */
package com.quanovio.plugin.spool.mvc.model.req;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The time is text, not a Date, so its format depends on whoever fills it.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AbilitySpoolExcReqBo {
  private String excId;
  /**
   * hsn域id
   */
  private String msgHsn;
  /**
   * 消息业务类型
   */
  private String msgType;
  /**
   * 异常原因
   */
  private String excOrigin;
  /**
   * 异常类型
   */
  private String excType;
  /**
   * 异常描述
   */
  private String excDesc;
  /**
   * 消息id
   */
  private String msgId;
  /**
   * 异常时间
   */
  private String time;
}

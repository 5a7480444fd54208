/*
 * Holds one failed message's details with the thrown exception and its raw context bytes; Lombok
 * generates accessors and both constructors.
 */
package com.quanovio.plugin.spool.mvc.model.bo;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SpoolExcBo implements Serializable {
  private String msgHsn;
  // 消息类型
  private String msgType;
  // 消息内容格式
  private String format;
  // 消息来源
  private String origin;
  // 异常
  private Throwable exc;
  // 异常上下文
  private byte[] excCtx;
  /**
   * Declared last, so it is the final all-args constructor argument.
   */
  private String msgId;
}

/*
 * Plain Lombok holder of a message's identifiers, type and response data; every field, including
 * createdTime, is a String.
 */
package com.quanovio.plugin.spool.mvc.model.bo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SpoolSupMsgDelBo {
  private String supMsgDelId;
  private String msgHsn;
  private String msgType;
  private String msgId;
  private String rspData;
  private String createdTime;
}

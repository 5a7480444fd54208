/*
 * Request data carrier with four String identifiers and no logic.
 */
package com.quanovio.plugin.spool.mvc.model.req;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Every field is a String, so all-args constructor arguments swapped by mistake still compile.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AbilityManageHsnReqBo {
  /**
   * 域id
   */
  private String referenceHsn;
  /**
   * 实例id
   */
  private String createHsn;
  /**
   * 消息id
   */
  private String msgHsn;

  private String hsnMappingId;
}

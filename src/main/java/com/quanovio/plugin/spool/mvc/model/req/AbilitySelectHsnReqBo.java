/*
 * Request data carrier holding msgHsn and msgType as Strings.
 */
package com.quanovio.plugin.spool.mvc.model.req;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Constructor argument order is msgHsn, then msgType.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AbilitySelectHsnReqBo {
  private String msgHsn;
  private String msgType;
}

/*
 * Wraps a single SpoolContext, created through Lombok's builder or either constructor.
 */
package com.quanovio.plugin.spool.mvc.model.bo.system;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SpoolCheckBaseBo {
  private SpoolContext spoolContext;
}

/*
 * Serializable pair of string fields; the Lombok all-arguments constructor takes msgHsn first,
 * then msgType, so swapped arguments still compile.
 */
package com.quanovio.plugin.spool.mvc.model.req;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TracePushTaskListReqBo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String msgHsn;
    private String msgType;
}

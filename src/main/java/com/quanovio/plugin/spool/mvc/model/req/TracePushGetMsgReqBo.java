/*
 * Plain serializable holder of three string identifiers; Lombok generates accessors, equals,
 * hashCode and an all-arguments constructor taking them in declared order.
 */
package com.quanovio.plugin.spool.mvc.model.req;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TracePushGetMsgReqBo  implements Serializable {
    private static final long serialVersionUID = 1L;

    private String  msgHsn;
    private String  msgTaskId;
    private String  msgTypeGroupId;
}

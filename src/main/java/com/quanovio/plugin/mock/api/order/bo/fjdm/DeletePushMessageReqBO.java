/*
 * Extends BaseEntity, so it also carries hsn and paging, and adds a list of Integer ids and a type
 * code; equality includes the inherited fields.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import com.quanovio.plugin.mock.api.BaseEntity;
import java.io.Serializable;
import java.util.List;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class DeletePushMessageReqBO extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Integer> ids;

    private Integer type;
}

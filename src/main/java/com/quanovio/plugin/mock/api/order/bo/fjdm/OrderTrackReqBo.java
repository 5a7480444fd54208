/*
 * Extends RspBaseBO and adds a list of OrderTrackBo tracking entries, with accessors from Lombok
 * @Data.
 */
package com.quanovio.plugin.mock.api.order.bo.fjdm;

import com.quanovio.plugin.base.bo.RspBaseBO;
import lombok.Data;

import java.util.List;

@Data
public class OrderTrackReqBo extends RspBaseBO {

    private List<OrderTrackBo> orderTrack;

}

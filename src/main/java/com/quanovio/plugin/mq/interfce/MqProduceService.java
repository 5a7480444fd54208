/*
 * Supplies the list of producer definitions, one entry each.
 */
package com.quanovio.plugin.mq.interfce;

import com.quanovio.plugin.mq.bo.MqProduceSingleBO;

import java.util.List;

public interface MqProduceService {
	List<MqProduceSingleBO> producer();
}

/*
 * Registers a Spring plugin handler for the plugin type "ip" at the ability extension point, whose
 * add, modify and delete hooks store nothing and only log a debug message before reporting
 * success. Its ability-plugin query ignores the request and returns a fixed title with the END
 * step code.
 */
package com.quanovio.plugin.service;

import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.enums.StepEnum;
import com.quanovio.portalcommon.model.bo.AbilityPluginReqBO;
import com.quanovio.portalcommon.model.bo.AbilityPluginRspBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * IP授权插件实现类
 *
 */
@Component
@PluginTypeHandlerType(value = "ip", position = ExtensionPointPositionEnum.ABILITY_POSITION)
public class IpPluginHandler extends AbstractPluginHandler<Object> {

	private static final Logger log = LogManager.getLogger(IpPluginHandler.class);
	private static final String TITLE = "IP绑定关系扩展信息";
	/**
	 * Logged by every add, modify and delete call in place of any persistence work.
	 */
	private static final String PLUGIN_IP = "ip插件不需要维护插件扩展关系！";


	/**
	 * The try wraps only the log call and the success response; any exception is logged with its
	 * stack trace and rethrown as ZTBusinessException carrying only the message.
	 */
	@Override
	public RspBO handleAdd(Object ipBO) throws ZTBusinessException {
		try {
			log.debug(PLUGIN_IP);
			return RspBO.success(true);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new ZTBusinessException(e.getMessage());
		}
	}

	@Override
	public RspBO handleModify(Object ipBO) throws ZTBusinessException {
		try {
			log.debug(PLUGIN_IP);
			return RspBO.success(true);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new ZTBusinessException(e.getMessage());
		}
	}

	@Override
	public RspBO handleDelete(Object ipBO) throws ZTBusinessException {
		try {
			log.debug(PLUGIN_IP);
			return RspBO.success(true);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new ZTBusinessException(e.getMessage());
		}
	}

	/**
	 * Returns TITLE with StepEnum.END's code and leaves the other four fields of
	 * AbilityPluginRspBO null.
	 */
	@Override
	public RspBO<Object> handleGetAbilityPlugin(AbilityPluginReqBO abilityPluginReqBO) throws ZTBusinessException {
		return RspBO.success(new AbilityPluginRspBO(
				TITLE, StepEnum.END.getCode(), null, null, null,null));
	}
}

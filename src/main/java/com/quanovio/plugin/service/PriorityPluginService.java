/*
 * Decides whether a request may pass by comparing the current resource usage rate with two
 * congestion thresholds and with the priority configured for the ability. The method looks for a
 * priority plugin in the ability's plugin list and loads that plugin's extension row through the
 * mapper. The usage rate comes from the shared system status, and both thresholds come from the
 * system code cache. Returning normally lets the request through, throwing AbilityException
 * rejects it, and any other Exception is wrapped into an AbilityException.
 */
package com.quanovio.plugin.service;

import com.quanovio.abilitycommon.config.system.SystemMap;
import com.quanovio.abilitycommon.config.systemcode.SystemCodeMap;
import com.quanovio.abilitycommon.constant.Constants;
import com.quanovio.abilitycommon.enums.SystemCodeTypeEnum;
import com.quanovio.abilitycommon.enums.SystemCodeValueEnum;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.AbilityPluginBO;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.model.bo.system.SystemCodeValue;
import com.quanovio.abilitycommon.plugin.PluginB;
import com.quanovio.plugin.enums.PriorityEnum;
import com.quanovio.plugin.mapper.PluginPriorityMapper;
import com.quanovio.plugin.model.po.PluginPriorityPO;

import java.util.Objects;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service("priorityPluginService")
public class PriorityPluginService implements PluginB {
    private static final Logger log = LogManager.getLogger(PriorityPluginService.class);

    /**
     * Loads the extension row for an ability plugin ID.
     */
    @Resource
    PluginPriorityMapper pluginPriorityMapper;

    /**
     * 功能描述：优先级插件，根据当前系统拥塞程度与能力配置的优先级决定是否放行
     *
     * @param msgContext
     */
    @Override
    public void doService(MsgContext msgContext) throws AbilityException {
        try {
            // 判断能力是否订购
            AbilityPluginBO abilityPluginBO = msgContext.getEsbAbility().getAbilityPluginBOList().stream()
                    .filter(bo -> "priority".equalsIgnoreCase(bo.getPluginType())).findAny().orElse(null);
            // An ability with no priority plugin is treated as not subscribed, so the check is
            // skipped and the request passes. The type match ignores case, and if several plugins
            // match, findAny may return any one of them.
            if (Objects.isNull(abilityPluginBO)) {
                log.debug("优先级插件-未订购");
                return;
            }

            // 查询该能力是否配置优先级插件表（扩展表）
            PluginPriorityPO pluginPriorityPO = new PluginPriorityPO();
            pluginPriorityPO.setAbilityPluginId(abilityPluginBO.getAbilityPluginId());
            // Only the ability plugin ID is set on the probe, so the query matches on that ID and
            // returns at most one row. A missing row is a configuration error, and the request is
            // rejected rather than passed.
            PluginPriorityPO queriedPluginPriorityPO = pluginPriorityMapper.queryLimitOne(pluginPriorityPO);
            if (Objects.isNull(queriedPluginPriorityPO)) {
                log.debug("该能力没有配置优先级插件表（扩展表）");
                throw new AbilityException(
                        CodeMsg.E_PLUGIN_ERROR.fillArgs(":%s >>> 该能力(%s)没有配置优先级插件表（扩展表）").fillArgs(this.getClass().getSimpleName(), msgContext.getEsbAbility().getAbilityEname())
                );
            }

            // 当前能力的优先级
            Integer abilityPriority = queriedPluginPriorityPO.getPriority();
            // 当前门户资源的使用率
            Integer resUsingRate = SystemMap.getSystemStatus().getResUsingRate();

            // 从系统编码缓存中查询拥塞阈值（最低、中等）
            SystemCodeValue congestThresholdLow = SystemCodeMap.getSystemCode(SystemCodeTypeEnum.CONGEST_THRESHOLD.getCode(),
                    SystemCodeValueEnum.CONGEST_THRESHOLD_LOW.getCode());
            // Both thresholds are looked up on every call. A dic value that is not an integer
            // makes Integer.valueOf throw NumberFormatException, which the generic catch below
            // wraps as a plugin error.
            SystemCodeValue congestThresholdMedium = SystemCodeMap.getSystemCode(SystemCodeTypeEnum.CONGEST_THRESHOLD.getCode(),
                    SystemCodeValueEnum.CONGEST_THRESHOLD_MEDIUM.getCode());

            // 系统拥塞程度阈值，最低档
            Integer congestThresholdLowValue = Integer.valueOf(congestThresholdLow.getDicValue());
            // 系统拥塞程度阈值，中等档
            Integer congestThresholdMediumValue = Integer.valueOf(congestThresholdMedium.getDicValue());

            // 当前门户资源的使用率 <= 最低档，直接通过
            if (resUsingRate <= congestThresholdLowValue) {
                // Example: with low 60 and medium 80, a usage rate of 60 or less passes whatever
                // the ability's priority is.
                log.debug("通过，当前系统拥塞程度{}小于配置的最低阈值{}", resUsingRate, congestThresholdLowValue);
                return;
            }

            // 当前门户资源的使用率 > 最低档 && 当前门户资源的使用率 <= 中等档
            if (resUsingRate > congestThresholdLowValue && resUsingRate <= congestThresholdMediumValue) {
                // 当前能力优先级为中或高，直接通过
                if (abilityPriority.equals(Constants.Priority.PRIORITY_MEDIUM) || abilityPriority.equals(Constants.Priority.PRIORITY_HIGH)) {
                    // Between the thresholds, for example a rate of 70 with low 60 and medium 80,
                    // the medium and high priorities pass. The check calls equals on the boxed
                    // Integer, so a null priority throws NullPointerException, which is then
                    // wrapped.
                    log.debug("通过，当前系统拥塞程度{}在配置的阈值{}和{}之间，当前能力的优先级为{}", resUsingRate, congestThresholdLowValue,
                            congestThresholdMediumValue, PriorityEnum.getPriorityValueByCode(abilityPriority));
                    return;
                }
                // 其他优先级，抛异常，返回限流报文
                else {
                    // Any other priority value is rejected here, including one that has no named
                    // constant.
                    log.debug("不通过，当前系统拥塞程度{}在配置的阈值{}和{}之间，当前能力的优先级为{}",
                            resUsingRate, congestThresholdLowValue, congestThresholdMediumValue, PriorityEnum.getPriorityValueByCode(abilityPriority));
                    throw new AbilityException(
                            CodeMsg.E_PLUGIN_ERROR.fillArgs(":%s >>> 当前能力配置的优先级(%s)未能通过优先级插件").fillArgs(this.getClass().getSimpleName(), PriorityEnum.getPriorityValueByCode(abilityPriority))
                    );
                }
            }

            // 当前门户资源的使用率 > 中等档
            if (resUsingRate <= congestThresholdMediumValue) {
                return;
            }
            // 当前能力优先级不是高，抛异常，返回限流报文
            if (!abilityPriority.equals(Constants.Priority.PRIORITY_HIGH)) {
                // Reaching this point means the rate is above the medium threshold, for example 90
                // with medium 80. Only the high priority passes, and every other value is
                // rejected.
                log.debug("不通过，当前系统拥塞程度{}大于配置的阈值{}，当前能力的优先级为{}", resUsingRate, congestThresholdMediumValue, PriorityEnum.getPriorityValueByCode(abilityPriority));
                throw new AbilityException(
                        CodeMsg.E_PLUGIN_ERROR.fillArgs(":%s >>> 当前能力配置的优先级(%s)未能通过优先级插件").fillArgs(this.getClass().getSimpleName(), PriorityEnum.getPriorityValueByCode(abilityPriority))
                );
            }
            // 当前能力优先级为高，直接通过
            else {
                log.debug("通过，当前系统拥塞程度{}大于配置的阈值{}，当前能力的优先级为{}", resUsingRate, congestThresholdMediumValue, PriorityEnum.getPriorityValueByCode(abilityPriority));
                return;
            }
        } catch (AbilityException e) {
            // Rejections raised above are logged by their response description and rethrown
            // unchanged, so the caller sees the original code.
            log.error(e.codeMsg.getRspDesc());
            throw e;
        } catch (Exception e) {
            // Unexpected failures, such as a null usage rate, a missing plugin list or a bad
            // threshold value, are logged with their stack trace and rethrown as a plugin error
            // that carries the cause.
            log.error("优先级插件执行错误", e);
            throw new AbilityException(
                    CodeMsg.E_PLUGIN_ERROR.fillArgs(":%s >>> " + e.getMessage()).fillArgs(this.getClass().getSimpleName()),
                    e
            );
        }
    }
}

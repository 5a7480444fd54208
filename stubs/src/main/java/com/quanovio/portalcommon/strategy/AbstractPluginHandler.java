package com.quanovio.portalcommon.strategy;

import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.portalcommon.enums.StepEnum;
import com.quanovio.portalcommon.model.bo.AbilityPluginReqBO;
import com.quanovio.portalcommon.model.bo.AbilityPluginRspBO;
import com.quanovio.portalcommon.model.bo.RspBO;

/**
 * Stand-in for the portal library's plugin handler base. The portal calls these methods on the
 * handler registered for (plugin type, extension point); a handler overrides the ones its
 * extension point uses. The defaults answer success with no data, a form-less END for the binding
 * form, and refuse the test header (its callers expect a failure there).
 */
public abstract class AbstractPluginHandler<T> {

    public RspBO handleAdd(T data) throws ZTBusinessException {
        return RspBO.success(null);
    }

    public RspBO handleModify(T data) throws ZTBusinessException {
        return RspBO.success(null);
    }

    public RspBO handleDelete(T data) throws ZTBusinessException {
        return RspBO.success(null);
    }

    public RspBO<T> handleGetAbilityPlugin(AbilityPluginReqBO abilityPluginReqBO) throws ZTBusinessException {
        return (RspBO) RspBO.success(new AbilityPluginRspBO(StepEnum.END.getCode()));
    }

    public RspBO handleGetInfo() throws ZTBusinessException {
        return RspBO.success(null);
    }

    public RspBO handleHeadInfo(T data) throws ZTBusinessException {
        throw new ZTBusinessException("测试参数不完整");
    }

    public RspBO handleTokenRefresh(T data) throws ZTBusinessException {
        return RspBO.success(null);
    }

    public RspBO handleGetPluginStats(T data) throws ZTBusinessException {
        return RspBO.success(null);
    }
}

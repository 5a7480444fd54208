package com.quanovio.plugin.spool.mvc.service.check;

import com.quanovio.plugin.spool.mvc.model.bo.RecheckingBo;

/**
 * The interface RecheckingService.
 */
public interface RecheckingService {


    /**
     * 服务：  消息重复检查
     * 描述：生成唯一ID，存入表中，如业务发生重复则忽略
     *
     * @param recheckingBo the recheckingBo
     * @return java.lang.Boolean
     **/
    Boolean check(RecheckingBo recheckingBo);

}

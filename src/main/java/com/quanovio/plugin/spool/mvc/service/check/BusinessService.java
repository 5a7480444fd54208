package com.quanovio.plugin.spool.mvc.service.check;

import com.quanovio.plugin.spool.mvc.model.bo.BusinessBo;

/**
 * The interface BusinessService.
 */
public interface BusinessService {


    /**
     * 服务： 消息业务检查
     *
     * @param businessBo the businessBo
     * @return java.lang.Boolean
     **/
    Boolean check(BusinessBo businessBo);

}

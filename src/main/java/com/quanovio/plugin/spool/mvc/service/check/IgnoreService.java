package com.quanovio.plugin.spool.mvc.service.check;

import com.quanovio.plugin.spool.mvc.model.bo.FieldValidaBo;

/**
 * The interface IgnoreService.
 */
public interface IgnoreService {


    /**
     * 服务：  垃圾消息检测
     *
     * @param fieldValidaBo the fieldValidaBo
     * @return java.lang.Boolean
     **/
    Boolean check(FieldValidaBo fieldValidaBo);

}

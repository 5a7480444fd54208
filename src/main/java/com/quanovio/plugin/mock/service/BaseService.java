/*
 * Declares one call, getHsnList, which returns its result as an AjaxResult.
 */
package com.quanovio.plugin.mock.service;

import com.quanovio.plugin.mock.constant.AjaxResult;

public interface BaseService {

    AjaxResult getHsnList();

}

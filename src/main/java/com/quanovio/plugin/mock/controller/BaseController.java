/*
 * Serves POST {ability.context}/electricityMock/getHsnList, where the prefix comes from the
 * ability.context property, and returns BaseService's getHsnList result unchanged; the method
 * reads no request input.
 */
package com.quanovio.plugin.mock.controller;

import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.service.BaseService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "${ability.context}/electricityMock")
public class BaseController {
    @Autowired
    private BaseService baseService;

    @PostMapping(value = "/getHsnList")
    public AjaxResult getHsnList(){
        return baseService.getHsnList();
    }
}

/*
 * Exposes one POST endpoint at the configured ability context plus /demo/XXX, which binds a
 * DemoPluginReqBO from the JSON body and returns success(true) whatever the body contains.
 */
package com.quanovio.plugin.controller;

import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.model.bo.req.DemoPluginReqBO;
import com.quanovio.plugin.service.demo.DemoPluginService;
import com.quanovio.portalcommon.model.bo.RspBO;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 与前端交互controller
 */
@RestController
@RequestMapping("${ability.context}/demo")
public class DemoPluginController {

    @Resource(name = "demoPluginServiceImpl")
    DemoPluginService demoPluginService;

    @PostMapping(value = "/XXX")
    @BusiResponseBody
    public RspBO updatePluginToken(@RequestBody DemoPluginReqBO demoPluginReqBO){
        //前端demo 提交的数据
        return RspBO.success(true);
    }

}

/*
 * Accepts form-encoded POSTs under {ability.context}/electricityMock/api/activity and runs each
 * one through the same pipeline. ControllerUtil.servletMapConvert turns the servlet parameter map
 * into a string-to-string map, BeanMapper copies that map onto the request Bo for the endpoint,
 * and ActivityService handles the result. The service's AjaxResult is returned as the response
 * body, so this controller adds no checks or wrapping of its own. RouterJsonJdmController reaches
 * the same service methods through a single JSON-in-form entry point.
 */
package com.quanovio.plugin.mock.controller.activity;

import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mock.api.activity.bo.jdm.AddOrUpdateActivityJdSdkRepBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BatchAddOrUpdateAssetJdSdkRepBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BatchAddUsersJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.SetActivityProductGroupJdSdkRepBo;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.service.activity.ActivityService;
import com.quanovio.plugin.mock.util.ControllerUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "${ability.context}/electricityMock/api" )
public class ActivityJdmController {

    @Autowired
    private ActivityService activityService;

    /**
     * The consumes condition means only application/x-www-form-urlencoded requests match, and
     * Spring rejects other content types before the method runs, so fields must arrive as form
     * parameters rather than as a JSON body; the same holds for each endpoint here.
     */
    @PostMapping(value = "/activity/addOrUpdateActivity",consumes = "application/x-www-form-urlencoded")
    public AjaxResult addOrUpdateActivity(HttpServletRequest request) {
        return activityService.addOrUpdateActivity(BeanMapper.map(ControllerUtil.servletMapConvert(request.getParameterMap()), AddOrUpdateActivityJdSdkRepBo.class));
    }


    @PostMapping(value = "/activity/setProductGroupRelation",consumes = "application/x-www-form-urlencoded")
    public AjaxResult setProductGroupRelation(HttpServletRequest request) {
        return activityService.setProductGroupRelation(BeanMapper.map(ControllerUtil.servletMapConvert(request.getParameterMap()), SetActivityProductGroupJdSdkRepBo.class));
    }


    @PostMapping(value = "/activity/batchAddUsers",consumes = "application/x-www-form-urlencoded")
    public AjaxResult BatchAddUsers(HttpServletRequest request) {
        return activityService.batchAddUsers(BeanMapper.map(ControllerUtil.servletMapConvert(request.getParameterMap()), BatchAddUsersJdSdkReqBo.class));
    }

    @PostMapping(value = "/activity/batchAddOrUpdateAsset",consumes = "application/x-www-form-urlencoded")
    public AjaxResult batchAddOrUpdateAsset(HttpServletRequest request) {
        return activityService.batchAddOrUpdateAsset(BeanMapper.map(ControllerUtil.servletMapConvert(request.getParameterMap()), BatchAddOrUpdateAssetJdSdkRepBo.class));
    }

}

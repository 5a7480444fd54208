package com.quanovio.portalcommon.util;

import com.quanovio.portalcommon.model.AppBO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Stand-in for the portal library's app list helper: the apps by code and the list of codes.
 */
public class AppInfoUtil {

    @Data
    public static class AppInfo {
        private Map<String, AppBO> appBOMap = new LinkedHashMap<>();
        private List<String> appCodes = new ArrayList<>();
    }

    public static AppInfo getAppMap(List<AppBO> appBOList) {
        AppInfo appInfo = new AppInfo();
        if (appBOList != null) {
            for (AppBO appBO : appBOList) {
                appInfo.getAppBOMap().put(appBO.getAppCode(), appBO);
                appInfo.getAppCodes().add(appBO.getAppCode());
            }
        }
        return appInfo;
    }
}

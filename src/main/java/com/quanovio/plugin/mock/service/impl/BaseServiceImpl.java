/*
 * Returns the mock supplier list built from HsnEnum, one map per constant in declaration order.
 */
package com.quanovio.plugin.mock.service.impl;

import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.constant.HsnEnum;
import com.quanovio.plugin.mock.service.BaseService;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 模拟供应商列表
 */
@Service
public class BaseServiceImpl implements BaseService {

    @Override
    public AjaxResult getHsnList() {
        List<Map<String, String>> hsnList = new ArrayList<>();
        for (HsnEnum hsnEnum : HsnEnum.values()) {
            // LinkedHashMap keeps code before message when the map is iterated or serialized; a
            // HashMap would not keep that order.
            Map<String, String> hsn = new LinkedHashMap<>();
            hsn.put("code", hsnEnum.getCode());
            hsn.put("message", hsnEnum.getMessage());
            hsnList.add(hsn);
        }
        return AjaxResult.success(hsnList);
    }
}

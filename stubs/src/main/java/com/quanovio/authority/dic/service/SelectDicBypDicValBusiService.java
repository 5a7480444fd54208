/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * the URL → menu codes dictionary, from table auth_stub_dic.
 */
package com.quanovio.authority.dic.service;

import com.quanovio.authority.dic.bo.SelectDicByAllReqBO;
import com.quanovio.authority.dic.bo.SelectDicRspBO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class SelectDicBypDicValBusiService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /** every entry, or those of the given URLs */
    public SelectDicRspBO selectDicByAll(SelectDicByAllReqBO reqBO) {
        Map<String, List<String>> dicMenuMap = new LinkedHashMap<>();
        List<String> dicValues = reqBO == null ? null : reqBO.getDicValues();
        jdbcTemplate.query("select dic_value, menu_code from auth_stub_dic order by dic_value, menu_code", rs -> {
            String dicValue = rs.getString("dic_value");
            if (dicValues == null || dicValues.isEmpty() || dicValues.contains(dicValue)) {
                dicMenuMap.computeIfAbsent(dicValue, k -> new ArrayList<>()).add(rs.getString("menu_code"));
            }
        });
        SelectDicRspBO rspBO = new SelectDicRspBO();
        rspBO.setDicMenuMap(dicMenuMap);
        return rspBO;
    }
}

/*
 * Reads dictionary values from the database through SpoolDictionaryMapper and converts them to a
 * requested type with Hutool's Convert. Both lookups share getDicAll, which splits a key of the
 * form type|key, queries rows with status NORMAL, and returns their values sorted as strings; get
 * converts the first of these and gets converts all of them in that order.
 */
package com.quanovio.plugin.spool.mvc.service.base.impl;

import cn.hutool.core.convert.Convert;

import com.quanovio.plugin.spool.constant.SpoolCodeMsg;
import com.quanovio.plugin.spool.constant.SpoolConstants;
import com.quanovio.plugin.spool.exception.DycSpoolException;
import com.quanovio.plugin.spool.mvc.mapper.SpoolDictionaryMapper;
import com.quanovio.plugin.spool.mvc.model.po.DictionaryPo;
import com.quanovio.plugin.spool.mvc.service.base.SysDic;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Slf4j
@Service
public class SysDicImpl implements SysDic {

    @Resource
    private SpoolDictionaryMapper spoolDictionaryMapper;

    @Override
    public <T> T get(String key, Class<T> tClass) {
        List<String> dictionaryPoList = getDicAll(key);
        // Index 0 always exists because getDicAll throws instead of returning an empty list;
        // values "10" and "9" sort as strings, so "10" is the one taken.
        String first = dictionaryPoList.get(0);
        return Convert.convert(tClass, first);
    }

    @Override
    public <T> List<T> gets(String key, Class<T> tClass) {
        List<String> dictionaryPoList = getDicAll(key);
        List<T> list = new LinkedList<>();
        dictionaryPoList.forEach(dic -> {
            list.add(Convert.convert(tClass, dic));
        });
        return list;
    }

    private List<String> getDicAll(String key) {
        // The pipe is escaped because split takes a regex: "SYS|timeout" gives two labels, while
        // "SYS" or "a|b|c" gives another count and throws.
        String[] labels = key.split("\\|");
        if (labels.length != 2) {
            throw new DycSpoolException(key + SpoolCodeMsg.NOT_EXISTS.getMessage());
        }

        DictionaryPo dictionaryPo = new DictionaryPo();
        dictionaryPo.setDictionaryType(labels[0]);
        dictionaryPo.setKey(labels[1]);
        dictionaryPo.setStatus(SpoolConstants.Base.Status.NORMAL);

        List<DictionaryPo> dictionaryPoList = spoolDictionaryMapper.selectByAll(dictionaryPo);
        // No matching row is also an error, so neither lookup ever sees an empty list.
        if (CollectionUtils.isEmpty(dictionaryPoList)) {
            throw new DycSpoolException(key + SpoolCodeMsg.SELECT_FAILED.getMessage());
        }
        // Sorting is lexicographic on the raw strings and happens before any type conversion.
        return dictionaryPoList.stream().map(DictionaryPo::getValue).sorted().collect(Collectors.toList());
    }


}

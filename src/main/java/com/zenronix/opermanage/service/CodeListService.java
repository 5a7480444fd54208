/*
 * Thin Spring service that hands code-list queries straight to CodeListMapper, filtered by the
 * fields set on a CodeListBO or returning all rows.
 */
package com.zenronix.opermanage.service;

import com.zenronix.opermanage.dao.CodeListMapper;
import com.zenronix.opermanage.entity.bo.CodeListBO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 码表查询
 */
@Service
public class CodeListService {

    @Autowired
    private CodeListMapper codeListMapper;

    /**
     * The mapper's list is returned as is, so an empty result stays an empty list and is not
     * turned into null.
     */
    public List<CodeListBO> queryListByCondition(CodeListBO codeListBO) {
        return codeListMapper.queryListByCondition(codeListBO);
    }

    public List<CodeListBO> queryAll() {
        return codeListMapper.queryAll();
    }
}

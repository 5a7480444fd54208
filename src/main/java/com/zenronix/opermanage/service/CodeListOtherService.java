package com.zenronix.opermanage.service;

import com.zenronix.opermanage.dao.CodeListOtherMapper;
import com.zenronix.opermanage.entity.bo.CodeListOtherBO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 其他配置表查询
 */
@Service
public class CodeListOtherService {

    @Autowired
    private CodeListOtherMapper codeListOtherMapper;

    /**
     * @return the codes, or null when there are none (the caller marks codes without children by this)
     */
    public List<CodeListOtherBO> queryListByCondition(CodeListOtherBO codeListOtherBO) {
        List<CodeListOtherBO> list = codeListOtherMapper.queryListByCondition(codeListOtherBO);
        return list.isEmpty() ? null : list;
    }
}

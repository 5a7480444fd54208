/*
 * CRUD service for kuanghao_test that passes each call to KuanghaoTestMapper, with two additions.
 * updateById reads the row back after writing it. queryListByConditionPage runs the condition
 * query inside a PageHelper page and copies the page data into an RspPage.
 */
package com.zenronix.opermanage.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.zenronix.opermanage.dao.KuanghaoTestMapper;
import com.zenronix.opermanage.entity.RspPage;
import com.zenronix.opermanage.entity.bo.KuanghaoTestBO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 测试表 kuanghao_test 的增删改查
 */
@Service
public class KuanghaoTestService {

    @Autowired
    private KuanghaoTestMapper kuanghaoTestMapper;

    public KuanghaoTestBO insert(KuanghaoTestBO kuanghaoTestBO) {
        kuanghaoTestMapper.insert(kuanghaoTestBO);
        // Returns the very object it was given, so any value the mapper writes into it during the
        // insert reaches the caller.
        return kuanghaoTestBO;
    }

    public void deleteById(KuanghaoTestBO kuanghaoTestBO) {
        kuanghaoTestMapper.deleteById(kuanghaoTestBO);
    }

    /** @return the row as stored now */
    public KuanghaoTestBO updateById(KuanghaoTestBO kuanghaoTestBO) {
        // Writing first and then reading by the same id gives the caller the stored state,
        // including columns the update left alone.
        kuanghaoTestMapper.updateById(kuanghaoTestBO);
        return kuanghaoTestMapper.queryById(kuanghaoTestBO);
    }

    public KuanghaoTestBO queryById(KuanghaoTestBO kuanghaoTestBO) {
        return kuanghaoTestMapper.queryById(kuanghaoTestBO);
    }

    public List<KuanghaoTestBO> queryListByCondition(KuanghaoTestBO kuanghaoTestBO) {
        return kuanghaoTestMapper.queryListByCondition(kuanghaoTestBO);
    }

    public List<KuanghaoTestBO> queryAll() {
        return kuanghaoTestMapper.queryAll();
    }

    public RspPage<KuanghaoTestBO> queryListByConditionPage(int pageNo, int pageSize, KuanghaoTestBO kuanghaoTestBO) {
        // startPage must come directly before the mapper call because PageHelper pages only the
        // next query on this thread; e.g. pageNo 2 and pageSize 10 give rows 11 to 20, with total
        // counted over all matching rows.
        PageHelper.startPage(pageNo, pageSize);
        PageInfo<KuanghaoTestBO> pageInfo = new PageInfo<>(kuanghaoTestMapper.queryListByCondition(kuanghaoTestBO));
        RspPage<KuanghaoTestBO> rspPage = new RspPage<>();
        rspPage.setPageNo(pageNo);
        rspPage.setPageSize(pageSize);
        rspPage.setTotal(pageInfo.getTotal());
        rspPage.setRows(pageInfo.getList());
        return rspPage;
    }
}

/*
 * Implements the generic service by forwarding each call to one injected DAO of type D. Methods
 * whose DAO result is a row count turn it into a boolean that is true only when the count is
 * positive. Query methods cast the DAO result to T or List<T> and return it.
 */
package com.quanovio.plugin.framework.service.impl;

import com.quanovio.plugin.db.Page;
import com.quanovio.plugin.framework.dao.BaseDao;
import com.quanovio.plugin.framework.po.BasePo;
import com.quanovio.plugin.framework.service.BaseService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class BaseServiceImpl<D extends BaseDao, T extends BasePo> implements BaseService<T> {

    /**
     * Spring injects this by type.
     */
    @Autowired
    private D dao;


    @Override
    public boolean insert(T model) {
        // A count of zero, such as no row inserted, gives false.
        return dao.insert(model) > 0;
    }

    @Override
    public boolean deleteById(Long id) {
        return dao.deleteById(id) > 0;
    }

    @Override
    public boolean deleteByIds(int[] ids) {
        return dao.deleteByIds(ids) > 0;
    }

    @Override
    public boolean deleteBy(T model) {
        return dao.deleteBy(model) > 0;
    }

    @Override
    public boolean updateById(T model) {
        return dao.updateById(model) > 0;
    }

    @Override
    public T getModelById(Long id) {
        // D is bound to raw BaseDao, so the return type is erased to BasePo and this cast to T is
        // unchecked.
        return (T)dao.getModelById(id);
    }

    @Override
    public T getModelBy(T model) {
        return (T)dao.getModelBy(model);
    }

    @Override
    public List<T> getList(T model) {
        return (List<T>)dao.getList(model);
    }

    @Override
    public List<T> getListPage(Page<T> page, T model) {
        return (List<T>)dao.getListPage(page,model);
    }

    @Override
    public boolean checkById(Long id) {
        return dao.checkById(id) > 0;
    }

    @Override
    public boolean checkBy(T model) {
        return dao.checkBy(model) > 0;
    }

    @Override
    public void insertBatch(List<T> list) {
        // The DAO returns nothing here, so this method does not report success to its caller.
        dao.insertBatch(list);
    }
}

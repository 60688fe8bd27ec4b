/*
 * Generic base service that forwards each ICoreService call unchanged to a repository of type M,
 * with save choosing between insert and update. Subclasses fix M and T, and Spring injects the
 * matching repository through the setter; that must happen before any method runs, since every
 * method dereferences repository.
 */
package com.evtetec.core.common.service.impl;

import com.evtetec.core.common.entity.DataEntity;
import com.evtetec.core.common.repository.CoreRepository;
import com.evtetec.core.common.service.ICoreService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 描述 : 业务逻辑层基类
 *
 * @param <M>
 */
public abstract class CoreServiceImpl<M extends CoreRepository<T>, T extends DataEntity> implements ICoreService<T> {

    /**
     * M类实体
     */
    protected M repository;

    /**
     * The bean is chosen by the generic type M, so each subclass with concrete type arguments
     * receives its own repository.
     */
    @Autowired
    protected void setRepository(M repository) {
        this.repository = repository;
    }

    @Override
    public void save(T data) {
        // The entity's own flag picks the branch, and the pre-hook runs before the repository call
        // so anything it sets on the entity is written with it.
        if (data.isNewRecord()) {
            data.preInsert();
            this.repository.insert(data);
        } else {
            data.preUpdate();
            this.repository.update(data);
        }
    }

    @Override
    public void insert(T t) {
        // Unlike save, insert and update pass the entity straight through without calling
        // preInsert or preUpdate.
        this.repository.insert(t);
    }

    @Override
    public void insertSelective(T t) {
        this.repository.insertSelective(t);
    }

    @Override
    public void deleteId(String id) {
        this.repository.deleteId(id);
    }

    @Override
    public void deleteSelective(T t) {
        this.repository.deleteSelective(t);
    }

    @Override
    public void deleteBatchIds(List<String> idList) {
        this.repository.deleteBatchIds(idList);
    }

    @Override
    public void update(T t) {
        this.repository.update(t);
    }

    @Override
    public void updateBatch(List<T> tList) {
        this.repository.updateBatch(tList);
    }

    @Override
    public T get(T t) {
        return this.repository.get(t);
    }

    @Override
    public T getId(String id) {
        return this.repository.getId(id);
    }

    @Override
    public int getCount(T t) {
        return this.repository.getCount(t);
    }

    @Override
    public List<T> findListIds(List<String> idList) {
        return this.repository.findListIds(idList);
    }

    @Override
    public List<T> findList(T t) {
        return this.repository.findList(t);
    }

    @Override
    public List<T> findList() {
        return this.repository.findList();
    }

    @Override
    public List<T> findParam(T param){return this.repository.findParam(param);}

}

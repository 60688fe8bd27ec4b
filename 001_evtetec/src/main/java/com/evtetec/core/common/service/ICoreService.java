package com.evtetec.core.common.service;

import com.evtetec.apache.ibatis.annotations.Param;

import java.util.List;

public interface ICoreService<T> {

    /**
     * 通用新增
     *
     * @param entity
     */
    void insert(T entity);

    /**
     * 通用非空新增
     *
     * @param entity
     */
    void insertSelective(T entity);

    /**
     * id删除
     *
     * @param id
     */
    void deleteId(String id);

    /**
     * 通用非空删除
     */
    void deleteSelective(T entity);


    void deleteBatchIds(List<String> list);

    /**
     * 根据id修改
     */
    void update(T entity);

    /**
     * 批量修改
     */
    void updateBatch(List<T> updList);

    /**
     * 获取最新状态
     *
     * @param entity
     * @return
     */
    T get(T entity);

    T getId(String id);

    int getCount(@Param("ew") T entity);

    List<T> findParam(T entity);

    List<T> findListIds(List<String> idList);

    /**
     * 查询列表
     * @param entity
     * @return
     */
    List<T> findList(T entity);

    List<T> findList();

    /**
     * 保存
     *
     * @param entity
     */
    void save(T entity);
}

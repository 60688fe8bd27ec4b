package com.evtetec.core.common.service;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Service contract mirroring CoreRepository one to one, plus save. get and getId may return null
 * when nothing matches. save chooses insert or update from the entity's own new-record state, not
 * from whether the row exists.
 */
public interface ICoreService<T>{
    /**
     * 新增
     *  param 实体 
     * */
    void insert(T t);

    /**
     * 新增
     *  param 实体 
     *           只会将实体中为null或空的数据剔除，不传入到数据库表中*/
    void insertSelective(T t);

    /**
     * 根据ID删除
     *  参数 实体 
     * */
    void deleteId(String id);

    /**
     * 根据实体其它条件删除
     *  参数 实体 
     * */
    void deleteSelective(T t);

    /**
     * 根据主键列表批量删除
     *  列表 主键 ID
     * */
    void deleteBatchIds(List<String> idList);

    /**
     * 更新
     *  实体类
     *           实体里null或者空的属性值不会被更新到表里
     * */
    void update(T t);

    /**
     * 批量更新
     *  tList 实体类列表
     * */
    void updateBatch(List<T> tList);

    /**
     * 获取
     *  根据条件查询*  条件根据实体里面的值多条件查询t 实体类
     * @return 对应实体或空    
     */
    T get(T t);

    /**
     * 根据ID获取
     *   根据ID查询
     * @param id ID
     * @return 对应实体或空    
     */
    T getId(String id);

    /**
     * 根据条件返回条数
     *  实体类
     * @return 查询结果    
     */
    int getCount(@Param("ew") T t);

    /**
     * 获取
     *  参数 父类注入使用*  如：属性名：用户名 对应值为 “张三” 则为：SELECT * FROM t WHERE username = ‘张三’
     * @return 查询结果集    
     */
    List<T> findParam(T param);

    /**
     * 根据主键列表获取列表
     *  主键列表 
     * @return 查询结果集    
     */
    List<T> findListIds(List<String> idList);

    /**
     * 获取列表
     *   根据实体条件返回列表
     * @param t 实体类
     * @return 查询结果集    
     */
    List<T>  findList(T t);

    /**
     * 获取所有列表
     *  
     * @return 查询结果集    
     */
    List<T>  findList();

    /**
     * 新增或者更新
     *  * 新记录插入，否则更新
     * */
    void save(T t);
}

package com.evtetec.workflow.tenant.repository;

import com.evtetec.core.common.entity.ViewData;
import com.evtetec.workflow.tenant.entity.TenantAuth;

import java.util.List;

/**
 * Implementations serve the license quota checks in the grant service; every row returned by
 * findGrantList has its five counts parsed as integers.
 */
public interface TenantGrantRepository {
    /**
     * 插入租户授权
     * 
     * @param tenantAuth 租户授权
     */
    void insert(TenantAuth tenantAuth);

    /**
     * 更新租户授权
     * 
     * @param tenantAuth 租户授权
     */
    void update(TenantAuth tenantAuth);

    /**
     * 查询租户授权列表
     * 
     * @return 租户授权列表
     */
    List<TenantAuth> findGrantList();

    /**
     * 查询分页数据
     * 
     * @param tenantAuth 租户授权
     * @param pageNo 页码
     * @param pageSize 每页展示数量
     * @return 租户授权分页数据
     */
    ViewData<TenantAuth> findPage(TenantAuth tenantAuth, int pageNo, int pageSize);

    /**
     * 批量删除授权
     * 
     * @param idsArr id数组
     */
    void delTenantGrant(List<String> idsArr);

    /**
     * 批量删除授权
     *
     * @param tenantCodes 租户编号数组
     */
    void delTenantGrantByTenantCode(List<String> tenantCodes);

    /**
     * 根据租户编号查询租户授权
     * 
     * @param tenantCode 租户编号
     * @return 租户授权
     */
    TenantAuth getTenantAuthByTenantCode(String tenantCode);

    /**
     * 校验重复出现的租户
     * 
     * @param tenantAuth 租户授权
     * @return 结果
     */
    int checkTenantUnique(TenantAuth tenantAuth);
}

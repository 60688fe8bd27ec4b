package com.evtetec.workflow.tenant.service;

import com.evtetec.core.common.entity.ViewData;
import com.evtetec.workflow.tenant.entity.TenantAuth;

import java.util.List;
import java.util.Map;

public interface ITenantGrantService {
    /**
     * 新增租户授权
     *
     * @param tenantAuth 租户授权
     */
    void insert(TenantAuth tenantAuth);

    /**
     * 修改租户授权
     *
     * @param tenantAuth 租户授权
     */
    void update(TenantAuth tenantAuth);

    /**
     * 保存租户授权
     *
     * @param tenantAuth 租户授权
     */
    void save(TenantAuth tenantAuth);

    /**
     * 批量删除授权
     *
     * @param idsArr id数组
     */
    void resetTenantGrant(List<String> idsArr);

    /**
     * 校验授权是否合法
     *
     * @param tenantAuth 租户授权
     * @return 结果
     */
    boolean checkTenantGrant(TenantAuth tenantAuth);

    /**
     * 校验流程授权数是否合法
     *
     * @param flowCount 流程授权数
     * @return 结果
     */
    boolean checkTenantFlow(String tenantCode, int flowCount);

    /**
     * 校验有效期是否合法
     *
     * @param tenantAuth 租户授权
     * @return 结果
     */
    boolean checkTenantExpiration(TenantAuth tenantAuth);

    /**
     * 校验工作授权数是否合法
     *
     * @param workCount 工作授权数
     * @return 结果
     */
    boolean checkTenantWork(String tenantCode, int workCount);

    /**
     * 校验表单授权数是否合法
     *
     * @param formCount 流程表单数
     * @return 结果
     */
    boolean checkTenantForm(String tenantCode, int formCount);

    /**
     * 获取表单授权数
     *
     * @param tenantCode 租户编号
     * @return 结果
     */
    int getTenantFormCount(String tenantCode);

    /**
     * 校验租户是否唯一
     * 
     * @param tenantAuth 租户授权
     * @return 结果
     */
    boolean checkTenantUnique(TenantAuth tenantAuth);

    /**
     * 根据租户编号查询租户授权
     * 
     * @param tenantCode 租户编号
     * @return 各项授权数
     */
    Map<String, Integer> getTenantAuthByTenantCode(String tenantCode);

    /**
     * 查询分页数据
     * @param tenantAuth 租户授权
     * @param pageNo 页码
     * @param pageSize 每页展示数量
     * @return 租户授权分页数据
     */
    ViewData<TenantAuth> findPage(TenantAuth tenantAuth, int pageNo, int pageSize);
}

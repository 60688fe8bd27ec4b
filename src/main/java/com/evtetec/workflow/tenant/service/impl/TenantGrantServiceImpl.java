/*
 * Manages tenant authorization grants and checks each requested quota against the product license
 * read from ExtrasFactory. The user, unit, flow, work and form quotas are stored as numeric
 * strings, and a license limit of "unlimited" skips its check. Remaining capacity for a tenant is
 * the license limit minus the sum granted to all other tenants, computed by getHasGrantRes, while
 * getTenantAuthByTenantCode parses the tenant's own grant into a map with the same five keys.
 * Storage calls pass straight through to one repository instance.
 */
package com.evtetec.workflow.tenant.service.impl;

import com.evtetec.core.common.entity.ViewData;
import com.evtetec.license.ExtrasFactory;
import com.evtetec.license.LicenseInfo;
import com.evtetec.utils.StringUtil;
import com.evtetec.workflow.tenant.entity.TenantAuth;
import com.evtetec.workflow.tenant.repository.Impl.TenantGrantRepositoryImpl;
import com.evtetec.workflow.tenant.repository.TenantGrantRepository;
import com.evtetec.workflow.tenant.service.ITenantGrantService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class TenantGrantServiceImpl implements ITenantGrantService {
    /**
     * Built with new rather than injected; it is the only state the service holds.
     */
    private final TenantGrantRepository tenantGrantRepository = new TenantGrantRepositoryImpl();

    @Override
    public void insert(TenantAuth tenantAuth) {
        tenantGrantRepository.insert(tenantAuth);
    }

    @Override
    public void update(TenantAuth tenantAuth) {
        tenantGrantRepository.update(tenantAuth);
    }

    @Override
    public void save(TenantAuth tenantAuth) {
        // isNewRecord decides between insert and update; preInsert or preUpdate runs before the
        // repository call so any values it sets on the entity are bound.
        if (tenantAuth.isNewRecord()) {
            tenantAuth.preInsert();
            tenantGrantRepository.insert(tenantAuth);
        } else {
            tenantAuth.preUpdate();
            tenantGrantRepository.update(tenantAuth);
        }
    }

    @Override
    public void resetTenantGrant(List<String> idsArr) {
        tenantGrantRepository.delTenantGrant(idsArr);
    }

    @Override
    public boolean checkTenantGrant(TenantAuth tenantAuth) {
        String tenantCode = tenantAuth.getTenantCode();
        // The other tenants' totals exclude this tenant, so saving a tenant again does not count
        // its old grant against itself.
        Map<String, Integer> hasGrantRes = getHasGrantRes(tenantCode);
        LicenseInfo licenseInfo = ExtrasFactory.newInstance().getInfo();
        String users = licenseInfo.getUsers();
        String units = licenseInfo.getUnits();
        String flow = licenseInfo.getFlow();
        String work = licenseInfo.getWork();
        String formsums = licenseInfo.getFormsums();
        String licenseExpiration = licenseInfo.getExpiration();
        // Each check runs only when the license limit is not "unlimited" and the request has a
        // value, and the "unlimited" test must come first because parseInt throws on it. Example:
        // license users 100 and others hold 70; a request of 40 gives 30 < 40, so false, while a
        // request of 30 passes.
        if (!"unlimited".equals(users) && StringUtil.hasValue(tenantAuth.getTenantUser()) && (Integer.parseInt(users) - hasGrantRes.get("user") < Integer.parseInt(tenantAuth.getTenantUser()))) {
            return false;
        }
        if (!"unlimited".equals(units) && StringUtil.hasValue(tenantAuth.getUnit()) && (Integer.parseInt(units) - hasGrantRes.get("unit") < Integer.parseInt(tenantAuth.getUnit()))) {
            return false;
        }
        if (!"unlimited".equals(flow) && StringUtil.hasValue(tenantAuth.getFlow()) && (Integer.parseInt(flow) - hasGrantRes.get("flow") < Integer.parseInt(tenantAuth.getFlow()))) {
            return false;
        }
        if (!"unlimited".equals(work) && StringUtil.hasValue(tenantAuth.getWork()) && (Integer.parseInt(work) - hasGrantRes.get("work") < Integer.parseInt(tenantAuth.getWork()))) {
            return false;
        }
        if (!"unlimited".equals(formsums) && StringUtil.hasValue(tenantAuth.getForm()) && (Integer.parseInt(formsums) - hasGrantRes.get("form") < Integer.parseInt(tenantAuth.getForm()))) {
            return false;
        }
        // Expirations are compared as strings, so the order holds only when both use the same
        // fixed-width format; a tenant date after the license date fails.
        if (!"unlimited".equals(licenseExpiration)) {
            String tenantAuthExpiration = tenantAuth.getExpiration();
            if (StringUtil.hasValue(tenantAuthExpiration) && (licenseExpiration.compareTo(tenantAuthExpiration) < 0)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean checkTenantExpiration(TenantAuth tenantAuth) {
        String tenantCode = tenantAuth.getTenantCode();
        String expiration = tenantAuth.getExpiration();
        // An empty expiration passes. Otherwise a tenant that already has a dated grant may not
        // move past that date, and a tenant without one is held to the license date unless the
        // license is unlimited.
        if (StringUtil.hasValue(expiration)) {
            TenantAuth tenant = tenantGrantRepository.getTenantAuthByTenantCode(tenantCode);
            if (tenant != null) {
                String tenantAuthE = tenant.getExpiration();
                if (StringUtil.hasValue(tenantAuthE)) {
                    return expiration.compareTo(tenant.getExpiration()) <= 0;
                }
            }

            LicenseInfo licenseInfo = ExtrasFactory.newInstance().getInfo();
            String licenseExpiration = licenseInfo.getExpiration();
            if (!"unlimited".equals(licenseExpiration)) {
                return expiration.compareTo(licenseExpiration) <= 0;
            }
        }
        return true;
    }

    @Override
    public boolean checkTenantFlow(String tenantCode, int flowCount) {
        LicenseInfo licenseInfo = ExtrasFactory.newInstance().getInfo();
        String flow = licenseInfo.getFlow();
        // With an existing grant the test is strict: grant 10 with flowCount 9 gives true, and
        // flowCount 10 gives false. Without a grant, the license remainder after other tenants is
        // used, e.g. limit 50 with others at 40 gives true for 9 and false for 10; an unlimited
        // license returns true.
        Map<String, Integer> hasGrantRes = getTenantAuthByTenantCode(tenantCode);
        if (hasGrantRes != null) {
            return hasGrantRes.get("flow") > flowCount;
        }
        else {
            if (!"unlimited".equals(flow)) {
                Map<String, Integer> otherHasGrantRes = getHasGrantRes(tenantCode);
                return Integer.parseInt(flow) - otherHasGrantRes.get("flow") > flowCount;
            }
        }

        return true;
    }

    @Override
    public boolean checkTenantWork(String tenantCode, int workCount) {
        LicenseInfo licenseInfo = ExtrasFactory.newInstance().getInfo();
        String work = licenseInfo.getWork();
        // Same rules as checkTenantFlow, applied to the work quota.
        Map<String, Integer> hasGrantRes = getTenantAuthByTenantCode(tenantCode);
        if (hasGrantRes != null) {
            return hasGrantRes.get("work") > workCount;
        }
        else {
            if (!"unlimited".equals(work)) {
                Map<String, Integer> otherHasGrantRes = getHasGrantRes(tenantCode);
                return Integer.parseInt(work) - otherHasGrantRes.get("work") > workCount;
            }
        }

        return true;
    }

    @Override
    public boolean checkTenantForm(String tenantCode, int formCount) {
        LicenseInfo licenseInfo = ExtrasFactory.newInstance().getInfo();
        String form = licenseInfo.getFormsums();
        // Same rules as checkTenantFlow, applied to the form quota.
        Map<String, Integer> hasGrantRes = getTenantAuthByTenantCode(tenantCode);
        if (hasGrantRes != null) {
            return hasGrantRes.get("form") > formCount;
        }
        else {
            if (!"unlimited".equals(form)) {
                Map<String, Integer> otherHasGrantRes = getHasGrantRes(tenantCode);
                return Integer.parseInt(form) - otherHasGrantRes.get("form") > formCount;
            }
        }

        return true;
    }

    @Override
    public int getTenantFormCount(String tenantCode) {
        LicenseInfo licenseInfo = ExtrasFactory.newInstance().getInfo();
        String form = licenseInfo.getFormsums();
        // Returns the tenant's own form grant, or else the license remainder after other tenants,
        // or else -1 when the license is unlimited and the tenant has no grant.
        Map<String, Integer> hasGrantRes = getTenantAuthByTenantCode(tenantCode);
        if (hasGrantRes != null) {
            return hasGrantRes.get("form");
        }
        else {
            if (!"unlimited".equals(form)) {
                Map<String, Integer> otherHasGrantRes = getHasGrantRes(tenantCode);
                return Integer.parseInt(form) - otherHasGrantRes.get("form");
            }
        }

        return -1;
    }

    @Override
    public boolean checkTenantUnique(TenantAuth tenantAuth) {
        int count = tenantGrantRepository.checkTenantUnique(tenantAuth);
        // Any matching row other than the entity's own makes the tenant code a duplicate.
        if (count > 0) {
            return false;
        }
        return true;
    }

    @Override
    public Map<String, Integer> getTenantAuthByTenantCode(String tenantCode) {
        Map<String, Integer> hasGrantRes = null;
        // Returns null when the tenant has no auth row, which callers use to choose the license
        // path. Each quota must parse as an int; a null or non-numeric field throws
        // NumberFormatException.
        TenantAuth tenantAuth = tenantGrantRepository.getTenantAuthByTenantCode(tenantCode);
        if (tenantAuth != null) {
            int user = Integer.parseInt(tenantAuth.getTenantUser());
            int unit = Integer.parseInt(tenantAuth.getUnit());
            int flow = Integer.parseInt(tenantAuth.getFlow());
            int work = Integer.parseInt(tenantAuth.getWork());
            int form = Integer.parseInt(tenantAuth.getForm());
            hasGrantRes = new HashMap<>();
            hasGrantRes.put("user", user);
            hasGrantRes.put("unit", unit);
            hasGrantRes.put("flow", flow);
            hasGrantRes.put("work", work);
            hasGrantRes.put("form", form);
        }

        return hasGrantRes;
    }

    /**
     * 获取已被授权数
     * 
     * @return 授权结果
     */
    private Map<String, Integer> getHasGrantRes(String tenantCode) {
        // Sums every auth row whose tenant code differs from the argument; a null or empty list
        // leaves all five totals at 0, and every key is always put. tenantCode must not be null,
        // since equals is called on it.
        List<TenantAuth> tenantAuthList = tenantGrantRepository.findGrantList();
        Map<String, Integer> hasGrantRes = new HashMap<>();
        int user = 0, unit = 0, flow = 0, work = 0, form = 0;
        if (tenantAuthList != null && !tenantAuthList.isEmpty()) {
            for (TenantAuth tenantAuth : tenantAuthList) {
                String eachTenantCode = tenantAuth.getTenantCode();
                if (!tenantCode.equals(eachTenantCode)) {
                    user += Integer.parseInt(tenantAuth.getTenantUser());
                    unit += Integer.parseInt(tenantAuth.getUnit());
                    flow += Integer.parseInt(tenantAuth.getFlow());
                    work += Integer.parseInt(tenantAuth.getWork());
                    form += Integer.parseInt(tenantAuth.getForm());
                }
            }
        }

        hasGrantRes.put("user", user);
        hasGrantRes.put("unit", unit);
        hasGrantRes.put("flow", flow);
        hasGrantRes.put("work", work);
        hasGrantRes.put("form", form);

        return hasGrantRes;
    }

    @Override
    public ViewData<TenantAuth> findPage(TenantAuth tenantAuth, int pageNo, int pageSize) {
        // Paging is delegated to the repository, which raises a pageNo below 1 to 1.
        return tenantGrantRepository.findPage(tenantAuth, pageNo, pageSize);
    }
}

/*
 * Stores and reads tenant authorization rows in TW_HZ_TENANT_AUTH through the static Access
 * helper, binding every value as a positional ? parameter. The read queries join the tenant table
 * on tenant code and alias columns such as TENANT_CODE so rows map onto TenantAuth. The two delete
 * methods build an IN list with one placeholder per element, and no state is kept between calls.
 */
package com.evtetec.workflow.tenant.repository.Impl;

import com.evtetec.core.common.entity.ViewData;
import com.evtetec.db.Access;
import com.evtetec.utils.StringUtil;
import com.evtetec.workflow.tenant.entity.TenantAuth;
import com.evtetec.workflow.tenant.repository.TenantGrantRepository;

import java.util.ArrayList;
import java.util.List;

public class TenantGrantRepositoryImpl implements TenantGrantRepository {

    @Override
    public void insert(TenantAuth tenantAuth) {
        String sql =
                "INSERT INTO TW_HZ_TENANT_AUTH (ID, TENANTCODE, TENANTUSER, UNIT, FLOW, WORK, FORM, EXPIRATION, CREATED, OPERATOR) VALUES (?,?,?,?,?,?,?,?,?,?)";
        // Values are added in the same order as the column list, so each getter lands on the ? in
        // its position; reordering either side puts values in the wrong columns.
        List<Object> lstConditions = new ArrayList<>();
        lstConditions.add(tenantAuth.getId());
        lstConditions.add(tenantAuth.getTenantCode());
        lstConditions.add(tenantAuth.getTenantUser());
        lstConditions.add(tenantAuth.getUnit());
        lstConditions.add(tenantAuth.getFlow());
        lstConditions.add(tenantAuth.getWork());
        lstConditions.add(tenantAuth.getForm());
        lstConditions.add(tenantAuth.getExpiration());
        lstConditions.add(tenantAuth.getCreated());
        lstConditions.add(tenantAuth.getOperator());
        Access.executeUpdate(sql, lstConditions);
    }

    @Override
    public void update(TenantAuth tenantAuth) {
        String sql =
                "UPDATE TW_HZ_TENANT_AUTH SET TENANTCODE =?, TENANTUSER =?, UNIT = ?, FLOW = ?, WORK = ?, FORM = ?, EXPIRATION = ?, CREATED = ?, OPERATOR = ? WHERE ID = ?";
        List<Object> lstConditions = new ArrayList<>();
        lstConditions.add(tenantAuth.getTenantCode());
        lstConditions.add(tenantAuth.getTenantUser());
        lstConditions.add(tenantAuth.getUnit());
        lstConditions.add(tenantAuth.getFlow());
        lstConditions.add(tenantAuth.getWork());
        lstConditions.add(tenantAuth.getForm());
        lstConditions.add(tenantAuth.getExpiration());
        lstConditions.add(tenantAuth.getCreated());
        lstConditions.add(tenantAuth.getOperator());
        // ID goes last because its placeholder belongs to the WHERE clause at the end of the
        // statement.
        lstConditions.add(tenantAuth.getId());
        Access.executeUpdate(sql, lstConditions);
    }

    @Override
    public List<TenantAuth> findGrantList() {
        // The inner join keeps only auth rows whose tenant code also exists in TW_HZ_TENANT, and
        // the query has no parameters, hence the null condition list.
        String sql =
                "SELECT TA.ID, TA.TENANTCODE AS TENANT_CODE, TA.TENANTUSER AS TENANT_USER, TA.UNIT, TA.FLOW, TA.WORK, TA.FORM, TA.EXPIRATION FROM TW_HZ_TENANT T, TW_HZ_TENANT_AUTH TA WHERE T.TENANTCODE = TA.TENANTCODE ";
        return Access.getMultiObject(sql, null, TenantAuth.class);
    }

    @Override
    public ViewData<TenantAuth> findPage(TenantAuth tenantAuth, int pageNo, int pageSize) {
        // The LEFT JOIN lists every tenant, with null auth columns for tenants that have no grant;
        // WHERE 1 = 1 lets each filter below start with AND.
        StringBuilder sql = new StringBuilder(
            "SELECT TA.ID, T.TENANTCODE AS TENANT_CODE, T.TENANTNAME AS TENANT_NAME, TA.TENANTUSER AS TENANT_USER, TA.UNIT, TA.FLOW, TA.WORK, TA.FORM, TA.EXPIRATION FROM TW_HZ_TENANT T LEFT JOIN TW_HZ_TENANT_AUTH TA ON T.TENANTCODE = TA.TENANTCODE WHERE 1 = 1 ");

        String tenantName = tenantAuth.getTenantName();
        String tenantCode = tenantAuth.getTenantCode();
        String search = tenantAuth.getSearch();
        List<Object> lstConditions = new ArrayList<>();
        // Filter values are bound as given, so LIKE only matches by pattern if the caller put
        // wildcards in the string.
        if (StringUtil.hasValue(tenantName)) {
            sql.append("AND T.TENANTNAME LIKE ? ");
            lstConditions.add(tenantName);
        }
        if (StringUtil.hasValue(tenantCode)) {
            // This filter drops tenants without an auth row, because their joined TA.TENANTCODE is
            // null and never matches.
            sql.append("AND TA.TENANTCODE LIKE ? ");
            lstConditions.add(tenantCode);
        }
        if (StringUtil.hasValue(search)) {
            sql.append("AND (T.TENANTNAME LIKE ? OR TA.TENANTCODE LIKE ?) ");
            // The same search value is bound twice, once for each placeholder in the OR group.
            lstConditions.add(search);
            lstConditions.add(search);
        }

        // A page number of zero or below becomes 1; the same SQL and conditions then feed both the
        // page fetch and the count, so both totals in ViewData hold the filtered count.
        pageNo = pageNo <= 1 ? 1 : pageNo;
        List<TenantAuth> datas =
                (List<TenantAuth>) Access.getPagingObject(sql.toString(), lstConditions, pageNo, pageSize, TenantAuth.class);
        int count = Access.getRsCount(sql.toString(), lstConditions);

        ViewData<TenantAuth> viewData = new ViewData<>();
        viewData.setDatas(datas);
        viewData.setRecordsTotal(String.valueOf(count));
        viewData.setRecordsFiltered(String.valueOf(count));
        return viewData;
    }

    @Override
    public void delTenantGrant(List<String> ids) {
        // One ? is appended per id, then the trailing comma is removed, e.g. two ids yield IN
        // (?,?). An empty list leaves no comma, so lastIndexOf gives -1 and deleteCharAt throws
        // StringIndexOutOfBoundsException before any SQL runs.
        StringBuilder sql = new StringBuilder("DELETE FROM TW_HZ_TENANT_AUTH WHERE ID IN (");
        for (String id : ids) {
            sql.append("?,");
        }
        sql.deleteCharAt(sql.lastIndexOf(",")).append(")");

        Access.executeUpdate(sql.toString(), ids);
    }

    @Override
    public void delTenantGrantByTenantCode(List<String> tenantCodes) {
        // Builds the same placeholder list as delTenantGrant, keyed on tenant code, so it also
        // needs a non-empty list.
        StringBuilder sql = new StringBuilder("DELETE FROM TW_HZ_TENANT_AUTH WHERE TENANTCODE IN (");
        for (String tenantCode : tenantCodes) {
            sql.append("?,");
        }
        sql.deleteCharAt(sql.lastIndexOf(",")).append(")");

        Access.executeUpdate(sql.toString(), tenantCodes);
    }

    @Override
    public TenantAuth getTenantAuthByTenantCode(String tenantCode) {
        String sql =
                "SELECT TA.ID, TA.TENANTCODE AS TENANT_CODE, TA.TENANTUSER AS TENANT_USER, TA.UNIT, TA.FLOW, TA.WORK, TA.FORM, TA.EXPIRATION FROM TW_HZ_TENANT T, TW_HZ_TENANT_AUTH TA WHERE T.TENANTCODE = TA.TENANTCODE AND TA.TENANTCODE = ?";
        List<Object> lstConditions = new ArrayList<>();
        lstConditions.add(tenantCode);
        return Access.getSingleObject(sql, lstConditions, TenantAuth.class);
    }

    @Override
    public int checkTenantUnique(TenantAuth tenantAuth) {
        // When the entity has an id, its own row is excluded, so editing an existing grant is not
        // counted against itself.
        String sql = "SELECT COUNT(1) FROM TW_HZ_TENANT_AUTH TA WHERE TA.TENANTCODE = ?";
        List<Object> lstConditions = new ArrayList<>();
        lstConditions.add(tenantAuth.getTenantCode());
        String id = tenantAuth.getId();
        if (StringUtil.hasValue(id)) {
            sql += " AND TA.ID !=  ? ";
            lstConditions.add(tenantAuth.getId());
        }
        return Access.getRsCount(sql, lstConditions);
    }
}

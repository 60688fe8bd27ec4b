/*
 * Holds a tenant's grant record: code and name, the user, unit, flow, instance and form limits
 * kept as strings, the expiry date, and audit fields. preInsert and preUpdate stamp created with
 * the current local time and operator with the current user. Each call of preUpdate overwrites
 * created, so after an update it holds the time of that write.
 */
package com.evtetec.workflow.tenant.entity;

import com.evtetec.core.HorizonCore;
import com.evtetec.core.common.entity.DataEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 租户授权（数量均以字符串保存）
 */
public class TenantAuth extends DataEntity {

	private static final long serialVersionUID = 1L;

	/** 租户编码 */
	private String tenantCode;
	/** 租户名称 */
	private String tenantName;
	/** 用户数 */
	private String tenantUser;
	/** 单位数 */
	private String unit;
	/** 流程数 */
	private String flow;
	/** 实例数 */
	private String work;
	/** 表单数 */
	private String form;
	/** 到期日期 yyyy-MM-dd */
	private String expiration;
	/** 创建时间 */
	private String created;
	/** 操作人 */
	private String operator;
	/** 查询条件（租户名称或编码） */
	private String search;

	@Override
	public void preInsert() {
		// DataEntity runs its own preparation first, then preUpdate reuses the stamping so inserts
		// and updates set the same two fields.
		super.preInsert();
		preUpdate();
	}

	@Override
	public void preUpdate() {
		// A new SimpleDateFormat per call avoids sharing that non-thread-safe formatter; the
		// result uses the JVM's default time zone and has 19 characters.
		this.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// operator takes whatever HorizonCore.USER_ID holds for the current call.
		this.operator = HorizonCore.USER_ID.value();
	}

	public String getTenantCode() {
		return tenantCode;
	}

	public void setTenantCode(String tenantCode) {
		this.tenantCode = tenantCode;
	}

	public String getTenantName() {
		return tenantName;
	}

	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}

	public String getTenantUser() {
		return tenantUser;
	}

	public void setTenantUser(String tenantUser) {
		this.tenantUser = tenantUser;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getFlow() {
		return flow;
	}

	public void setFlow(String flow) {
		this.flow = flow;
	}

	public String getWork() {
		return work;
	}

	public void setWork(String work) {
		this.work = work;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getExpiration() {
		return expiration;
	}

	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getSearch() {
		return search;
	}

	public void setSearch(String search) {
		this.search = search;
	}
}

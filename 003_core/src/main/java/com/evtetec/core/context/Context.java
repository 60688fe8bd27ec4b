package com.evtetec.core.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

public class Context extends AbstractContext {

    private final Map<String, Object> contextAttributes = new ConcurrentHashMap<String, Object>();


    public Context() {
    }

    protected Context(HttpServletRequest request) {
        super(request);

    }


    public String getUserId() {
        return  getAttributeFromContext("HORIZON_SESSION_USER_ID");
    }

    public String getUserName() {
        return  getAttributeFromContext("HORIZON_SESSION_USER_NAME");
    }

    public String getUserLoginName() {
        return  getAttributeFromContext("HORIZON_SESSION_LOGINNAME");
    }

    public String getDeptId() {
        return  getAttributeFromContext("HORIZON_SESSION_DEPT_ID");
    }

    public String getDeptName() {
        return  getAttributeFromContext("HORIZON_SESSION_DEPT_NAME");
    }

    public String getTenantCode() {
        return  getAttributeFromContext("HORIZON_SESSION_TENANT_CODE");
    }

    public String getTenantName() {
        return  getAttributeFromContext("HORIZON_SESSION_TENANT_NAME");
    }

    public String getTenantIdentifier() {
        return  getAttributeFromContext("HORIZON_SESSION_TENANT_IDENTIFIER");
    }

    public String getContextPath() {
        return getRequest().getContextPath();
    }

    @Override
    public String getProjectPath(){
        return super.getProjectPath();
    }

    /**
     * 优先从已注册的上下文属性中读取，否则从session中读取
     *
     * @param key
     * @return
     */
    protected final String getAttributeFromContext(String key) {
        if (this.contextAttributes.containsKey(key)) {
            return (String) this.contextAttributes.get(key);
        }
        return super.getAttribute(key);

    }
    /**
     * 注册用户、部门等上下文信息
     *
     * @param attribute
     */
    public void regiestContextAttribute(Map<String, Object> attribute) {
        if (attribute != null) {
            this.contextAttributes.putAll(attribute);
        }
    }

}

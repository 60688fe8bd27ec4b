/*
 * An enum of per-call runtime properties. Each constant overrides value() to read one field from
 * the Context that ContextFactory.INSTANCE returns, so the result depends on the context current
 * at the time of the call and is not fixed when the class loads. All ten constants override
 * value(). PROJECT_PATH is the exception in how it reads: it reads the path from the static
 * Context.getProjectPath() instead of from a context instance.
 */
package com.evtetec.core;

import com.evtetec.core.context.Context;
import com.evtetec.core.context.ContextFactory;

/**
 * 核心属性
 * 系统核心组件
 * <b>Function: </b>获取系统运行组件，通过该枚举可以获取如下：
 * <ul>
 *   <li>{@link com.evtetec.core.HorizonCore#USER_ID} - 取得当前用户的ID</li>
 *   <li>{@link com.evtetec.core.HorizonCore#USER_NAME} - 取得当前用户的名称</li>
 *   <li>{@link com.evtetec.core.HorizonCore#LOGIN_NAME} - 取得当前用户的登录名称</li>
 *   <li>{@link com.evtetec.core.HorizonCore#DEPT_ID} - 取得当前用户的部门ID</li>
 *   <li>{@link com.evtetec.core.HorizonCore#DEPT_NAME} - 取得当前用户的部门名称</li>
 *   <li>{@link com.evtetec.core.HorizonCore#TENANT_CODE} - 获取当前操作者的租户id</li>
 *   <li>{@link com.evtetec.core.HorizonCore#TENANT_NAME} - 获取当前操作者的租户名称</li>
 *   <li>{@link com.evtetec.core.HorizonCore#TENANT_IDENTIFIER} - 获取当前操作者的租户的数据源</li>
 *   <li>{@link com.evtetec.core.HorizonCore#PROJECT_PATH} - 取得当前工程的物理路径</li>
 *   <li>{@link com.evtetec.core.HorizonCore#CONTEXT_PATH} - 取得当前系统的功能路径</li>
 * </ul>
 */
public enum HorizonCore {


    //用户
    /**
     * 获取当前登录用户ID
     */
    USER_ID{
        @Override
        public String value() {
            // Each call reads the context again; the enum stores no values.
            return ContextFactory.INSTANCE.getContext().getUserId();
        }
    },
    /**
     * 获取当前操作者名称
     */
    USER_NAME {
        @Override
        public String value() {
            return ContextFactory.INSTANCE.getContext().getUserName();
        }
    },
    /**
     * 获取当前操作者登录名
     */
    LOGIN_NAME {
        @Override
        public String value() {
            return ContextFactory.INSTANCE.getContext().getUserLoginName();
        }
    },
    /**
     * 获取当前操作者的部门编号
     */
    DEPT_ID {
        @Override
        public String value() {
            return ContextFactory.INSTANCE.getContext().getDeptId();
        }
    },
    /**
     * 获取当前操作者的部门名称
     */
    DEPT_NAME {
        @Override
        public String value() {
            return ContextFactory.INSTANCE.getContext().getDeptName();
        }
    },
    /**
     * 获取当前操作者的租户id
     */
    TENANT_CODE {
        @Override
        public String value() {
            // MemcachedFactory uses this as the default tenant when a caller passes an empty
            // tenant code.
            return ContextFactory.INSTANCE.getContext().getTenantCode();
        }
    },
    /**
     * 获取当前操作者的租户名称
     */
    TENANT_NAME {
        @Override
        public String value() {
            return ContextFactory.INSTANCE.getContext().getTenantName();
        }
    },
    /**
     * 获取当前操作者的租户的数据源
     */
    TENANT_IDENTIFIER{
        @Override
        public String value() {
            return ContextFactory.INSTANCE.getContext().getTenantIdentifier();
        }
    },
    /**
     * 获取工程上下文路径
     */
    CONTEXT_PATH{
        @Override
        public String value() {
            return ContextFactory.INSTANCE.getContext().getContextPath();
        }
    },
    /**
     * 获取工程路径
     */
    PROJECT_PATH{
        @Override
        public String value() {
            ContextFactory.INSTANCE.getContext();
            return Context.getProjectPath();
        }
    };

    /**
     * Default for any constant without its own override; it returns an empty string, not null.
     */
    public String value() {
        return "";
    }
}

package com.evtetec.core;

import com.evtetec.core.context.Context;
import com.evtetec.core.context.ContextFactory;

/**
 * 核心属性
 *
 */
public enum HorizonCore {


    //用户
    USER_ID{
        @Override
        public String value() {
            return ContextFactory.INSTANCE.getContext().getUserId();
        }
    },
    USER_NAME {
        @Override
        public String value() {
            return ContextFactory.INSTANCE.getContext().getUserName();
        }
    },
    LOGIN_NAME {
        @Override
        public String value() {
            return ContextFactory.INSTANCE.getContext().getUserLoginName();
        }
    },
    DEPT_ID {
        @Override
        public String value() {
            return ContextFactory.INSTANCE.getContext().getDeptId();
        }
    },
    DEPT_NAME {
        @Override
        public String value() {
            return ContextFactory.INSTANCE.getContext().getDeptName();
        }
    },
    TENANT_CODE {
        @Override
        public String value() {
            return ContextFactory.INSTANCE.getContext().getTenantCode();
        }
    },
    TENANT_NAME {
        @Override
        public String value() {
            return ContextFactory.INSTANCE.getContext().getTenantName();
        }
    },
    TENANT_IDENTIFIER{
        @Override
        public String value() {
            return ContextFactory.INSTANCE.getContext().getTenantIdentifier();
        }
    },
    CONTEXT_PATH{
        @Override
        public String value() {
            return ContextFactory.INSTANCE.getContext().getContextPath();
        }
    },
    PROJECT_PATH{
        @Override
        public String value() {
            ContextFactory.INSTANCE.getContext();
            return Context.getProjectPath();
        }
    };

    public String value() {
        return "";
    }
}

package com.evtetec.core.context;

import com.evtetec.utils.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 全局环境变量，用于存放一些非静态变量访问,及session共享存放及读取。
 */
public class AbstractContext implements ContextAttributes {


    private HttpServletRequest request;

    private volatile HttpSession session;

    private volatile boolean requestActive = true;

    private static String projectPath;

    public AbstractContext() {
    }

    protected AbstractContext(HttpServletRequest request) {
        this.request = request;
    }

    public void setProjectPath(String _projectPath){
        projectPath = _projectPath;
    }

    protected String getProjectPath(){
        return projectPath;
    }

    protected final HttpServletRequest getRequest() {
        return this.request;
    }

    protected final HttpSession getSession(boolean allowCreate) {
        if (isRequestActive()) {
            return this.request.getSession(allowCreate);
        }
        if (this.session == null && allowCreate) {
            throw new IllegalStateException("session已失效，request请求已结束 不能创建新的session!");
        }
        return this.session;
    }


    protected final void requestCompleted() {
        this.requestActive = false;
    }


    protected final boolean isRequestActive() {
        return this.requestActive;
    }


    @Override
    public void setAttributes() {

    }

    /**
     * 从session中读取属性
     *
     * @param key
     * @return
     */
    protected final String getAttribute(String key) {
        HttpSession session = getSession(true);
        String value=(String)SessionUtil.getAttribute(session, key);
        return value;
    }


}

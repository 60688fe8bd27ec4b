/*
 * Holds per-call state shared by the cache advice and its annotation handlers: the join point,
 * named arguments, method, return type and the outcome. The runed flag records that an outcome
 * exists, set either by running the method through proceed or by cacheProcess with a cached value.
 * Whichever comes first wins, and later calls leave the result unchanged. A thrown exception is
 * stored rather than propagated.
 */
package com.evtetec.cache.api.service.aop.entity;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * 缓存全局上下文
 */
public class AopCacheContext {
    private ProceedingJoinPoint thisJoinPoint;
    private MethodArgSource[] args;
    private Method method;
    private Object result;
    private boolean runed = false;
    private Throwable throwable;
    private Class<?> returnType;


    public AopCacheContext(ProceedingJoinPoint thisJoinPoint, MethodArgSource[] args, Method method, Class<?> returnType) {
        this.thisJoinPoint = thisJoinPoint;
        this.args = args;
        this.method = method;
        this.returnType = returnType;
    }

    /**
     * 执行方法 并填充结果  如果存在异常 则保存入异常
     * <p>
     * Executes the method and stores the result; if an exception occurs, it is saved
     */
    public Object proceed() {
        // Ensures the target runs at most once per context.
        if (!isRuned()) {
            try {
                result = thisJoinPoint.proceed();
            } catch (Throwable e) {
                throwable = e;
            }
            // Set even when the call threw, so a failed call counts as run; isSuccess tells the
            // two apart.
            runed = true;
        }

        return result;
    }

    /**
     * 保存 缓存进程 Cache of saving
     */
    public void cacheProcess(Object result) {
        // A cached value is ignored if the method already ran or another value was stored first.
        if (!isRuned()) {
            runed = true;
            this.result = result;
        }
    }

    public boolean isThrowedException() {
        return throwable != null;
    }

    public boolean isSuccess() {
        // True only when an outcome exists and no exception was captured; a value stored through
        // cacheProcess always counts as success.
        return isRuned() && !isThrowedException();
    }

    public ProceedingJoinPoint getThisJoinPoint() {
        return thisJoinPoint;
    }

    public MethodArgSource[] getArgs() {
        return args;
    }

    public Method getMethod() {
        return method;
    }

    public Object getResult() {
        return result;
    }

    public boolean isRuned() {
        return runed;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public Class<?> getReturnType() {
        return returnType;
    }
}

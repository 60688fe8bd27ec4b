/*
 * Implements read-through caching for the HCacheable annotation around an intercepted call. The
 * key and, when given, a SpEL nativeTimeout are resolved from the call's arguments before the
 * condition is checked. On a cache miss the method runs and a successful result is stored with the
 * timeout; on a hit the cached value is handed to cacheProcess in place of running the method.
 */
package com.evtetec.cache.api.service.aop.impl;

import com.evtetec.cache.api.HCacheClient;
import com.evtetec.cache.api.annotation.HCacheable;
import com.evtetec.cache.api.service.aop.AbstractCacheAnnoDoer;
import com.evtetec.cache.api.service.aop.entity.AopCacheContext;
import com.evtetec.utils.StringUtil;

/**
 * HCacheable执行器
 */
public class CacheableAnnoDoer extends AbstractCacheAnnoDoer {

    /**
     * The annotation instance supplying value, key, condition, timeout and nativeTimeout.
     */
    private HCacheable hzCacheable;
    public CacheableAnnoDoer(HCacheable hzCacheable) {
        this.hzCacheable = hzCacheable;
	}

	@Override
    public void doWithAnno(AopCacheContext aopCacheContext) {
        String value = hzCacheable.value();
        String key = hzCacheable.key();
        String condition = hzCacheable.condition();
        long timeout = hzCacheable.timeout();
        String nativeTimeout = hzCacheable.nativeTimeout();

        //解析参数
        key = nativeStringFromSpel(key, aopCacheContext);
        // A non-empty nativeTimeout overrides the fixed timeout; for example '#ttl' with an
        // argument ttl=60 gives a timeout of 60.
        if (StringUtil.hasValue(nativeTimeout)) {
            Long parseExpression = super.nativeFromSpel(nativeTimeout, aopCacheContext, long.class);
            timeout = parseExpression;
        }

        if (!isNeedCache(condition, aopCacheContext)) {
            return;
        }

        if (!HCacheClient.keyExists(value, key)) {
            // Only successful invocations are stored, so a failed call leaves the key absent and
            // the next call runs the method again.
            aopCacheContext.proceed();
            //缓存结果
            if (aopCacheContext.isSuccess()) {
                HCacheClient.put(value, key, aopCacheContext.getResult(), Long.valueOf(timeout));
            }
        } else {
            /**如果缓存中有数据，拿过来 直接返回*/
        	Object object = HCacheClient.get(value, key);
            //用缓存中的结果代替方法执行结果
            aopCacheContext.cacheProcess(object);
        }
    }

    /**
     * 判断是否缓存
     *
     * @param condition
     * @param aopCacheContext
     * @return
     */
    private boolean isNeedCache(String condition, AopCacheContext aopCacheContext) {
        //不带条件
        if (!StringUtil.hasValue(condition)) {
            return true;
        }
        // Delegates to the inherited SpEL evaluation and unboxes the Boolean it returns.
        return super.nativeFromSpel(condition, aopCacheContext, boolean.class).booleanValue();
    }

    private String nativeStringFromSpel(String key, AopCacheContext aopCacheContext) {
        return super.nativeFromSpel(key, aopCacheContext, String.class);
    }

}

/*
 * Runs the eviction side of the HCacheEvict annotation around an intercepted call held in an
 * AopCacheContext. doWithAnno decides whether eviction happens before or after proceed().
 * evictsCache evaluates the annotation's condition, resolves the key through the inherited SpEL
 * helper, and then either clears the whole named cache or removes one key through HCacheClient.
 * The condition sees each method argument as a SpEL variable, plus #result once the context
 * reports the method has run.
 */
package com.evtetec.cache.api.service.aop.impl;

import com.evtetec.cache.api.HCacheClient;
import com.evtetec.cache.api.annotation.HCacheEvict;
import com.evtetec.cache.api.service.aop.AbstractCacheAnnoDoer;
import com.evtetec.cache.api.service.aop.entity.AopCacheContext;
import com.evtetec.cache.api.service.aop.entity.MethodArgSource;
import com.evtetec.utils.StringUtil;

import org.springframework.expression.EvaluationContext;
import org.springframework.expression.spel.support.StandardEvaluationContext;

/**
 * HCacheEvict 执行器
 */
public class CacheEvictAnnoDoer extends AbstractCacheAnnoDoer {


    /**
     * The annotation instance whose value, key, condition, allEntries and beforeInvocation
     * attributes drive every call of this doer.
     */
    private HCacheEvict hzCacheEvict;

    public CacheEvictAnnoDoer(HCacheEvict hzCacheEvict) {
        this.hzCacheEvict = hzCacheEvict;
    }

    @Override
    public void doWithAnno(AopCacheContext aopCacheContext) {
        boolean beforeInvocation = hzCacheEvict.beforeInvocation();
        // With beforeInvocation set, the condition is evaluated before proceed(), so #result is
        // bound only if the context already reports isRuned().
        if (beforeInvocation) {
            evictsCache(aopCacheContext);
            aopCacheContext.proceed();
        } else {
            //执行方法体
            aopCacheContext.proceed();
            //清缓存
            evictsCache(aopCacheContext);
        }
    }

    private void evictsCache(AopCacheContext aopCacheContext) {
        String condition = hzCacheEvict.condition();
        if (isNeedCacheEvicts(condition, aopCacheContext)) {
            String value = hzCacheEvict.value();
            String key = hzCacheEvict.key();
            boolean allEntity = hzCacheEvict.allEntries();

            //get values
            key = nativeFromSpel(key, aopCacheContext, String.class);

            // allEntries wins over the key: the resolved key is computed but ignored, and every
            // entry under value is cleared.
            if (allEntity) {
                HCacheClient.clear(value);
            } else {
                HCacheClient.remove(value, key);
            }
        }
    }

    /**
     * 判断是够需要清缓存
     *
     * @param condition
     * @param aopCacheContext
     * @return
     */
    private boolean isNeedCacheEvicts(String condition, AopCacheContext aopCacheContext) {
        //不带条件
        if (!StringUtil.hasValue(condition)) {
            return true;
        }

        // A fresh context per evaluation; variables take the parameter names from MethodArgSource,
        // so a condition such as #id > 0 reads the argument named id.
        StandardEvaluationContext context = new StandardEvaluationContext();
        MethodArgSource[] args = aopCacheContext.getArgs();//获取参数

        // getArgs() is null for a method with no arguments, so no variables are bound then.
        if (args != null) {
            for (MethodArgSource methodArgSource : args) {
                ((EvaluationContext) context).setVariable(methodArgSource.getArgName(), methodArgSource.getArgValue());
            }
        }
        if (aopCacheContext.isRuned()) {
            ((EvaluationContext) context).setVariable("result", aopCacheContext.getResult());//返回值
        }
        // parser is inherited from AbstractCacheAnnoDoer; the expression's value must convert to
        // boolean.
        return parser.parseExpression(condition).getValue((EvaluationContext) context, boolean.class);
    }
}

package com.evtetec.cache.api.service.aop;

import com.evtetec.cache.api.service.aop.entity.AopCacheContext;
import com.evtetec.cache.api.service.aop.entity.MethodArgSource;

import org.springframework.expression.EvaluationContext;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

/**
 * Base for annotation handlers. nativeFromSpel binds each method argument as a SpEL variable, so
 * expressions refer to it as #argName. A new evaluation context per call keeps one invocation's
 * arguments out of another's.
 */
public abstract class AbstractCacheAnnoDoer {

    /**
     * Shared by all calls; the expression is parsed again on every evaluation.
     */
    protected ExpressionParser parser = new SpelExpressionParser();

    /**
     * 注解的实现方法<BR> Method instructions
     * @param context
     */
    public abstract void doWithAnno(AopCacheContext context);

    /**
     * 使用 spel 解析 <BR> Parsing using SPEL
     * @param spelKey
     * @param aopCacheContext
     * @return
     */
    protected <T> T nativeFromSpel(String spelKey, AopCacheContext aopCacheContext, Class<T> clazz) {
        //spel 解析器
        StandardEvaluationContext ctx = new StandardEvaluationContext();
        //方法参数 Method Parameters
        MethodArgSource[] args = aopCacheContext.getArgs();
        //放入
        if (args != null)
            for (MethodArgSource methodArgSource : args) {
                //参数名 Parameter name
                ctx.setVariable(methodArgSource.getArgName(), methodArgSource.getArgValue());
            }
        //返回对象 Return object
        return parser.parseExpression(spelKey).getValue((EvaluationContext) ctx, clazz);
    }
}

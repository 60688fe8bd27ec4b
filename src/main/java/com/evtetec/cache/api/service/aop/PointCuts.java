/*
 * Intercepts any method carrying HCacheable, HCacheEvict or HCacheEvicts and builds one
 * AopCacheContext for the call. It runs one handler per annotation against that shared context.
 * Handlers may store a cached result or run the method through the context. Afterwards the method
 * is invoked if no handler ran it, any captured exception is rethrown, and the stored result is
 * returned.
 */
package com.evtetec.cache.api.service.aop;

import com.evtetec.cache.api.annotation.HCacheEvict;
import com.evtetec.cache.api.annotation.HCacheEvicts;
import com.evtetec.cache.api.annotation.HCacheable;
import com.evtetec.cache.api.service.aop.entity.AopCacheContext;
import com.evtetec.cache.api.service.aop.entity.MethodArgSource;
import com.evtetec.cache.api.service.aop.impl.CacheEvictAnnoDoer;
import com.evtetec.cache.api.service.aop.impl.CacheableAnnoDoer;
import com.evtetec.cache.api.service.aop.util.MethodUtil;
import com.google.common.collect.Lists;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * 缓存切面工具
 */
@Aspect
@Configuration
@EnableAspectJAutoProxy
public class PointCuts {

    /**
     * 方法标注于 HCacheable 注解
     */
    @Pointcut("@annotation(com.evtetec.cache.api.annotation.HCacheable)")
    private void executionOfCacheAble() {
    }

    /**
     * 方法标注于 HCacheEvict 注解
     */
    @Pointcut("@annotation(com.evtetec.cache.api.annotation.HCacheEvict)")
    private void executionOfCacheEvict() {
    }

    /**
     * 方法标注于 HCacheEvicts 注解
     */
    @Pointcut("@annotation(com.evtetec.cache.api.annotation.HCacheEvicts)")
    private void executionOfCacheEvicts() {
    }


    /**
     * One advice covers all three pointcuts, so a method with several of these annotations is
     * intercepted only once.
     */
    @Around("executionOfCacheAble()||executionOfCacheEvict()||executionOfCacheEvicts()")
    public Object cacheAnnotationExecuter(ProceedingJoinPoint thisJoinPoint) throws Throwable {
        //获取 method 对象 Get method object
        Method method = MethodUtil.getMethod(thisJoinPoint);

        //获取参数 数组 参数名 to parameter array ( parameter names)
        MethodArgSource[] args = MethodUtil.getJoinPointSource(thisJoinPoint, method);

        //初始化缓存上下文 Initialize cache context
        AopCacheContext context = new AopCacheContext(thisJoinPoint, args, method, method.getReturnType());

        //获取 方法上全部注解 Get all annotations on the method
        Annotation[] annos = method.getAnnotations();

        //获取 对应注解动作实现 Get corresponding annotation action implementation
        List<AbstractCacheAnnoDoer> cacheable = getAnnoDoer(annos);

        //执行代理 Execution agent
        for (AbstractCacheAnnoDoer iCacheAnnoDoer : cacheable) {

            // Handlers run in list order, cacheable before evict, and each sees the outcome left
            // in the context by the ones before it.
            iCacheAnnoDoer.doWithAnno(context);
        }
        // Runs the target only if no handler produced a result; proceed itself also checks this,
        // so the method never runs twice.
        if (!context.isRuned()) {
            context.proceed();
        }
        // An exception from the target is stored in the context, not thrown, so every handler
        // still runs after a failed call; it is rethrown only here.
        if (context.isThrowedException()) {
            throw context.getThrowable();
        }

        // This is either the value a handler stored through cacheProcess or the method's own
        // return value, which is null for void methods.
        return context.getResult();
    }

    /**
     * 获取 注解方法 Get Annotation Methods
     * @param annos
     * @return
     */
    private List<AbstractCacheAnnoDoer> getAnnoDoer(Annotation[] annos) {
        // Two lists keep all cacheable handlers ahead of all evict handlers whatever the
        // declaration order; for example, @HCacheEvict declared before @HCacheable still yields
        // [Cacheable, Evict].
        List<AbstractCacheAnnoDoer> cacheables = Lists.newArrayList();
        List<AbstractCacheAnnoDoer> cacheEvict=Lists.newArrayList();
        //方法上是否包含一个以上的注解 Contains one or more annotations on method
        for (Annotation annotation : annos) {
            //获取类型 Get type
            Class<?> clazz = annotation.annotationType();
            // Exact type comparison, so only these three annotation types are turned into
            // handlers.
            if (clazz.equals(HCacheable.class)) {
                cacheables.add(new CacheableAnnoDoer((HCacheable) annotation));
            }
            if (clazz.equals(HCacheEvict.class)) {
            	cacheEvict.add(new CacheEvictAnnoDoer((HCacheEvict) annotation));
            }
            // The container annotation is expanded into one evict handler per nested HCacheEvict,
            // in array order.
            if (clazz.equals(HCacheEvicts.class)) {
                HCacheEvicts cacheEvicts = (HCacheEvicts) annotation;
                HCacheEvict[] evicts = cacheEvicts.evicts();
                for (HCacheEvict hzCacheEvict : evicts) {
                	cacheEvict.add(new CacheEvictAnnoDoer(hzCacheEvict));
                }
            }
        }
        cacheables.addAll(cacheEvict);
        return cacheables;
    }
}

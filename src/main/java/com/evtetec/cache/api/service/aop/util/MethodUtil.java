/*
 * Collects the intercepted method and its argument names, types and values from an AspectJ join
 * point, so cache expressions can refer to arguments by name. getMethod looks the signature's
 * method up again on the target's runtime class. getJoinPointSource pairs each argument with the
 * parameter name read from the class file.
 */
package com.evtetec.cache.api.service.aop.util;

import com.evtetec.cache.api.service.aop.entity.MethodArgSource;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.core.LocalVariableTableParameterNameDiscoverer;

/**
 * 获取方法中的参数及参数值
 */
public class MethodUtil {

    /**
     * Shared discoverer that reads names from the local variable table in compiled classes, so
     * names are available only for classes compiled with debug information.
     */
    private static LocalVariableTableParameterNameDiscoverer methodUtil = new LocalVariableTableParameterNameDiscoverer();

    public static Method getMethod(ProceedingJoinPoint thisJoinPoint) {
        MethodSignature signature = (MethodSignature) thisJoinPoint.getSignature();
        Method method = signature.getMethod();
        try {
            // The lookup is made on the target's concrete class, not on the declaring type in the
            // signature, and Class.getMethod finds public methods only.
            return thisJoinPoint.getTarget().getClass().getMethod(method.getName(), method.getParameterTypes());
        } catch (NoSuchMethodException e) {
            ///NO-OP
        } catch (SecurityException e) {
            // NO-OP
        }
        // Reached when the lookup throws; callers receive null instead of an exception.
        return null;
    }


    /**
     * 获取方法中的参数及参数值
     *
     * @param thisJoinPoint
     * @return
     */
    public static MethodArgSource[] getJoinPointSource(ProceedingJoinPoint thisJoinPoint, Method method) {
        Object[] values = thisJoinPoint.getArgs();
        // A method with no arguments yields null rather than an empty array, which is why callers
        // check getArgs() for null.
        if (values != null && values.length > 0) {
            if (method == null){
                method =  MethodUtil.getMethod(thisJoinPoint);
            }

            String[] paraNames = methodUtil.getParameterNames(method);
            Class<?>[] clazz = method.getParameterTypes();
            MethodArgSource[] sources = new MethodArgSource[values.length];
            for (int i = 0; i < values.length; i++) {
                // Index i lines up values, declared types and parameter names, so position 0 pairs
                // the first argument with the first parameter.
                sources[i] = new MethodArgSource(clazz[i], paraNames[i], values[i]);
            }
            return sources;
        } else {
            return null;
        }
    }

}

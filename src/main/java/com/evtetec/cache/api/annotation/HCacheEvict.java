package com.evtetec.cache.api.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to mark a cache evict point on the method
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface HCacheEvict {

	/**
	 * Get the cache name
	 * 
	 * @return
	 */
	String value() default "";

	/**
	 * Define cache key as method arg name by default
	 * 
	 * @return
	 */
	String key();

	/**
	 * Condition to use cache
	 * 
	 * @return
	 */
	String condition() default "";

	/**
	 * for quick evict all cache instances beneath
	 * 
	 * @return
	 */
	boolean allEntries() default false;

	/**
	 * invoke cache evict before method invocation
	 * 
	 * @return
	 */
	boolean beforeInvocation() default false;
}

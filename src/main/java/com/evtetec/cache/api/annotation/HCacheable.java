package com.evtetec.cache.api.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to mark a cach point on the method
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface HCacheable {

	/**
	 * Get the cache name
	 * 
	 * @return
	 */
	public String value() default "";

	/**
	 * Define cache key
	 * 
	 * @return
	 */
	public String key();

	/**
	 * 
	 * @return Cache timeout in seconds
	 */
	public long timeout() default 0l;

	/**
	 * use timeout as default
	 * 
	 * @return Native cache timeout expression
	 */
	public String nativeTimeout() default "";

	/**
	 * Condition to use cache
	 * 
	 * @return
	 */
	public String condition() default "";

}

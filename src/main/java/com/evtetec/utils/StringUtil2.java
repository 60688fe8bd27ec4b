/*
 * String helpers that split a delimited string into trimmed parts and add or strip a leading
 * prefix, on one string or on every element of a collection, optionally joining the results. The
 * collection methods map each element through the single-string addPreFix or trimPreFix using
 * Guava's Collections2.transform. They then either copy that view into an ArrayList or join it
 * with Joiner.
 */
package com.evtetec.utils;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 对原有的字符串工具类的拓展
 */
public class StringUtil2 {
	
	private StringUtil2() { }
	
	/**
	 * 将字符串按照指定的分隔符(charSequence)进行分割，并且分割完成后对每个splitter后的元素trim(去除空格)
	 * @param source
	 * @param charSequence
	 * @return
	 */
	public static List<String> splitToList(String source, String charSequence){
		// Only the whitespace around each part is trimmed; empty parts are kept, so "a, ,b" split
		// on "," gives [a, , b].
		return StringUtil.hasValue(source) ? Splitter.on(charSequence).trimResults().splitToList(source) : Collections.<String>emptyList();
	}
	
	/**
	 * 将字符串按照指定的分隔符(charSequence)进行分割，并且分割完成后对每个元素items进行添加前缀
	 * @param source
	 * @param charSequence
	 * @param preFix
	 * @return
	 */
	public static List<String> splitAddPreFix(String source, String charSequence, final String preFix){
		List<String> sources = StringUtil.hasValue(source) ? Splitter.on(charSequence).trimResults().splitToList(source) : Collections.<String>emptyList();
		Collection<String> transform = Collections2.transform(sources, new Function<String, String>() {
			@Override
			public String apply(String source) {
				return addPreFix(source, preFix);
			}
		});
		// transform returns a lazy view that reapplies the function on every read; copying it into
		// a new ArrayList applies each prefix once and gives the caller a separate, modifiable
		// list.
		return new ArrayList<String>(transform);
	}
	
	/**
	 * 将字符串按照指定的分隔符(charSequence)进行分割，并且分割完成后对每个元素items进行删除前缀
	 * @param source
	 * @param charSequence
	 * @param preFix
	 * @return
	 */
	public static List<String> splitTrimPreFix(String source, String charSequence, final String preFix){
		List<String> sources = StringUtil.hasValue(source) ? Splitter.on(charSequence).trimResults().splitToList(source) : Collections.<String>emptyList();
		Collection<String> transform = Collections2.transform(sources, new Function<String, String>() {
			@Override
			public String apply(String source) {
				return trimPreFix(source, preFix);
			}
		});
		return new ArrayList<String>(transform);
	}
	
	/**
	 * 如果字符串不是以 preFix 为开始的，则在最前面追加 preFix
	 * @param source eg: /phosphorus/customer/index.shtml
	 * @param preFix eg: /
	 * @return
	 */
	public static String addPreFix(String source, String preFix) {
		// Example: "customer/index.shtml" with "/" gives "/customer/index.shtml", while
		// "/customer" comes back unchanged; a source failing StringUtil.hasValue is returned as
		// is.
		return StringUtil.hasValue(source) && !source.startsWith(preFix) ? preFix + source : source;
	}
	
	/**
	 * 对每个元素items进行添加前缀
	 * @param sources
	 * @param preFix
	 * @return
	 */
	public static List<String> addPreFix(Collection<String> sources, final String preFix) {
		// Null or empty input returns Collections.emptyList(), which cannot be modified, unlike
		// the ArrayList returned otherwise.
		if (sources == null || sources.isEmpty()) {
			return Collections.<String>emptyList();
		}
		
		Collection<String> transform = Collections2.transform(sources, new Function<String, String>() {
			@Override
			public String apply(String objectId) {
				return addPreFix(objectId, preFix);
			}
		});
		
		return new ArrayList<String>(transform);
	}
	
	/**
	 * 对每个元素items进行添加前缀
	 * @param sources
	 * @param preFix
	 */
	public static String addPreFixAndJoin(Collection<String> sources, String charSequence, final String preFix) {
		Collection<String> transform = Collections2.transform(sources, new Function<String, String>() {
			@Override
			public String apply(String source) {
				return addPreFix(source, preFix);
			}
		});
		// skipNulls drops elements whose result is null instead of writing them; e.g. [a, b] with
		// "," and "/" gives "/a,/b".
		return Joiner.on(charSequence).skipNulls().join(transform);
	}
	
	/**
	 * 如果字符串是以 preFix 为开始的，则删除最前面的 preFix
	 * @param source eg: /phosphorus/customer/index.shtml
	 * @param preFix eg: /
	 * @return
	 */
	public static String trimPreFix(String source, String preFix) {
		// Removes one occurrence only: "//x" with "/" becomes "/x"; a source without the prefix
		// comes back unchanged.
		return StringUtil.hasValue(source) && source.startsWith(preFix) ? source.substring(preFix.length()) : source;
	}
	
	/**
	 * 对每个元素items进行删除前缀
	 * @param sources
	 * @param preFix
	 * @return
	 */
	public static List<String> trimPreFix(Collection<String> sources, final String preFix) {
		Collection<String> transform = Collections2.transform(sources, new Function<String, String>() {
			@Override
			public String apply(String source) {
				return trimPreFix(source, preFix);
			}
		});
		return new ArrayList<String>(transform);
	}
	
	/**
	 * 对每个元素items进行删除前缀
	 * @param sources
	 * @param preFix
	 */
	public static String trimPreFixAndJoin(Collection<String> sources, String charSequence, final String preFix) {
		Collection<String> transform = Collections2.transform(sources, new Function<String, String>() {
			@Override
			public String apply(String source) {
				return trimPreFix(source, preFix);
			}
		});
		// Example: [/a, b] with "," and "/" joins to "a,b".
		return Joiner.on(charSequence).skipNulls().join(transform);
	}
	
}

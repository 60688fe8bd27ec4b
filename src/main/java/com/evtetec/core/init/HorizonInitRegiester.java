/*
 * Keeps a static registry of HorizonInitAble beans and runs them in phases by their sort value.
 * start runs sort values 0 to 9 and then, when a default database identifier is configured, sort
 * values of 10 and above. startAfterInit runs negative sort values under the same condition, and
 * destroy tears everything down in descending sort order.
 */
package com.evtetec.core.init;

import com.google.common.collect.Lists;
import com.evtetec.db.DBConfigInfoHelper;
import com.evtetec.utils.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HorizonInitRegiester {

	private static final Logger logger = LoggerFactory.getLogger(HorizonInitRegiester.class);
	
	private static List<HorizonInitAble> list = Lists.newArrayList();
	
	public static void regiest(HorizonInitAble horizonInitAble){
		list.add(horizonInitAble);
	}
	
	public static void sort() {
		Collections.sort(list, new Comparator<HorizonInitAble>() {
			@Override
			public int compare(HorizonInitAble o1, HorizonInitAble o2) {
				if(o1.getSort() == o2.getSort()){
					return 0;
				}
				return o1.getSort() > o2.getSort() ? 1 : -1;
			}
		});
	}
	
	public static void start(){
		sort();
		for (HorizonInitAble iHorizonInitAble : list) {
			int sort = iHorizonInitAble.getSort();
			if(sort >= 0 && sort < 10){
				iHorizonInitAble.start();
			}
		};
		startAfterDataSource();
	}
	
	public static void startAfterInit(){
		String defaultIdentifier = DBConfigInfoHelper.getDefaultDatabaseIdentifier();
		// Without a default database identifier this phase is skipped without logging, unlike
		// startAfterDataSource, which logs a warning.
		if(StringUtil.hasValue(defaultIdentifier)){
			sort();
			for (HorizonInitAble iHorizonInitAble : list) {
				int sort = iHorizonInitAble.getSort();
				if(sort <= -1){
					iHorizonInitAble.start();
				}
			};
		}
	}
	
	public static void startAfterDataSource(){
		String defaultIdentifier = DBConfigInfoHelper.getDefaultDatabaseIdentifier();
		if(StringUtil.hasValue(defaultIdentifier)){
			sort();
			for (HorizonInitAble iHorizonInitAble : list) {
				int sort = iHorizonInitAble.getSort();
				if(sort >= 10){
					iHorizonInitAble.start();
				}
			};
		}else{
			logger.warn("系统数据源未进行初始化");
		}
	}
	
	
	public static void destroy(){
		sort();
		// Walks the ascending list backwards, so the highest sort value is destroyed first.
		for (int i = list.size() - 1; i >= 0; i--) {
			list.get(i).destory();
		}
	}
}

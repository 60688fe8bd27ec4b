package com.evtetec.core.init;

/**
 * 系统启动时需要初始化的组件，由HorizonInitRegiester按sort顺序启动
 */
public interface HorizonInitAble {

	/**
	 * 启动
	 */
	void start();

	/**
	 * 销毁
	 */
	void destory();

	/**
	 * 启动顺序：0~9 监听器启动时，>=10 数据源初始化之后，<=-1 系统初始化完成之后
	 */
	int getSort();
}

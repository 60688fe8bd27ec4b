/*
 * Runs a subclass handler with the event's data source and a new context built from its
 * attributes. The caller's previous data source and context are saved first and restored in
 * finally, even if the handler throws.
 */
package com.evtetec.core.common.event;

import com.evtetec.core.context.Context;
import com.evtetec.core.context.ContextFactory;
import com.evtetec.core.context.holder.ContextHolder;
import com.evtetec.datasource.util.DataSourceContextHolder;

import org.springframework.context.ApplicationListener;

/**
 * <b>Function: </b>事件通用处理
 */
public abstract class SuperEventListener<T extends SuperEvent> implements
						ApplicationListener<T> {
	/**
	 * 声明接受事件对象类型
	 */
	public abstract Class<T> getEventClass();

	/**
	 * 外部方法接口，处理容器事件。
	 */
	public abstract void executeApplicationEvent(T event);

	@Override
	public void onApplicationEvent(T event) {
		// 切换到事件携带的数据源，处理完毕后恢复
		String identifer = DataSourceContextHolder.getDataSourceName();
		DataSourceContextHolder.setDataSourceType(event.getDbIdentifer());

		// Saved here so the finally block can put it back after the handler swaps in newContext.
		Context context = ContextFactory.INSTANCE.getContext();
		Context newContext = new Context();
		newContext.regiestContextAttribute(event.getContextAttributes());
		ContextHolder.setContext(newContext);

		try {
			executeApplicationEvent(event);
		} finally {
			// The context is restored before the data source, the reverse of the order they were
			// set.
			ContextHolder.setContext(context);

			DataSourceContextHolder.setDataSourceType(identifer);
		}
	}
}

/*
 * Turns each row into a new instance of the bean class registered for the current thread. Each
 * non-null column value is written to the writable property whose upper-case name equals the
 * column label without underscores, after conversion by commons-beanutils ConvertUtils.
 * setDataObjectClass must be called on the same thread before the rows are converted.
 */
package com.evtetec.db.resultset;

import com.evtetec.exception.HorizonException;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;

/**
 * 每一行转换为Bean对象：字段标签去掉下划线后与属性名不区分大小写匹配
 */
public class ResultSetProcessorImpl4Object extends ResultSetProcessor {

	/** 多个线程共用一个实例，Bean类型按线程保存 */
	private final ThreadLocal<Class> dataObjectClass = new ThreadLocal<>();

	public void setDataObjectClass(Class dataObjectClass) {
		this.dataObjectClass.set(dataObjectClass);
	}

	@Override
	protected Object toRow(ResultSetMetaData rsmd, Object[] values) throws SQLException {
		Class clazz = dataObjectClass.get();
		try {
			Map<String, PropertyDescriptor> properties = new HashMap<>();
			for (PropertyDescriptor pd : Introspector.getBeanInfo(clazz).getPropertyDescriptors()) {
				if (pd.getWriteMethod() != null) {
					properties.put(pd.getName().toUpperCase(), pd);
				}
			}
			Object bean = clazz.getDeclaredConstructor().newInstance();
			for (int i = 0; i < values.length; i++) {
				PropertyDescriptor pd = properties.get(rsmd.getColumnLabel(i + 1).replace("_", "").toUpperCase());
				// Null values are skipped, so primitive properties keep their default values and
				// no conversion of null is attempted.
				if (pd != null && values[i] != null) {
					pd.getWriteMethod().invoke(bean, ConvertUtils.convert(values[i], pd.getPropertyType()));
				}
			}
			return bean;
		} catch (SQLException e) {
			// A SQLException from reading labels is rethrown unchanged.
			throw e;
		} catch (Exception e) {
			// Any other failure, such as a missing no-argument constructor or a conversion or
			// setter error, is wrapped in HorizonException naming the class.
			throw new HorizonException("结果集转换为" + clazz + "失败", e);
		}
	}
}

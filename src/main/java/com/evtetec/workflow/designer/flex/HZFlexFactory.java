/*
 * Plugs into BlazeDS as a FlexFactory. For each destination it creates an HZFlexFactoryInstance
 * whose source class comes from the destination's source property. lookup hands the work to that
 * instance to obtain the remote object.
 */
package com.evtetec.workflow.designer.flex;

import flex.messaging.FactoryInstance;
import flex.messaging.FlexFactory;
import flex.messaging.config.ConfigMap;

/**
 * BlazeDS 的对象工厂：远程调用的目标由 source 指定的类创建（单例，见 HZFlexFactoryInstance）
 */
public class HZFlexFactory implements FlexFactory {

	@Override
	public void initialize(String id, ConfigMap configMap) {
	}

	@Override
	public FactoryInstance createFactoryInstance(String id, ConfigMap properties) {
		HZFlexFactoryInstance instance = new HZFlexFactoryInstance(this, id, properties);
		// When the destination has no source property, its id is used as the source.
		instance.setSource(properties.getPropertyAsString(SOURCE, id));
		return instance;
	}

	@Override
	public Object lookup(FactoryInstance instanceInfo) {
		return instanceInfo.lookup();
	}
}

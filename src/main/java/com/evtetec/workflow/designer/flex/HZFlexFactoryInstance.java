/*
 * Turns a messaging destination's source, read as a fully qualified class name, into one shared
 * object. The object is created reflectively with its no-argument constructor on first lookup,
 * then cached in a static map keyed by that name.
 */
package com.evtetec.workflow.designer.flex;

import flex.messaging.FactoryInstance;
import flex.messaging.FlexFactory;
import flex.messaging.config.ConfigMap;

import java.util.LinkedHashMap;

class HZFlexFactoryInstance
  extends FactoryInstance
{
	private static LinkedHashMap objMap = new LinkedHashMap();
  
  HZFlexFactoryInstance(FlexFactory factory, String id, ConfigMap properties)
  {
    super(factory, id, properties);
  }
  
  public Object lookup()
  {
    String beanName = getSource();
    // 各目标共用的实例表，并发查找时只创建一个实例
    synchronized (objMap) {
      Object obj = objMap.get(beanName);
      if (obj == null){
        try{
          obj = Class.forName(beanName).newInstance();
          objMap.put(beanName, obj);
        }
        catch (Exception ex){
          // On failure nothing is cached and null is returned, so the next lookup for that name
          // tries to create the instance again.
          ex.printStackTrace();
        }
      }
      return obj;
    }
  }

}

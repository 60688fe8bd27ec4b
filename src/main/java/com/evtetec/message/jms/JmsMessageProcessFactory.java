/*
 * Turns a class name into a new IJmsMessageProcess instance by reflection, loading the class
 * through this class's loader and calling its no-argument constructor. Every failure path logs and
 * returns null, so callers must check the result for null.
 */
package com.evtetec.message.jms;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* 消息处理实例化调用工厂
* 
*/
public class JmsMessageProcessFactory {
    private static Logger logger = LoggerFactory.getLogger("JMSMessageProcessFactory");

    /**
     * 消息处理实例化调用工厂
     * @param className 消息处理类名
     * @return 消息处理类
     */
    public static IJmsMessageProcess getInstance(String className) {

        // A null or whitespace-only name such as "  " (trimmed length 0) counts as not configured
        // and returns null without any class lookup.
        if(className!=null&&className.trim().length()>0)
        {
            try
            {
                // 只实例化消息处理类，类名来自消息内容，加载时不初始化
                Class<?> processClass = Class.forName(className, false, JmsMessageProcessFactory.class.getClassLoader());
                // Checked before instantiation so that a class outside the interface is never
                // constructed.
                if (!IJmsMessageProcess.class.isAssignableFrom(processClass)) {
                    logger.error("配置jms消息处理类不是IJmsMessageProcess:" + className);
                    return null;
                }
                // newInstance runs the class's static initialiser and its no-argument constructor;
                // a missing or inaccessible constructor ends up in the catch blocks below.
                return (IJmsMessageProcess) processClass.newInstance();
            }
            catch (InstantiationException e) {
                logger.error("配置jms消息处理类实例化失败" + e);
            } catch (IllegalAccessException e) {
                logger.error("配置jms消息处理类不符合规则" + e);
            } catch (ClassNotFoundException e) {
                logger.error("配置jms消息处理类路径错误" + e);
            }

            return null;
        }
        else
        {
            logger.info("未配置jms消息处理类");
            return null;
        }

    }

}

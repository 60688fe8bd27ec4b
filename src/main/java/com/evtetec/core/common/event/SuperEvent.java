/*
 * Base for application events that carry a data-source identifier and context attributes. A
 * listener uses these to run the handler under the right database and a fresh context. The event
 * source is kept in its own field, which getSource returns and setEventSource can replace.
 */
package com.evtetec.core.common.event;

import java.util.Map;

import org.springframework.context.ApplicationEvent;

/**
 * 超类事件对象，所有自定义事件对象都由它派生而来。
 * <p>
 * <b>Function: </b>事件对象的基类（注意：抽象类不能创建对象）
 */
public abstract class SuperEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;
    private Object eventSource;
    /**
     * SuperEventListener switches to this data source while it handles the event.
     */
    private String dbIdentifer;
    /**
     * SuperEventListener registers these on a new Context for the handler.
     */
    private Map<String, Object> contextAttributes;

    public SuperEvent() {
        // The base class rejects a null source, so an empty string is passed, but eventSource
        // stays null and getSource returns null.
        super("");
    }

    public SuperEvent(Object source) {
        super(source);
        this.eventSource = source;
    }

    public Object getEventSource() {
        return eventSource;
    }

    /**
     * 设置事件源。
     */
    public void setEventSource(Object eventSource) {
        this.eventSource = eventSource;
    }

    @Override
    public Object getSource() {
        return eventSource;
    }

    /**
     * 获取数据库的标识符，监听者处理事件时切换到该数据源。
     */
    public String getDbIdentifer() {
        return dbIdentifer;
    }

    /**
     * 设置数据库的标识符.
     */
    public void setDbIdentifer(String dbIdentifer) {
        this.dbIdentifer = dbIdentifer;
    }

    /**
     * 获取上下文属性，监听者处理事件时用它们建立新的会话对象。
     */
    public Map<String, Object> getContextAttributes() {
        return contextAttributes;
    }

    /**
     * 设置上下文属性。
     */
    public void setContextAttributes(Map<String, Object> contextAttributes) {
        this.contextAttributes = contextAttributes;
    }
}

/*
 * The no-argument constructor passes an empty string, so getSource returns that string rather than
 * null.
 */
package com.evtetec.core.common.event;

public abstract class LocalEvent extends SuperEvent {
    public LocalEvent() {
        super("");
    }

    public LocalEvent(Object source) {
        super(source);
    }
}

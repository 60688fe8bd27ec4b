/*
 * Holds one ContextAttributes in a static ContextThreadLocal; setContext stores it or clears it,
 * and getContext reads it back.
 */
package com.evtetec.core.context.holder;

import com.evtetec.core.context.ContextAttributes;
import com.evtetec.core.context.ContextThreadLocal;

public class ContextHolder {

    private static final ContextThreadLocal<ContextAttributes> contextHolder = new ContextThreadLocal<>("Horizon Context");

    public static void resetContext() {
        contextHolder.remove();
    }

    public static void setContext(ContextAttributes context) {
        // A null context resets the holder, so null is never stored.
        if (context == null) {
            resetContext();
        } else {
            // Runs before the store, so if setAttributes throws, the holder keeps its previous
            // value.
            context.setAttributes();
            contextHolder.set(context);
        }
    }

    public static ContextAttributes getContext() {
        return currentContext();
    }

    private static ContextAttributes currentContext() throws IllegalStateException {
        return contextHolder.get();
    }
}

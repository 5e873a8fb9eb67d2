/*
 * Delivers an event to a listener as untyped variable-length parameters.
 */
package com.ss.android.common.event;

public interface EventListener {
    void onEvent(Object... params);
}

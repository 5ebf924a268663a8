package com.fr.base;

import com.fr.event.Event;

/**
 * Events of the icon registry: ICON_EVENT fires when the icons' CSS is rebuilt.
 */
public enum IconEventType implements Event<String> {
    /**
     * The only event; its payload is a String.
     */
    ICON_EVENT
}

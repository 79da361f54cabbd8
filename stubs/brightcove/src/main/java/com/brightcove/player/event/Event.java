/*
 * Stand-in for the Brightcove player SDK, which no registry serves: only the members that
 * VlcBrightCovePlugin and VlcOptions use. See the README.
 */
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

/** One emitted event with its properties; a listener may prevent its further handling. */
public class Event {
    public final Map<String, Object> properties;
    private boolean prevented;

    public Event(Map<String, Object> properties) {
        this.properties = properties != null ? properties : new HashMap<String, Object>();
    }

    /** Listeners after the one that calls this no longer receive the event. */
    public void preventDefault() {
        prevented = true;
    }

    boolean isPrevented() {
        return prevented;
    }
}

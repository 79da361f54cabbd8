/*
 * Stand-in for the Brightcove player SDK, which no registry serves: only the members that
 * VlcBrightCovePlugin and VlcOptions use. See the README.
 */
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers each emitted event, at once and in order, to the listeners added for its type, until
 * one of them prevents it.
 */
public class EventEmitter {
    private final Map<String, List<EventListener>> listeners = new LinkedHashMap<String, List<EventListener>>();

    public synchronized void on(String eventType, EventListener listener) {
        List<EventListener> forType = listeners.get(eventType);
        if (forType == null) {
            forType = new ArrayList<EventListener>();
            listeners.put(eventType, forType);
        }
        forType.add(listener);
    }

    public void emit(String eventType, Map<String, Object> properties) {
        List<EventListener> forType;
        synchronized (this) {
            forType = listeners.containsKey(eventType)
                    ? new ArrayList<EventListener>(listeners.get(eventType)) : new ArrayList<EventListener>();
        }
        Event event = new Event(properties);
        for (EventListener listener : forType) {
            if (event.isPrevented()) {
                break;
            }
            listener.processEvent(event);
        }
    }
}

/*
 * Stand-in for the Brightcove player SDK, which no registry serves: only the members that
 * VlcBrightCovePlugin and VlcOptions use. See the README.
 */
package com.brightcove.player.event;

/** Receives the events of the type it was added for. */
public interface EventListener {
    void processEvent(Event event);
}

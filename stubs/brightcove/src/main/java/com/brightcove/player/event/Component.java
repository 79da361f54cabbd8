/*
 * Stand-in for the Brightcove player SDK, which no registry serves: only the members that
 * VlcBrightCovePlugin and VlcOptions use. See the README.
 */
package com.brightcove.player.event;

/** Marks a class that takes part in the player's events. */
public interface Component {
}

/*
 * Stand-in for the Brightcove player SDK, which no registry serves: only the members that
 * VlcBrightCovePlugin and VlcOptions use. See the README.
 */
package com.brightcove.player.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Names the event types a component emits. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Emits {
    String[] events();
}

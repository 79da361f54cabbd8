/*
 * Stand-in for the Brightcove player SDK, which no registry serves: only the members that
 * VlcBrightCovePlugin and VlcOptions use. See the README.
 */
package com.brightcove.player.model;

/** A media source of the player, given by its URL. */
public class Source {
    private final String url;

    public Source(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

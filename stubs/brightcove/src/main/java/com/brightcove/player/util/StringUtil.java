/*
 * Stand-in for the Brightcove player SDK, which no registry serves: only the members that
 * VlcBrightCovePlugin and VlcOptions use. See the README.
 */
package com.brightcove.player.util;

public class StringUtil {
    /** True for null and for the empty string. */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}

/*
 * Plain holder for the current track's title, author, length in milliseconds and playlist URL.
 */
package com.pridevo.sdk;

public class VlcMediaInfo {
    public String mPlaylistUrl;
    public String mTitle;
    public String mAuthor;
    public int mLengthInMillis;
}

/*
 * Plain holder of a segment URL with its name and author values.
 */
package com.pridevo.sdk.video;

public class MediaInfo {
	public String url;
	public String name;
	public String author;
	public MediaInfo(String url, String name, String author) {
		this.url = url;
		this.name = name;
		this.author = author;
	}
	
}

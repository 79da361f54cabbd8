/*
 * Site description received in login and admin replies; VlcOptions takes lists of it, and request
 * classes read site_id and home_url from the current site.
 */
package com.pridevo.sdk.network;

import java.util.List;

public class SiteItem {
	public String site_id;
	public String name;
	public String home_url;
	public String icon_url;
	public String icon;
	public String site_specific;
	public List<SpecificCodeParam> specificCodeFormat;
	public String properties_code;
	public String label_code;
	public int subscribed;
	
	public static class SpecificCodeParam {
		public String phrase;
		public String mime;
		public String fn;
		public String name;
	}
}

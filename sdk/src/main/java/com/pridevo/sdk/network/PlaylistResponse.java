/*
 * Playlist reply handler: a client-id error triggers background registration and returns, so an
 * auth error leads to background login only when the client id was accepted.
 */
package com.pridevo.sdk.network;

import java.util.List;

public class PlaylistResponse extends VlcRestResponse {
	public List<PlatlistItem> playlists;
	
	public void handleResponse() {
		if (receivedClientIDError()) {
			VlcRestClient.registerBG();
			return;
		}
		
		if (receivedAuthError()) {
			VlcRestClient.loginBG();
			return;
		}
	}
	
	public static class PlatlistItem {
		public String url;
		public String name;
	}
}

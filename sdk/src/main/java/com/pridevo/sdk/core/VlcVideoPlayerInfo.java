package com.pridevo.sdk.core;

import android.webkit.WebResourceResponse;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridevo.sdk.infra.IVlcHttpConnection;
import com.pridevo.sdk.infra.VlcFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class VlcVideoPlayerInfo {
	
	public class videoPlayerInfo {
		String 	name;
		String 	extension;
		String 	regex;
		String	 replaceStr;
		
		String  code;
		String content_type;
		String encoding;
	}
	
	/**
	 * Entries are checked in the order they were parsed, and the first match wins.
	 */
	private ArrayList<videoPlayerInfo> mPlayerInfo;
	static private VlcVideoPlayerInfo mThis;
	
	/**
	 * The instance is created lazily on first call, with no synchronisation.
	 */
	public static VlcVideoPlayerInfo getInstance() {
		
		if (mThis == null)
			mThis = new VlcVideoPlayerInfo();
		
		return mThis;
		
	}
	private VlcVideoPlayerInfo() {
		
		mPlayerInfo = new ArrayList<videoPlayerInfo>();
		
	}
	/**
	 * Each call adds its entries to the existing list, so parsing the same JSON twice gives
	 * duplicates. Any parse error is logged and the entries added before it are kept.
	 */
	public void parsePlayersInfo(String json) {
		try {
			JsonParser parser = new JsonParser();
			JsonElement jsettingRoot = parser.parse(json);
			JsonObject jsettingRootObj = jsettingRoot.getAsJsonObject();
			
			// Parsing the video players list
			JsonArray videoArr = jsettingRootObj.getAsJsonArray("video_players");
			if (videoArr != null) {

				for (int i = 0; i < videoArr.size(); i++) {
					videoPlayerInfo playerInfo = new videoPlayerInfo();
					
					JsonElement videoInfo = videoArr.get(i);
					JsonObject jvideoObj = videoInfo.getAsJsonObject();
					
					// Every player needs name, extension, regex and replace_str; if one is
					// missing, parsing stops at that entry.
					playerInfo.name = jvideoObj.get("name").getAsString();
					playerInfo.extension = jvideoObj.get("extension").getAsString();
					playerInfo.regex = jvideoObj.get("regex").getAsString();
					playerInfo.replaceStr = jvideoObj.get("replace_str").getAsString();

					mPlayerInfo.add(playerInfo);
				}
			}
			return;
		} catch (Throwable th) {
			VlcFactory.getLogger().e("VlcVideoPlayerInfo","Error parsing video player Json");
		}
		return;
	}
	
	private static String Tag = "VlcVideoPlayerInfo";
	
	public WebResourceResponse getPlayerInfo(String url){
		
		WebResourceResponse response =  null;
		
		try {
			for (videoPlayerInfo player : mPlayerInfo) { 
				// A player matches when its extension appears anywhere in the URL, not only at the
				// end.
				if (url.contains(player.extension)) {
					VlcFactory.getLogger().d(Tag, "getPlayerInfo found: " + player.extension );
					// Code is fetched only while it is still null, so a failed or non-200 fetch is
					// retried on the next matching request.
					if (player.code == null) {
						// Fetch the player code once and keep it
						IVlcHttpConnection httpCon = VlcFactory
								.createProxyBypassHttpConnection();
						httpCon.open(url);
						httpCon.connect();
						if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {

							StringBuffer sb = new StringBuffer();
							InputStream in;

							in = httpCon.getInputStream();

							BufferedReader r = new BufferedReader(
									new InputStreamReader(in));
							String line;

							while ((line = r.readLine()) != null) {
								// Each line keeps its break, so line comments end where they did.
								sb.append(line).append('\n');
							}
							r.close();
							player.code = sb.toString();
							player.encoding = httpCon.getContentEncoding();
							player.content_type = httpCon.getContentType();
						}
						httpCon.close();
					}
				
					// If the fetch did not succeed, code is still null here; the exception is
					// caught below and null is returned.
					ByteArrayInputStream stream = new ByteArrayInputStream(player.code.getBytes());
					response = new WebResourceResponse(player.content_type, player.encoding, stream);
					break;
				}
			}

		}catch(Throwable th){
			VlcFactory.getLogger().w(Tag, "httpdWeb override Request parsing URL for brightcove" );
				
		}
		return response;
	}

}

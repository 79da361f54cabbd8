package com.pridevo.sdk.video;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridevo.sdk.infra.VlcFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class YouTubeExtractor extends CommonExtractor {
	
	static void initialize() {}
	
	/**
	 * JSFunction
	 */
	private class JSFunction {
		public String name;
		public String args;
		public String code;
		public int nargs;
		
		public JSFunction( String name, String args, String code, int nargs ) {
			this.name = name;
			this.args = args;
			this.code = code;
			this.nargs = nargs;
		}
		
		public String getCleanCode() {
			String pattern = "(([a-zA-Z0-9_$]+)\\.([a-zA-Z0-9$]+)\\(([a-zA-Z0-9,\uFFFD]+)\\);)";
			Pattern p = Pattern.compile(pattern);
			String cleanCode = code;
			Matcher m = p.matcher(code);
			while (m.find()) {
				String group = m.group();
				VlcFactory.getLogger().d(Tag, "Found:" + group );
				cleanCode = cleanCode.replace(group, "");			
			}
			return cleanCode;
		}
			
	}
	
	int currentTry;
	String videoId;
	String videoTitle;
	String videoWebPage;
	String videoInfoWebPage;
	private String videoThumbnail;
	private QueryString videoInfo;
	
	/** URL that sets the language and region preferences */
	private static final String _LANG_URL = 
			"https://www.youtube.com/?hl=en&persist_hl=1&gl=US&persist_gl=1&opt_out_ackd=1";
	
	private static final String VIDEO_ID_REGEX = "(?:youtube.com.+v[=/]|youtu.be/|youtube.com/embed/|youtube.com/watch/)([-a-zA-Z0-9_]+)";

	
	static final String[] infoElTypes = new String[] {"&el=embedded","&el=detailpage","&el=vevo"}; 
			
			
	private String userAgent = "Mozilla/5.0 (X11; Linux x86_64; rv:10.0) Gecko/20100101 Firefox/10.0 (Chrome)";
	private String ieDesc;
	private int videoFormat;
	private NetDownloader dataDownloader;
	private String errorStr;
	public long requestDate;
	
	/** Player sources cached by player URL */
	Map<String,String> playersDict;
	boolean ageGate;
	String playerUrl;
	
	/** For extraction of required Functions */
	Map<String,JSFunction> requiredFunctionsDict;
	Map<String,JSFunction> requiredObjectsDict;
	
	String ageGateVideoInfoUrl;
	
	/** Get video info pattern */
	String infoUrlFormat;     

	public YouTubeExtractor(){
		playersDict = new HashMap<String,String>();
		ieDesc = "youtube";
		dataDownloader = new NetDownloader(userAgent);
		dataDownloader.prepareYTHeaders();
	}
	
	public  void testJs() {
		String script = "1+1;";
		JavaScriptAPI.evaluateJS(script);
		JavaScriptAPI.evaluateScript("");
	}
	
	public boolean _real_extract(String urlStr) {
		origUrl = urlStr;                        // Set original Url in Extractor
		requestDate = System.currentTimeMillis();
		  
		videoId = _extractId(urlStr);    // Extract & Set the video Id
		if (videoId == null) {
			VlcFactory.getLogger().d(Tag, "Could not extract valid video id" );
			errorStr = "Could not extract video id";	
			return false;
		}
 		
		URL url = null;
		try {
			 url = new URL(_LANG_URL);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}		
		String res = dataDownloader.downloadStringRedirect(url, true);
		
		VlcFactory.getLogger().d(Tag, "Language set returned:" + res);

		return getVideoInfo();
		
	}
	
	boolean getVideoInfo() {
		String fetchUrl = String.format("https://www.youtube.com/watch?v=%s&gl=US&hl=en&has_verified=1", videoId);
		VlcFactory.getLogger().d(Tag, "URL to Fetch:" + fetchUrl );
		
		URL url;
		try {
			url = new URL(fetchUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			errorStr = "Bad format fetchUrl:" + fetchUrl;
			VlcFactory.getLogger().d(Tag, errorStr );
			return false;
		}
		
		String res = dataDownloader.downloadString(url, true);		
		if (res == null) {
			VlcFactory.getLogger().w(Tag, "Empty video info page");
			return false;
		}
		
		VlcFactory.getLogger().d(Tag, "Got data. Len:" + res.length());
		videoWebPage = res;
		VlcFactory.getLogger().d(Tag, "Video Web Page:" + videoWebPage);
		 		
 		return getPlayerFromPage();
	}
	
	/**
	 * Extract Video Id
	 * @param url StringId
	 */
	public static String _extractId( String url ) {
		String res = null;

		Pattern p = Pattern.compile(VIDEO_ID_REGEX);
		Matcher m = p.matcher(url);
		if (m.find( 0 )) {
			res = m.group(1);
		}

		return res;
	}
	
	/**
	 * Extract player URL & check for age gate
	 */
	boolean getPlayerFromPage() {
		playerUrl = null;
		ageGate = false;
		
		
 		//Extract player Url
  		String patern = "swfConfig.*?\"(https?:\\/\\/.*?watch.*?-.*?\\.swf)\"";
  		String mobj  =  getRegExMatchWithPatern(patern, videoWebPage, 1);
  		if (mobj != null){
   			VlcFactory.getLogger().d( Tag, "Found player:" + mobj);
  			// Drops the backslash before each escaped character.
  			playerUrl = mobj.replaceAll("\\\\(.)", "$1");
  		}
  		else {
 			VlcFactory.getLogger().w(Tag, "Could not find player URL" );
  		}
  		
  		// Check if video is age gated.
  		patern = "player-age-gate-content\">";
  		String ageGateStr = getRegExMatchWithPatern(patern,videoWebPage,0);
  		if (ageGateStr != null) {
  			ageGate = true;
  			String eUrl = String.format("https://youtube.googleapis.com/v/%s", videoId);
   			
  			// Get video info
  	  		infoUrlFormat = "https://www.youtube.com/get_video_info?el=player_embedded&asv=3&video_id=%s&hl=en&sts=1588&gl=US&eurl=%s";
  			ageGateVideoInfoUrl = String.format(infoUrlFormat,videoId,eUrl); 
  	  		
  	   		currentTry = 2;
  			return verifyVideoInfoAndRetry();  	  		
  		}
  		
  		ageGate = false;
  		currentTry = 0;
  		infoUrlFormat = "https://www.youtube.com/get_video_info?&video_id=%s%s&ps=default&eurl=&gl=US&hl=en";
  		return verifyVideoInfoAndRetry();

	}
	
	/**
	 * Verify Video Info page and retry until we have a valid result or no more elType's
	 */
	boolean verifyVideoInfoAndRetry() {
  		String videoInfoUrl;
		if (ageGate) {
			videoInfoUrl = ageGateVideoInfoUrl;
		}
		else  {
			videoInfoUrl = String.format(infoUrlFormat,videoId,infoElTypes[currentTry]);     
		}
		VlcFactory.getLogger().d(Tag, "Video info URL:" + videoInfoUrl);
		
		URL url;
		try {
			url = new URL(videoInfoUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			errorStr = "Bad video info url:" + videoInfoUrl;	
 			return false;
		}
 		String pageStr = dataDownloader.downloadString(url, true);
		VlcFactory.getLogger().d(Tag, "Info page downloaded" );

 		if (pageStr != null) {
			VlcFactory.getLogger().d(Tag, "Got Video info:" + pageStr);
 			QueryString query = new QueryString(pageStr,false);
 			
  			if (query.getParameter("token") != null) {
  				VlcFactory.getLogger().d(Tag, "Token found..." );
 				videoInfoWebPage = pageStr;
   				videoInfo = query;
 				return extractVideoInfo();  
  			}
  			else {
   				if (currentTry < 2) {
   					currentTry += 1;
   					return verifyVideoInfoAndRetry();  
  				}
  				else {
   					errorStr = "Extraction error: Could not find info Token";
  					return false;
  				}  				
  			}
  		}
  		else {
   			if (currentTry < 2) {
   				currentTry += 1;
   				return verifyVideoInfoAndRetry();  	
   			}
   			else {
   				errorStr = "Extraction error: empty info page";
   				return false;
  			}  	
  		}

	}
	
	
	boolean extractVideoInfo() {
 		
  		// Get video info
 		VlcFactory.getLogger().d(Tag, "Got Video info:" + videoInfoWebPage);

  		
  		if (videoInfo.getQueryParameter("view_count") != null) {
  			VlcFactory.getLogger().d( Tag, "view count:" + videoInfo.getQueryParameter("view_count") );
  		}
  		
 		// Check if video is a rental video (not supported)
  		if (videoInfo.getQueryParameter("ypc_video_rental_bar_text") != null) {
   			VlcFactory.getLogger().d( Tag, "error: rental videos not supported" );
   			errorStr = "rental videos not supported";	
  			return false;
  		}

  		if (videoInfo.getQueryParameter("author")==null) {
   			VlcFactory.getLogger().d( Tag,"error: Unable to extract uploader name" );
   			errorStr = "error: Unable to extract uploader name" ;	
  			return false;
  		}
  		
   		String videoUploader = videoInfo.getQueryParameter("author");
		VlcFactory.getLogger().d( Tag,"Uploader info:" + videoUploader );
 				
 		
  		// Extract uploader Id
 		String uploaderId = null;
		String pattern = "<link itemprop=\"url\" href=\"http://www.youtube.com/(?:user|channel)/([^\"]+)\">";
		String mobj = getRegExMatchWithPatern(pattern, videoWebPage, 1);
		if (mobj != null) {
			VlcFactory.getLogger().d(Tag, "Found uploader:" + mobj );
			uploaderId = mobj;
		} 
		else {
			VlcFactory.getLogger().d(Tag, "Could not find uploader id" );
		}  		
  		
		 //extract title
		if (videoInfo.getQueryParameter("title") != null) {
			videoTitle = videoInfo.getQueryParameter("title");
		}
		else {
			VlcFactory.getLogger().d( Tag, "Coud not find title");
			videoTitle = "_";
		}
		
  		// extract video thumbnail
		pattern = "<span itemprop=\"thumbnail\".*?href=\"(.*?)\">";
		mobj = getRegExMatchWithPatern(pattern, videoWebPage, 1);
		if (mobj != null) {
			videoThumbnail = mobj;
			VlcFactory.getLogger().d( Tag,"Video thumbnail:" + videoThumbnail);
		}
		else {
			videoThumbnail = videoInfo.getQueryParameter("thumbnail_url");
		}
		
		if (videoThumbnail == null) { 
			VlcFactory.getLogger().d( Tag,  "Could not find thumbnail");

		}
		
		
 		// VEVO  video Id extraction 
		pattern = ";ytplayer\\.config = (\\{.*?\\});";
		mobj = getRegExMatchWithPatern(pattern, Pattern.DOTALL,videoWebPage, 1);
		if (mobj == null) {
			VlcFactory.getLogger().d( Tag, "Error: Could not find Vevo Id");
		} 
		else {
			VlcFactory.getLogger().d( Tag, "Vevo Id:" + mobj );
			JSONObject info = null;
			JSONObject args = null;
			
			try {
   				parseJson(mobj);
				info = new JSONObject(mobj);
				args = info.getJSONObject("args");
			
				if (args != null && args.getString("url_encoded_fmt_stream_map") != null) {
					pattern = "[&,]s=";
					String searchArg =  args.getString("url_encoded_fmt_stream_map");
					 
					mobj = getRegExMatchWithPatern(pattern,searchArg,0);
					if (mobj != null){
						VlcFactory.getLogger().d(Tag,  "Encrypted signatures detected. " + mobj );
 						videoInfo.setParameter( "url_encoded_fmt_stream_map", args.getString("url_encoded_fmt_stream_map") );
						
						searchArg =  args.getString("adaptive_fmts");
						pattern =  "[&,]s=";
						 
						mobj = getRegExMatchWithPatern(pattern,searchArg,0);
						if (mobj != null) {
 							if (videoInfo.getQueryParameter("adaptive_fmts") != null) { 
								String newVal =  String.format( "%s,%s", 
										videoInfo.getQueryParameter("adaptive_fmts"),args.getString("adaptive_fmts"));
  								videoInfo.setParameter( "adaptive_fmts" , newVal);
							}
							else { 
 								videoInfo.setParameter( "adaptive_fmts", args.getString("adaptive_fmts") );
							}
						}
					}
					else {
	 					VlcFactory.getLogger().d(Tag, "No stream map present" );
					}
 				}
  			} catch (JSONException e) {
				e.printStackTrace();
 			} 
			catch( Exception e) {
				e.printStackTrace();
			}
			
		} 
		
 
		
		// the chosen video format
 		ArrayList<VideoInfo> formatsList = new  ArrayList<VideoInfo>();
 		String conn  = videoInfo.getQueryParameter( "conn");
 		String map = videoInfo.getQueryParameter( "url_encoded_fmt_stream_map");
		String adaptiveFmts = videoInfo.getQueryParameter( "adaptive_fmts");
 		String hlsVp = videoInfo.getQueryParameter("hlsvp");
 		
  		if (conn != null && conn.startsWith("rtmp")) {		
 			VlcFactory.getLogger().d(Tag, "rtmp download" );
  			VideoInfo rtmp = new VideoInfo();
  			rtmp.format_id = "rtmp";
  			rtmp.url = conn;
   			rtmp.playerUrl = playerUrl;

 			formatsList.add(rtmp); 
   		}  		
		else if (( map != null && map.length() > 0 ) || (adaptiveFmts != null && adaptiveFmts.length()>0)) {
 			String encodedUrlMap = String.format("%s,%s",map,adaptiveFmts);
  
			if ( encodedUrlMap.indexOf("rtmpe%3Dyes") > -1 ) {
 				VlcFactory.getLogger().d(Tag, "rtmpe downloads not supported" );
 				errorStr = "rtmpe downloads not supported" ;	
 				return false;
			}
			
			Map<String,String> urlMap = new HashMap<String,String>();
			VlcFactory.getLogger().d(Tag, "encodedUrlMap:" + encodedUrlMap);
			String[] splitMap = encodedUrlMap.split(",");
			for ( String urlDataStr : splitMap ) {
				QueryString urlData = new QueryString(urlDataStr,false);
 				if ( urlData.getQueryParameter("itag") != null && urlData.getQueryParameter("url") != null ) {
   					String url = urlData.getQueryParameter("url");
 					if (urlData.getQueryParameter("sig") != null) {
						url = String.format("%s%s%s", url, "&signature=",urlData.getQueryParameter("sig"));						
					}
					else if (urlData.getQueryParameter("s") != null) {
						String encryptedSig = urlData.getQueryParameter("s");
						VlcFactory.getLogger().d( Tag,"Found encrypted signature:" + encryptedSig );
						if (!ageGate) {
 							pattern = "\"assets\":.+?\"js\":\\s*(\"[^\"]+\")";
 							String jsPlayerUrl = getRegExMatchWithPatern(pattern,videoWebPage,1);
 							if (jsPlayerUrl != null) {
 								VlcFactory.getLogger().d(Tag, "PLayer found");
								jsPlayerUrl = jsPlayerUrl.replace("\n", "");
								jsPlayerUrl = jsPlayerUrl.replace("\\","");
								jsPlayerUrl = jsPlayerUrl.replace("\"","");
 								VlcFactory.getLogger().d(Tag, "Player:" + jsPlayerUrl );
								playerUrl = jsPlayerUrl;
 								String signature = decryptSignatureWithSig(encryptedSig, jsPlayerUrl);
  								VlcFactory.getLogger().d( Tag,"Decrypted signature:" + signature ); 							
								if (signature != null) {
									url = String.format("%s%s%s", url, "&signature=", signature );
								}
							}				
						}
						else {
							VlcFactory.getLogger().d( Tag,"Could not find player info");
						}
					}
					
   					if ( url.indexOf("ratebypass") == -1 ) {
						url = String.format("%s%s", url, "&ratebypass=yes");
					}					
  					String itag = urlData.getQueryParameter("itag");
 					VlcFactory.getLogger().d( Tag,"Adding video format itag:" + itag + " url:" + url);
 					urlMap.put(itag, url);
					
 				}
 			}			
  			formatsList = mapToFormat(urlMap);
  		}
   		else if (hlsVp == null){
 			VlcFactory.getLogger().d( Tag,"No valid video option found");
 			errorStr = "No valid video option found";	
 			return false;
  		}
 	    else {
			VlcFactory.getLogger().d( Tag,"HLS Video");
			// A live video offers its HLS playlist as its one format.
			VideoInfo hls = new VideoInfo();
			hls.format_id = "hls";
			hls.url = hlsVp;
			hls.playerUrl = playerUrl;
			formatsList.add(hls);
  		}
 		
 		videoInfo.getQueryParameter("dashmpd");
		VlcFactory.getLogger().d( Tag,"DASH Manifest found");
  		boolean handleDashManifest = false;
 		formatsList = sortFormats( formatsList);
		
		if ((formatsList == null) || (formatsList.size()==0)) {
			errorStr = "Could not find video to download";
			VlcFactory.getLogger().d( Tag,errorStr );
			return false; 
 		}
		
		VlcFactory.getLogger().d( Tag,"Selected Video Format:" + formatsList.get(0).format_id + ",url:" + formatsList.get(0).url );

 
 		extractedUrl = formatsList.get(0).url ;
  		preferedInfo = formatsList.get(0);
		preferedFormat = videoFormats.get(preferedInfo.format_id);
		return true;
 	}
	
	
	Uri setUriParameter( Uri uri, String newkey, String newvalue) {
 		// Take all parameters & set a new key/val (or change), then return the new url
		Set<String> qnames = uri.getQueryParameterNames();
		   
		Map<String,String> map = new  HashMap<String,String>();
		for (String lkey : qnames) {
			map.put(lkey, uri.getQueryParameter(lkey));
		}
		map.put(newkey, newvalue);
		
		Uri.Builder builder = uri.buildUpon().clearQuery();
		for( String pKey: map.keySet()) {
			String pVal = map.get(pKey);
			builder.appendQueryParameter(pKey, pVal);
		}		
		return builder.build();
	}
	
	ArrayList<VideoInfo> mapToFormat( Map<String,String> urlMap) {
		ArrayList<VideoInfo> formats = new ArrayList<VideoInfo>();
		 
		for( String key: urlMap.keySet()) {
			 VideoInfo info = new VideoInfo();
			 info.format_id = key;
			 info.url = urlMap.get(key);
			 if ( playerUrl != null) {
				 info.playerUrl = playerUrl;
			 }
			 formats.add(info);
		}		
		return formats;
	}
	
	private class VideoInfo {
		 public String format_id;
		 public String url;
		 public String playerUrl;
	}
	
	/**
	 * Sort formats list
	 * @param formatsArray
	 */
	ArrayList<VideoInfo> sortFormats( ArrayList<VideoInfo> formatsArray) {
		 		
		if (formatsArray.size() == 0) {
			VlcFactory.getLogger().w(Tag,"No Formats to sort");
			return null;
		}
		
		Collections.sort(formatsArray, new VideoFormatComparator());
		return formatsArray;
	}
	
	public class VideoFormatComparator implements Comparator<VideoInfo> {
	 
        public int compare( VideoInfo left, VideoInfo right ) {

        	String fmtIdL = left.format_id;
        	String fmtIdR = right.format_id;
        	
        	YTVideoFormat fmtLeft = videoFormats.get(fmtIdL);
        	YTVideoFormat fmtRight = videoFormats.get(fmtIdR);
        	
        	if ( fmtIdL.equals("18") ){ 
        		if (fmtIdR.equals("18")) {
        			return 0;
        		}
        		return -1;
        	}
        	else if (fmtIdR.equals("18")) {
        		return 1;
        	}
        	
        	if ((fmtLeft==null) && (fmtRight==null)) {
        		return 0;
        	}
        	else if (fmtLeft == null) {
        		return 1;
        	}
        	else if (fmtRight == null) {
        		return -1;
        	}
        	  
        	VlcFactory.getLogger().d(Tag, "Compare formats left:" + fmtLeft + " right:" + fmtRight );
        	
         	String extL = fmtLeft.ext;
        	String extR = fmtRight.ext;
        	
        	String noteL = fmtLeft.format_note;
        	String noteR = fmtRight.format_note;
        	
        	 int wL = 0;
        	 int wR = 0;
        	
        	if ((noteL != null) && (noteL.indexOf("DASH") > -1)) {
        		wL -= 10;
        	}
        		
        	if (extL != null) {
	        	if ( extL.equals("mp4")) {
	        		wL += 2;
	        	}
	        	else if (extL.equals("3gp") ) {
	        		wL += 1;
	        	}
	        	else {
	        		wL -= 5;
	        	}
        	}
    	
        	
        	if ( (noteR != null) && (noteR.indexOf("DASH") > -1) ) {
        		wR -= 10;
        	}
        	
        	
        	// Scored as the left side is, so that compare(a, b) is -compare(b, a).
        	if (extR != null) {
	        	if ( extR.equals("mp4")) {
	        		wR += 2;
	        	}
	        	else if (extR.equals("3gp") ) {
	        		wR += 1;
	        	}
	        	else {
	        		wR -= 5;
	        	}
        	}
        	
        	int wdL = fmtLeft.width;
        	int wdR = fmtRight.width;
        	int hL = fmtLeft.height;
        	int hR = fmtRight.height;
        	
        	// Prefer the resolution closest to 640x360
        	final int opt = 640*360;
        	
        	int diffL = Math.abs(wdL*hL-opt);
        	int diffR = Math.abs(wdR*hR-opt);
        	
        	
        	if (diffL > diffR) {
        		wR += 1;
        	} else if (diffL < diffR) {
        		wL += 1;
        	}
        	
        	if (wL > wR) {
        		return -1;
        	}
        	
        	if (wL < wR) {
        		return 1;
        	}
        	
        	return 0;        	
 
        }
 
    }
	
	
/*########################################################################################
  #  Video Quality section
  ########################################################################################   */
	 
	
	/** Prefered Video Format */
	private YTVideoFormat preferedFormat;
	
	/** Prefered Video Info */
	private VideoInfo preferedInfo; 
	
	private static final boolean shouldDownloadVideo = false;
	private static final int VideoFormatProgressive = 1;
	  
	
	
	/**
	 * YTVideoFormat 	
	 */
	private static class YTVideoFormat {
        public String url;
	    String protocol;
	    public String playerUrl;
	    String ext; 
	    String format_note;
	    String container;
	    String vcodec;
	    String acodec;
	    String resolution;
	    int preference;
	    int abr;
	    int height;
	    int width;
	    
	    public YTVideoFormat( String protocol ) {
	    	this.protocol = protocol;
	    }
	    
	    public YTVideoFormat( String ext, int height, int width, String format_note, String container,
				String vcodec, String acodec, int preference ) {
	    	this.ext = ext;
	    	this.height = height;
	    	this.width = width;
	    	this.format_note = format_note;
	    	this.container = container;
	    	this.vcodec = vcodec;
	    	this.acodec = acodec;
	    	this.preference = preference;
	    }
	    
	    public YTVideoFormat( String ext, int height, String resolution, String format_note , int preference) {
	    	this.ext = ext;
	    	this.width = -1;
	    	this.height = height;
	    	this.resolution = resolution;
	    	this.format_note = format_note;
	    	this.preference = preference;
	    }
	    
	    public YTVideoFormat( String ext, String format_note, String vcodec, int abr , int preference) {
	    	this.ext = ext;
	    	this.format_note = format_note;
	    	this.vcodec = vcodec;
	    	this.abr = abr;
	    	this.preference = preference;
	    }
	    
	    public YTVideoFormat( String ext, int width, int height) {
	    	this.ext = ext;
	    	this.width = width;
	    	this.height = height;
 	    }
	}
	
	private static final Map<String, YTVideoFormat> videoFormats = createMap();
	private static final String Tag = null;
	
	private static Map<String, YTVideoFormat> createMap() {
        Map<String, YTVideoFormat> res = new HashMap<String, YTVideoFormat>();

        res.put( "5",  new  YTVideoFormat("flv" , 400 , 240) );
        res.put( "6",  new  YTVideoFormat("flv" , 450 , 270 ) );
        res.put( "13", new  YTVideoFormat("3gp"  , -1  , -1 ) );
        res.put( "17", new  YTVideoFormat("3gp" , 176 , 144 ) );
        res.put( "18", new  YTVideoFormat("mp4"  , 640 , 360 ) );
        res.put( "22", new  YTVideoFormat("mp4"  , 1280 , 720 ) );
        res.put( "34", new  YTVideoFormat("flv"  , 640 , 360 ) );
        res.put( "35", new  YTVideoFormat("flv"  , 854 , 480 ) );
        res.put( "36", new  YTVideoFormat("3gp"  , 320  , 240 ) );
        res.put( "37", new  YTVideoFormat("mp4"  , 1920 , 1080 ) );
        res.put( "38", new  YTVideoFormat("mp4"  , 4096 , 3072 ) );
        res.put( "43", new  YTVideoFormat("webm" , 640  , 360 ) );
        res.put( "44", new  YTVideoFormat("webm" , 854  , 480 ) );
        res.put( "45", new  YTVideoFormat("webm" , 1280 , 720 ) );
        res.put( "46", new  YTVideoFormat("webm" , 1920 , 1080 ) );

        // 3d videos
        res.put( "82", new  YTVideoFormat("mp4" ,  360 , "360p" ,  "3D", -20 ) );
        res.put( "83", new  YTVideoFormat("mp4" ,  480 , "480p" ,  "3D", -20 ) );
        res.put( "84", new  YTVideoFormat("mp4" ,  720 , "720p" ,  "3D", -20 ) );
        res.put( "85", new  YTVideoFormat("mp4" , 1080 , "1080p" ,  "3D", -20 ) );
        res.put("100", new  YTVideoFormat("webm", 360  , "360p" , "3D",  -20) );
        res.put("101", new  YTVideoFormat("webm", 480  , "480p" , "3D", -20) );
        res.put("102", new  YTVideoFormat("webm", 720  , "720p" , "3D", -20) );

             // Apple HTTP Live Streaming
        res.put( "92", new  YTVideoFormat("mp4" , 240  , "240p" , "HLS", -10) );
        res.put( "93", new  YTVideoFormat("mp4" , 360  , "360p" , "HLS", -10) );
        res.put( "94", new  YTVideoFormat("mp4" , 480  , "480p" , "HLS", -10) );
        res.put( "95", new  YTVideoFormat("mp4" , 720  , "720p" , "HLS", -10) );
        res.put( "96", new  YTVideoFormat("mp4" , 1080 , "1080p" , "HLS", -10) );
        res.put("132", new  YTVideoFormat("mp4" , 240  , "240p" , "HLS", -10) );
        res.put("151", new  YTVideoFormat("mp4" , 72   , "72p"  , "HLS", -10) );

        // DASH mp4 video
        res.put("133", new  YTVideoFormat("mp4" , 240  , "240p"  , "DASH video", -40) );
        res.put("134", new  YTVideoFormat("mp4" , 360  , "360p"  , "DASH video", -40) );
        res.put("135", new  YTVideoFormat("mp4" , 480  , "480p"  , "DASH video", -40) );
        res.put("136", new  YTVideoFormat("mp4" , 720  , "720p"  , "DASH video", -40) );
        res.put("137", new  YTVideoFormat("mp4" , 1080 , "1080p" , "DASH video", -40) );
        res.put("138", new  YTVideoFormat("mp4" , 1081 , ">1080p", "DASH video", -40) );
        res.put("160", new  YTVideoFormat("mp4" , 192  , "192p"  , "DASH video", -40) );
        res.put("264", new  YTVideoFormat("mp4" , 1080 , "1080p" , "DASH video", -40) );

        // Dash mp4 audio
        res.put("139", new  YTVideoFormat("m4a", "DASH audio", "none", 48 , -50 ));
        res.put("140", new  YTVideoFormat("m4a", "DASH audio", "none", 128, -50 ));
        res.put("141", new  YTVideoFormat("m4a", "DASH audio", "none", 256, -50 ));

        // Dash webm
        res.put("167", new  YTVideoFormat("webm", 360 , 640 ,  "DASH video", "webm", "VP8", "none", -40));
        res.put("168", new  YTVideoFormat("webm", 480 , 854 ,  "DASH video", "webm", "VP8", "none", -40));
        res.put("169", new  YTVideoFormat("webm", 720 , 1280 , "DASH video", "webm", "VP8", "none", -40));
        res.put("170", new  YTVideoFormat("webm", 1080 , 1920 , "DASH video", "webm", "VP8", "none", -40));
        res.put("218", new  YTVideoFormat("webm", 480 , 854 ,  "DASH video", "webm", "VP8", "none", -40));
        res.put("219", new  YTVideoFormat("webm", 480 , 854 ,  "DASH video", "webm", "VP8", "none", -40));

        // Dash webm video
        res.put("242", new  YTVideoFormat("webm",  240  ,"240p" , "DASH webm",  -40) );
        res.put("243", new  YTVideoFormat("webm",  360  ,"360p" , "DASH webm",  -40) );
        res.put("244", new  YTVideoFormat("webm",  480  ,"480p" , "DASH webm",  -40) );
        res.put("245", new  YTVideoFormat("webm",  480  ,"480p" , "DASH webm",  -40) );
        res.put("246", new  YTVideoFormat("webm",  480  ,"480p" , "DASH webm",  -40) );
        res.put("247", new  YTVideoFormat("webm",  720  ,"720p" , "DASH webm",  -40) );
        res.put("248", new  YTVideoFormat("webm",  1080 ,"1080p", "DASH webm",  -40) );

        // Dash webm audio
        res.put("171", new  YTVideoFormat("webm", "DASH webm audio", "none", 48 , -50 ));
        res.put("172", new  YTVideoFormat("webm", "DASH webm audio", "none", 256, -50 ));

        // RTMP
        res.put("_rtmp", new YTVideoFormat("rtmp"));
        return res;
    }
	
	/**
	 * Parse Json string
	 * @param jsonStr
	 */
 	void parseJson( String jsonStr) {
		jsonStr = jsonStr.replaceAll("[\n\r]", "");
    	
		JsonElement jelement = new JsonParser().parse(jsonStr);
		JsonObject  jobject = jelement.getAsJsonObject();
		jobject = jobject.getAsJsonObject("args");		
	}
	
		

	/**
	 * Decrypt Signature with Signature & JavaScript code
	 * @param sig
	 * @param playerUrl
	 */
	String decryptSignatureWithSig( String sig, String playerUrl) {		
		VlcFactory.getLogger().d( Tag,"decryptSignatureWithSig Player URL:" + playerUrl + " Encrypted signature:" + sig  );
		URL pUrl;
		if ((playerUrl == null) || !(playerUrl.startsWith("//"))) {
			return null;
		}
		playerUrl = String.format("https:%s", playerUrl);
		String pattern = "^.*-(.*)\\.([a-zA-Z0-9]+)\\?{0,1}.*$";
		String mobj = getRegExMatchWithPatern(pattern,playerUrl,2);
		String playerType = "";
		if (mobj != null) {
			playerType = mobj;
		}
		
		mobj = getRegExMatchWithPatern(pattern,playerUrl,1);
		  
		String playerSrc = playersDict.get(playerUrl);
		if (playerSrc == null) {
			try {
				pUrl = new URL(playerUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			}		
			playerSrc =  dataDownloader.downloadString(pUrl,true);
			
			if (playerSrc == null) {
				VlcFactory.getLogger().d(Tag, "Could not get player src");
				return null;
				
			} else { 
				playersDict.put(playerUrl,playerSrc);
				VlcFactory.getLogger().d( Tag , "Player source:"+ playerSrc);
			}		
		}
		else {
			VlcFactory.getLogger().d(Tag,  "Player from cache");
		}
		
		String funcName = null;
		String params = null;
		int nParams = 0;
		if ( playerType.equals("js") ) {
 			funcName = getRegExMatchWithPatern(".*signature=([a-zA-Z]+)", playerSrc,1);
 			 
			params = getRegExMatchWithPatern(".*signature=([a-zA-Z]+)\\(([a-z0-9,]+)\\)",playerSrc,2);
			// Without the argument list the signature can't be worked out.
			if (params == null) {
				return null;
			}
			nParams = params.split(",").length;
			VlcFactory.getLogger().d( Tag,"Func Name:" + funcName  );
 			return calculateSignature(sig,playerSrc, funcName,nParams);
		}
		else if( playerType.equals("swf")) {
			return sig;
		} 
		
 		return null;
 		
	}
	
	
	
	
	String calculateSignature(String sig, String jscript,String sfunction, int numParams){		
		 String res = null;
		 
		if ((jscript == null) ||(sfunction==null)) {			
			return null;
		}
		parseFunctionsRecur(sfunction,numParams,jscript);
		
 		
		JavaScriptAPI.initCtx();
		
		Context context = Context.enter();
		
		String script = buildParseScript();
		
		try {
			
 			ScriptableObject scope = context.initStandardObjects();
			context.evaluateString(scope,  script, "script",1,null);
 			Function fct = (Function)scope.get(sfunction, scope);
			Object result = fct.call(context, scope, scope, new Object[]{sig});
			res =(String) Context.jsToJava(result, String.class).toString();
  			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Context.exit();
		}
		 		
		VlcFactory.getLogger().d( Tag,"SigRes:" + res  );
		 
		return res;

	}
	
	
	void parseFunctionsRecur( String sigFuncName, int numParams, String source) {
		requiredFunctionsDict = new HashMap<String,JSFunction>();
		requiredObjectsDict = new HashMap<String,JSFunction>();
  	 	
 		extractFunctionRecur(sigFuncName,numParams,source);
		VlcFactory.getLogger().d( Tag , "Required Functions:" + requiredFunctionsDict );
  		 
 	}
	
	
	void extractFunctionRecur(String funcName, int numParams, String source ){
		/*  Parses the JS file to find a function needed to calculate 
		 *  the video signature and to resolve its internal dependencies 
		 */
 		String pattern = String.format("function %s\\(([a-z,]{%d}+)\\)\\{([^}]+)\\}", 
 				funcName, numParams * 2 - 1);
 		String args = getRegExMatchWithPatern(pattern,source, 1);
 		String code =  getRegExMatchWithPatern(pattern,source, 2);
		// A function that the source does not hold in this form gives nothing to parse.
		if (code == null) {
			return;
		}
		
  		JSFunction funcDict = new JSFunction(funcName,args,code,0);
		
		ArrayList<String> parsedStatements = parseStatements( funcDict.code );
 		
		ArrayList<JSFunction> requiredFunctions = getRequiredFunctionsFromStatements(parsedStatements);
				
		ArrayList<String> parsedObjects = parseObjects( funcDict.code );
 		
		ArrayList<String> requiredObjects = getRequiredObjectsFromObjects(parsedObjects); 
		
		for(JSFunction func : requiredFunctions ) {
			
			if ( requiredFunctionsDict.get(func.name) != null) {
				continue;
			}
			extractFunctionRecur( func.name,func.nargs,source);
		}
	 
		for( String obj :  requiredObjects ) {
 			if (requiredObjectsDict.get(obj) != null) {
 				continue;
			}
 			
			JSFunction objDict = extractObject(obj,source);
 			requiredObjectsDict.put(obj,objDict);
  		}  			 
		
		requiredFunctionsDict.put(funcName,funcDict);	
		
 	}
	
	
	ArrayList<String> parseStatements( String  code ) {
		
 	    String[] statementNames = new String[] {"left","right"};
	
		String[] statements = code.split(";");
 		
		ArrayList<String> statementsList = new  ArrayList<String>();
		String pattern = "^([a-z]+)(?:\\[(?:[^\\]]+)\\])?=(.*)$";
		Pattern p = Pattern.compile( pattern );
		
		
		for( String statement : statements ) {
			
 			String substringForMatch = null;			

			Matcher m = p.matcher(statement);
			if (m.matches()){
				int numGroups = m.groupCount();
				if (numGroups < 2) {
					VlcFactory.getLogger().d(Tag, "Parse error not enough groups");
				}
				else {
		 			String fCall = m.group(2);
 		 			statementsList.add(fCall);
				}				
			}						
		}				
		return statementsList;		
		
	}
	
 
    // Parses JavaScript code in order to extract the different
    // objects contained in the code
    ArrayList<String> parseObjects( String code ) {
 		
 		String[] statements = code.split(";");
  		ArrayList<String> objectList = new ArrayList<String>();
		String pattern = "(([a-zA-Z0-9_$]+)\\.([a-zA-Z0-9$]+)\\(([a-zA-Z0-9,\uFFFD]+)\\);?)";
  		Pattern p = Pattern.compile( pattern );

   		//Parses every statement contained in the code and extracts the different
		// objects with their functions calls. 
		for( String statement : statements ) {
  			
 			String substringForMatch = null;			

			Matcher m = p.matcher(statement);
			if (!m.matches()) {
		 		VlcFactory.getLogger().d(Tag, "Could not parse object:" + statement);				
			}
			else {
				int numGroups = m.groupCount();
				if (numGroups < 3) {
					VlcFactory.getLogger().d(Tag, "Parse error not enough groups");
				}
				else { 			
		 			String objectName = m.group(2);
 		 			objectList.add(objectName);
				}				
			}						
		}		
		return objectList;		
		
 	}
 
	ArrayList<JSFunction> getRequiredFunctionsFromStatements( ArrayList<String> statements ) {
		ArrayList<JSFunction> includeFunctions = new ArrayList<JSFunction>();
		ArrayList<String> includeFunctionsCache = new ArrayList<String>();
		String funcPattern = "^([a-zA-Z]+)\\(([a-z0-9,]+)\\)$";
		Pattern p = Pattern.compile(funcPattern);
		
		// Parses statements previously extracted in order to find functions
		// which might be needed to calculate the video signature
		for( String stmt : statements ) {
  			if (stmt == null) {
   				continue;
			}
			
 			String substringForMatch = null;			

			Matcher m = p.matcher(stmt);
			
			
			if (m.matches()) {
  				int numRanges = m.groupCount();
				if (numRanges == 2) {
 					VlcFactory.getLogger().d(Tag, "Function found");
					substringForMatch = m.group(1);
 					VlcFactory.getLogger().d(Tag, "Match:" + substringForMatch);
					if (includeFunctionsCache.contains(substringForMatch)) {
						continue;
					}
					
 					String args = m.group(2);
					int nParams = args.split(",").length;
 					JSFunction func = new JSFunction(substringForMatch,null,null,nParams);
					
					includeFunctionsCache.add(substringForMatch);
 					includeFunctions.add(func);					
				}
			}			
			
		}
		return includeFunctions;		
	}	
	
	ArrayList<String> getRequiredObjectsFromObjects( ArrayList<String> objects ) {
		ArrayList<String> includeObjects = new ArrayList<String>();
		for(String obj : objects ) {
  			if (obj == null){
				continue;
			}
			if ( !includeObjects.contains(obj) ) {
				includeObjects.add(obj);
			}
		}		
 		return includeObjects;		
	}

	String buildParseScript( ) {
		String script ="";
		
		for( String key : requiredObjectsDict.keySet() ) {			
			JSFunction obj = requiredObjectsDict.get(key);
 			script += String.format( "%s", obj.code);	
		}
		
		
		   for( String key : requiredFunctionsDict.keySet() ) {
			    
		 			JSFunction func = requiredFunctionsDict.get(key);
	 			script +=String.format("function %s(%s){%s}", func.name, func.args, func.code );	
	   		}		
		return script;
	}
	
	JSFunction extractObject(String objName, String source) {
		String pattern = String.format("(?:var\\s+)?%s\\s*=\\s*\\{\\s*(?:([a-zA-Z$0-9]+\\s*:\\s*function\\(.*?\\)\\s*\\{.*?\\})*)\\}\\s*;", objName);
		String args = "";
		String code = getRegExMatchWithPatern(pattern,source,0);
		ArrayList<String>parsedStatements = parseStatements(code);
 		return new JSFunction( objName,args,code,0);
	}
	
}

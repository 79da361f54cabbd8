/*
 * Exposes the SDK's public API as a lazily created singleton that forwards each call to static
 * helpers: VlcOptions for settings and whitelists, VlcResourceDownloader for cached resources,
 * VlcPageStats for labels and tracking pixels, and VlcFactory for the logger, media player and
 * motion detector. start must run first. It records the context, key and settings, installs the
 * watermark and launches the background service. Until it has run, most other public methods log a
 * warning and return a neutral value instead of doing work. Most methods catch every Throwable and
 * log its stack trace, so failures reach the caller only as null, false, zero or the unchanged
 * input.
 */
package com.pridevo.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;
import android.webkit.WebViewClient;

import com.pridevo.sdk.core.VlcImageUtils;
import com.pridevo.sdk.core.VlcOptions;
import com.pridevo.sdk.core.VlcPageStats;
import com.pridevo.sdk.core.VlcResourceDownloader;
import com.pridevo.sdk.core.VlcUtils;
import com.pridevo.sdk.infra.IVlcMediaPlayer;
import com.pridevo.sdk.infra.IVlcMotionDetection;
import com.pridevo.sdk.infra.VlcFactory;
import com.pridevo.sdk.network.LoginResponse;
import com.pridevo.sdk.webview.VlcWebViewClient;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class VlcSDK implements IVlcSDK
{
	/**
	 * Provide explicit start call in order to specify context and SDK key on which app is based. 
	 * Explicit start call can be done anytime before calling any of SDK API methods. 
	 * class variables that require context will be initialized on API demand. 
	 * @param acontext 	
	 * @param key 	SDK key String value.
	 */	
	@Override
	public void start(Context acontext, String key)
	{
		// Every step below sits in one try, so a failure at any step skips the later ones; for
		// example, if loadSettings throws, no watermark is set and the service is not started.
		try
		{
            // The flag is raised before any other step, so the gated methods accept calls even
            // when a later step in this method fails.
            mSDKStartCalled = true;
			VlcFactory.getLogger().d(Tag, "VlcSDK start");
			// The context must be stored first because the resource lookup and startService below
			// both read it through mContext.
			setContext(acontext);
	        VlcOptions.setSdkKey(key);
	        VlcOptions.loadSettings();
	        
	        // We load the watermark the SDK is shipped with
	        Bitmap watermark = BitmapFactory.decodeResource(
	        		mContext.getResources(), 
	        		mContext.getResources().getIdentifier("drawable/watermark", "drawable", mContext.getPackageName()));
	        // The bitmap passed here is found by name in the host app's package through
	        // getIdentifier at runtime, not through a compile-time resource constant, so it
	        // resolves against whatever drawable named watermark the app's merged resources
	        // contain.
	        VlcImageUtils.setWatermark(watermark);
	        
	        VlcFactory.getLogger().d(Tag, "start service");
	        // startService is private and reads mContext, so it only works after setContext above;
	        // calling start again issues another startService with the same intent.
	        startService();
		}
		catch(Throwable t)
        {
            // Error pattern used throughout this class: the full stack trace is rendered into a
            // string and logged at verbose level, and the exception is not rethrown, so the caller
            // sees no failure.
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
        	VlcFactory.getLogger().v(Tag, exceptionAsString);
        }		
	}
	
	/**
	 * Provide explicit start call in order to specify context, SDK key on which app is based and default locale. 
	 * Explicit start call can be done anytime before calling any of SDK API methods. 
	 * class variables that require context will be initialized on API demand. 
	 * @param acontext 	
	 * @param key 	SDK key String value.
	 * @param locale String ISO 3166 2-letter country code and ISO 639 alpha-2 or alpha-3 language code, 
	 * 			     using 2-letter codes were possible, concatenated with dash, for example en-US.
	 */	
	@Override
	public void start(Context acontext, String key, String locale)
	{
		try
		{
	        // The locale is stored before the two-argument start runs, so it is already in
	        // VlcOptions when loadSettings is called; failures inside start are caught there, so
	        // this catch mainly covers setLocale.
	        VlcOptions.setLocale(locale);
	        start(acontext,key);			
		}
        catch(Throwable t)
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
        	VlcFactory.getLogger().v(Tag, exceptionAsString);
        }
	}
	
	/** 
	 * On locale change method should be called in order to apply new locale.
	 * @param locale String ISO 3166 2-letter country code and ISO 639 alpha-2 or alpha-3 language code, 
	 * 			     using 2-letter codes were possible, concatenated with dash, for example en-US.
	*/	
	@Override
	public void setLocale(String locale)
	{
        // Unlike the three-argument start, this path refuses to store the locale until start has
        // run.
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return;
        }
	    
		VlcFactory.getLogger().d(Tag, "VlcSDK setLocale");
        try
        {
        	VlcOptions.setLocale(locale);
        }
        catch(Throwable t)
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
        	VlcFactory.getLogger().v(Tag, exceptionAsString);
        }        	                            
	}
	
	/**
	 * start sdk service. 
	 */
	private void startService()
	{
	    Intent i = new Intent(mContext, PridevoSDKService.class);
	    mContext.startService(i);
	}
	
	/**
	 * stop sdk service.
	 */
	public void stop()
	{
	    // stop does not check the start flag, so it depends on mContext having been set by start
	    // or setContext; it leaves mSDKStartCalled true, so the other methods keep accepting calls
	    // after the service stops.
	    Intent i = new Intent(mContext, PridevoSDKService.class);
	    mContext.stopService(i);
	}
	
	/** 
	 * Get resource url from original url. 
	 * @param originalUrl
	 * @return resource url string. 
	*/
	@Override 
    public  String getCachedResourceUrl(String originalUrl)
    {
        // Before start, the original URL is passed back unchanged so callers can still load the
        // resource directly.
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return originalUrl;
        }
        
		VlcFactory.getLogger().d(Tag, "VlcSDK getCachedResourceUrl");
        // Stays null when the downloader throws, so after start a failure yields null rather than
        // the original URL.
        String resUrl = null;
        try
        {
            resUrl = VlcResourceDownloader.getInstance().GetCachedResourceUrl(originalUrl);
        }
        catch(Throwable t)
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
        	VlcFactory.getLogger().v(Tag, exceptionAsString);
        }        	                
        return resUrl;        
    }    

	/** 
	 * Get resource url from original url. 
	 * @param originalUrl
	 * @return resource url . 
	*/
	@Override 
    public  URL getCachedResourceUrlUrl(URL originalUrl)
    {
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return originalUrl;
        }
	    
		VlcFactory.getLogger().d(Tag, "VlcSDK getCachedResourceUrlUrl");
        // Delegates to the String variant, which repeats the start check and logging; its result
        // may be null after a downloader failure.
        String cachedURLStr = getCachedResourceUrl(originalUrl.toString());
		URL cachedURL=null;
		
        try
        {
			// A null string makes the URL constructor throw MalformedURLException, which the catch
			// below logs, so the method then returns null.
			cachedURL = new URL(cachedURLStr);
        }
        catch(Throwable t)
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
        	VlcFactory.getLogger().v(Tag, exceptionAsString);
        }
        return cachedURL;
    }    

	/**
	 * Returns the cached image from the downloader as a Bitmap, or null before start or when the
	 * downloader throws.
	 */
	@Override
	public Bitmap getCachedResourceData(String originalUrl)
	{
		Bitmap cachedBitmap = null;
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return cachedBitmap;
        }
        
		VlcFactory.getLogger().d(Tag, "VlcSDK getCachedResourceData");
        try
        {
        	cachedBitmap = VlcResourceDownloader.getInstance().getCachedResourceData(originalUrl);
        }
        catch(Throwable t)
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
        	VlcFactory.getLogger().v(Tag, exceptionAsString);
        }        	                
        return cachedBitmap;
	}

	/** 
	 * Wraps the given web view client with a VlcWebViewClient when statistics are enabled.
	 * @param delegate - the Web view client to be wrapped.
	 * @return WebViewClient - the wrapping VlcWebViewClient, or the given client when statistics are disabled. 
	*/	
	@Override
	public WebViewClient setDelegate(WebViewClient delegate)
	{
        // Before start the caller's client is returned as-is, so the WebView keeps working without
        // SDK tracking.
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return delegate;
        }
	    
		VlcFactory.getLogger().d(Tag, "VlcSDK setDelegate");

		// check if statistics are enabled in the bypass mode flags
		boolean statsEnabled = ((VlcOptions.getBypassMode() & LoginResponse.BypassMode.EnableStatisticsBit) != 0);
	    // EnableStatisticsBit is tested with a bitwise AND, so other bits in the bypass mode do
	    // not affect this check; when the bit is clear the caller's client is returned without
	    // wrapping.
	    if(!statsEnabled)
	    {
	    	return delegate;
	    }
		
	    // The wrapper is created outside the try, so it is still returned even if setDelegate
	    // throws.
	    VlcWebViewClient clientWrapper = new VlcWebViewClient();
        try
        {
        	clientWrapper.setDelegate(delegate);
        }
        catch(Throwable t)
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
        	VlcFactory.getLogger().v(Tag, exceptionAsString);
        }        	
        return clientWrapper;
	}

	/**
	 * Hands an ad view object to VlcUtils for monitoring, but only after start and only when both
	 * the statistics bit and the AdView support option are on; otherwise it returns silently.
	 */
	@Override
	public void setDelegateAd(Object adViewObj)
	{
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return;
        }
	    
		VlcFactory.getLogger().d(Tag, "VlcSDK setDelegateAd");
		    
		// check if statistics are enabled in the bypass mode flags
		boolean statsEnabled = ((VlcOptions.getBypassMode() & LoginResponse.BypassMode.EnableStatisticsBit) != 0);
	    if(!statsEnabled)
	    {
	    	return;
	    }
	    
	    // check whether support of the AdView is enabled
	    boolean bAdViewSupportEnabled = VlcOptions.getAdViewSupportEnabled();
	    // Both gates must pass: the statistics bit from the bypass mode and the separate AdView
	    // support option in VlcOptions.
	    if(bAdViewSupportEnabled == false) 
	    {
	    	return;
	    }
	    
        try
        {
        	// apply sdk ad view's support
        	VlcUtils.monitorAdView(adViewObj);
        }
        catch(Throwable t)
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
        	VlcFactory.getLogger().v(Tag, exceptionAsString);
        }        			
	}
	
	/**
	 * Send WebPixel that the page uses.
	 * @param label as to be reported to the server.
	 */
	@Override
	public void setTag(String label)
	{
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return;
        }
	    
		VlcFactory.getLogger().d(Tag, "VlcSDK setTag");
        // The label is stored before the pixel is sent, so the stats object already holds the new
        // label when sendWebPixel runs; if setLabel throws, no pixel is sent.
        try
        {
        	// Store the new CHANNEL TO REPORT statistics to
        	VlcPageStats.getInstance().setLabel(label);
		
        	// Send the WebPixel tracking pixel
        	VlcPageStats.getInstance().sendWebPixel(label);
        }
        catch(Throwable t)
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
        	VlcFactory.getLogger().v(Tag, exceptionAsString);
        }        			
    }

    /*
     * set log level during runtime.
     * @param logLevel - new logging level of the sdk.
     */
    @Override
    public void setLogLevel(int logLevel)
    {
        // Before start the level cannot be changed through this method, even though the logger
        // itself is reachable through VlcFactory.
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return;
        }
	    
		VlcFactory.getLogger().d(Tag, "VlcSDK setLogLevel");
        
        try
        {
        	VlcFactory.getLogger().setLogLevel(logLevel);
        }
        catch(Throwable t)
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
        	VlcFactory.getLogger().v(Tag, exceptionAsString);
        }        			
    }
    	    
	/* 
	    Set the whitelist - must be called after start.		
	  */
		@Override
	public void setWhiteList(List<Pair<EVlcWlType, String>> whitelist)
	{
        // This setter has no try block, so an exception from VlcOptions reaches the caller; the
        // list is handed over without a null or empty check.
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return;
        }
	    
		VlcFactory.getLogger().d(Tag, "VlcSDK setWhiteList");
	    // Set given whitelist
	    VlcOptions.setWhiteListConfig(whitelist);		
	}

	
	/**
	 * Set the whitelist prefix - must be called after start.
	 * @param whitelistPrefix - list of the whitelist prefixes.
	 */
	@Override
	public void setPrefixWhiteList(List<String> whitelistPrefix)
	{
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return;
        }
	    
		VlcFactory.getLogger().d(Tag, "VlcSDK setPrefixWhiteList");

		// Check that we have a whitelist prefix
		if ( null == whitelistPrefix || 0 == whitelistPrefix.size() )
		{
			// A null or empty list returns here and leaves the existing whitelist config
			// untouched, unlike setWhiteList, which forwards whatever it gets.
			return;
		}
		
		// Convert a List<String> to List<Pair<EVlcWlType, String>>
		List<Pair<EVlcWlType, String>> whitelist = new ArrayList<Pair<EVlcWlType, String>>();
		// Each prefix becomes a pair tagged VlcWl_Prefix; for example, the list ["cdn.", "img."]
		// yields (VlcWl_Prefix, "cdn.") and (VlcWl_Prefix, "img.") in the same order. Duplicates
		// and null strings are copied as they are.
		for ( String prefixStr: whitelistPrefix )
		{
		        // Add the object to the local whitelist
		    Pair<EVlcWlType, String> prefixObj = new Pair<EVlcWlType, String>(EVlcWlType.VlcWl_Prefix, prefixStr);
		    whitelist.add(prefixObj);  
		}
		// Set the prefix whitelist as setWhiteList does
		VlcOptions.setWhiteListConfig(whitelist);
	}
	
	/*
	    singleton get instance method. 
	*/    
	public static IVlcSDK getObj()
	{
		// The instance is created on the first call and the same one is returned from then on;
		// this check is not synchronized.
		if(mInstance == null)
		{
			mInstance =  new VlcSDK();  
		}	
		return mInstance;
	}
	
	/**
	 * The context is static and shared by every instance; start calls this, and startService, stop
	 * and startAudio all read it.
	 */
	public static void setContext(Context appCtx)
	{
	    mContext = appCtx;
	}
	
	public static Context getContext()
	{
	    return mContext;
	}
	
	/**
	 * Sets the forced-audio flag in VlcOptions after start; failures are logged and dropped.
	 */
	protected void enableAudio(boolean audioEnabled)
	{
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return;
        }
	    
		VlcFactory.getLogger().d(Tag, "VlcSDK enableAudio");
		
        try
        {
    		VlcOptions.setForceAudioPlus(audioEnabled);
        }
        catch(Throwable t)
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
        	VlcFactory.getLogger().v(Tag, exceptionAsString);
        }
	}	
	
	/**
	 * Reports whether the shared media player is playing; false before start, or when getting the
	 * player or calling isPlaying throws.
	 */
	@Override
	public boolean audioIsPlaying()
	{
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return false;
        }
	    
		VlcFactory.getLogger().d(Tag, "VlcSDK audioIsPlaying");
		boolean retVal = false;
		
        try
        {
        	IVlcMediaPlayer player = VlcFactory.getMediaPlayer();
        	retVal = player.isPlaying(); 
        }
        catch(Throwable t)
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
        	VlcFactory.getLogger().v(Tag, exceptionAsString);
        }
        return retVal;
	}
	
	@Override
	public void audioPlay() 
	{
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return;
        }
	    
		VlcFactory.getLogger().d(Tag, "VlcSDK audioPlay");
		
        try
        {
        	IVlcMediaPlayer player = VlcFactory.getMediaPlayer();
        	
        	// A paused player is resumed; any other state, including one already playing, goes to
        	// play.
        	if (player.isPaused()){
        		player.resume(); 
        	}
        	else{
        		player.play();
        	}
        }
        catch(Throwable t)
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
        	VlcFactory.getLogger().v(Tag, exceptionAsString);
        }
	}
	
	@Override
	public void audioPrev() 
	{
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return;
        }
	    
		VlcFactory.getLogger().d(Tag, "VlcSDK audioPrev");
		
        try
        {
        	IVlcMediaPlayer player = VlcFactory.getMediaPlayer();
        	player.prevTrack();
        }
        catch(Throwable t)
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
        	VlcFactory.getLogger().v(Tag, exceptionAsString);
        }
	}
	
	@Override
	public void audioNext() 
	{
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return;
        }
	    
		VlcFactory.getLogger().d(Tag, "VlcSDK audioNext");
		
        try
        {
        	IVlcMediaPlayer player = VlcFactory.getMediaPlayer();
        	player.nextTrack(); 
        }
        catch(Throwable t)
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
        	VlcFactory.getLogger().v(Tag, exceptionAsString);
        }
	}

	@Override
	public void audioPause()
	{
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return;
        }
	    
		VlcFactory.getLogger().d(Tag, "VlcSDK audioPause");
		
        try
        {
        	IVlcMediaPlayer player = VlcFactory.getMediaPlayer();
        	player.pause();
        }
        catch(Throwable t)
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
        	VlcFactory.getLogger().v(Tag, exceptionAsString);
        }
	}

	@Override
	public void audioReleasePlayer()
	{
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return;
        }
	    
		VlcFactory.getLogger().d(Tag, "VlcSDK audioReleasePlayer");
		
        try
        {
        	VlcFactory.releaseMediaPlayer();
        }
        catch(Throwable t)
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
        	VlcFactory.getLogger().v(Tag, exceptionAsString);
        }
	}

	@Override
	public void audioSetProgress(int progress)
	{
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return;
        }
	    
		VlcFactory.getLogger().d(Tag, "VlcSDK setProgress");
		
        try
        {
        	IVlcMediaPlayer player = VlcFactory.getMediaPlayer();
        	// The progress value is passed to seek unchanged; its unit and range are set by the
        	// IVlcMediaPlayer implementation.
        	player.seek(progress);        	
        }
        catch(Throwable t)
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
        	VlcFactory.getLogger().v(Tag, exceptionAsString);
        }
	}

	@Override
	public int audioGetProgress()
	{
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	// Zero is returned before start and after a failure, so callers cannot tell those
        	// cases from real progress of zero.
        	return 0;
        }
	    
		VlcFactory.getLogger().d(Tag, "VlcSDK audioGetProgress");
		
        try
        {
        	IVlcMediaPlayer player = VlcFactory.getMediaPlayer();
        	
        	return player.getProgress();
        }
        catch(Throwable t)
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
        	VlcFactory.getLogger().v(Tag, exceptionAsString);
        }
        return 0;
	}

	@Override
	public boolean audioRegisterPlaybackEvents(IVlcPlaybackEvents rcv) 
	{
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return false;
        }
	    
		VlcFactory.getLogger().d(Tag, "VlcSDK audioRegisterPlaybackEvents");
		
        try
        {
        	// A null receiver yields false without the media player being fetched from VlcFactory.
        	if (null == rcv){
        		return false;
        	}
        	
        	IVlcMediaPlayer player = VlcFactory.getMediaPlayer();
        	return player.registerPlaybackEvents(rcv);
        }
        catch(Throwable t)
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
        	VlcFactory.getLogger().v(Tag, exceptionAsString);
        }
        return false;
	}
	
	@Override
	public void audioUnregisterPlaybackEvents(IVlcPlaybackEvents rcv)
	{
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return;
        }
	    
		VlcFactory.getLogger().d(Tag, "VlcSDK audioUnregisterPlaybackEvents");
		
        try
        {
        	// A null receiver is ignored, so unregistering null is a no-op.
        	if (null != rcv){
        	
	        	IVlcMediaPlayer player = VlcFactory.getMediaPlayer();
	        	player.unregisterPlaybackEvents(rcv);
        	}
        }
        catch(Throwable t)
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
        	VlcFactory.getLogger().v(Tag, exceptionAsString);
        }
	}
	
	/**
	 * Returns the player's media info, or null before start or when getting the player or its info
	 * throws.
	 */
	@Override
	public VlcMediaInfo audioGetMediaInfo()
	{
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return null;
        }
	    
		VlcFactory.getLogger().d(Tag, "VlcSDK audioGetMediaInfo");
		
        try
        {
        	IVlcMediaPlayer player = VlcFactory.getMediaPlayer();
        	return player.getMediaInfo();
        }
        catch(Throwable t)
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
        	VlcFactory.getLogger().v(Tag, exceptionAsString);
        }
        return null;
	}

	@Override
	public void audioPlayAtIndex(int index)
	{
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return;
        }
	    
		VlcFactory.getLogger().d(Tag, "VlcSDK audioPlayAtIndex");
		
        try
        {
        	IVlcMediaPlayer player = VlcFactory.getMediaPlayer();
        	// The index is forwarded to playTrack without any range check here.
        	player.playTrack(index);
        }
        catch(Throwable t)
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
        	VlcFactory.getLogger().v(Tag, exceptionAsString);
        }
	}
	
	@Override
	public void startAudio()
	{
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return;
        }
	    
		VlcFactory.getLogger().d(Tag, "VlcSDK startAudio");
		
        // The player screen is named by a class-name string and launched through the stored
        // context; Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
        // non-activity context such as an application context. There is no try block, so a launch
        // failure reaches the caller.
        Intent playerIntent = new Intent();
        playerIntent.setClassName(mContext, "com.pridevo.sdk.ui.VlcPlayerActivity");
        playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(playerIntent);
    }

	@Override
	public void motionStartDetection(IVlcMotionEvents rcv)
	{
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return;
        }
	    
		VlcFactory.getLogger().d(Tag, "VlcSDK motionStartDetection");
		
		// Unlike the audio methods, the motion calls have no try block, so exceptions from
		// VlcFactory or the detector reach the caller; rcv is passed through even when null.
		IVlcMotionDetection motionMgr = VlcFactory.getMotionDetection();
		motionMgr.startSignificantDetection(rcv);
	}
	
	@Override
	public void motionStopDetection(IVlcMotionEvents rcv)
	{
        if(!mSDKStartCalled) 
        {
        	VlcFactory.getLogger().w(Tag, "call API start method before accessing the API methods");
        	return;
        }
	    
		VlcFactory.getLogger().d(Tag, "VlcSDK motionStopDetection");
		
		// The receiver is handed to stopSignificantDetection as given, with no null check.
		IVlcMotionDetection motionMgr = VlcFactory.getMotionDetection();
		motionMgr.stopSignificantDetection(rcv);
	}

    /**
     * Created lazily by getObj and returned to every later caller.
     */
    private static VlcSDK mInstance;
    /**
     * Static, so shared by every caller; null until start or setContext stores a context.
     */
    private static Context mContext;
    /**
     * Set true at the beginning of start and never reset, not even by stop; it gates every method
     * that checks it.
     */
    private static boolean mSDKStartCalled = false;
	/**
	 * Log tag passed to every logger call in this class.
	 */
	private static final String Tag = "SDK";
}

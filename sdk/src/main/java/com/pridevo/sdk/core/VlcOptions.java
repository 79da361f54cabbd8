package com.pridevo.sdk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import com.brightcove.player.util.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.pridevo.sdk.EVlcWlType;
import com.pridevo.sdk.PridevoSDKService;
import com.pridevo.sdk.VlcSDK;
import com.pridevo.sdk.data.BlackListConfig;
import com.pridevo.sdk.infra.VlcFactory;
import com.pridevo.sdk.infra.VlcRunnable;
import com.pridevo.sdk.infra.VlcThreadPoolInfo;
import com.pridevo.sdk.network.AdminSitesResponse;
import com.pridevo.sdk.network.ConfigParams;
import com.pridevo.sdk.network.LoginResponse;
import com.pridevo.sdk.network.SiteItem;
import com.pridevo.sdk.network.VlcRestClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds all global configuration information used by various SDK components 
 *
 */
public class VlcOptions {
	private static String mSdkKey = "";
	private static String mLocale = "";
	// holds the New Pridevo Client ID which is used for authentication
	private static String mClientId;
	/**
	 * Milliseconds. The settings file gives the interval in seconds, and parseSettings multiplies
	 * it by 1000.
	 */
	private static int mMotionDetectionInterval = 10000;
	// Initial Sync Delay
	private static int mInitInterval;
	// Bypass Mode
	private static int mBypassMode;
	// MaxCacheSize in MB
	private static int mCacheSize;
	// Frequency of the pageload
	private static int mPageLoadInterval;
	// Page Load max Capacity within mPageLoadInterval
	private static int mPageLoadMaxCap;
	// Watermark
	private static int mAddWatermark;
	// Audio Plus. Default value is off.
	private static int mAudioPlus;
	/**
	 * Set only at runtime and never saved; getAudioPlusActive ORs it with the server's mAudioPlus.
	 */
	private static int mForceAudioPlus;
	// Clean Duplicate Cache.
	private static int mCleanDuplicateCache;
	// Version Supported
	private static int mVersionSupported;
	// List of all sites
	private static List<SiteItem> mSites;
	// Location of cache directory		
	private static String mCacheDir;
	// Util code
	private static String mJsUtil;
	// proxy port
	private static int mProxyPort = 9701;
	// adview support
	private static int mAdViewSupport = 0;
	// JSON Blacklist
	private static List<BlackListConfig> mBlackListConfig;
	// JSON Whitelist
	private static List<Pair<EVlcWlType, String>> mWhiteListConfig;
	// store whether Whitelist is controlled by
	// settings.json(if not make an API call)
	private static boolean mForceWhitelist;
	// Whitelist Pageload
	private static boolean mWhitelistPageload;
	// store whether Whitelist api is called or not
	private static boolean mWhiteListApiCalled;

	// Brightcove Plugin Flag
	private static boolean mBrightcovePluginEnabled;

	// SharedPreferences file name
	private static final String PREFS_NAME = "pridevo_settings.dat";
	// JS file name
	private static final String JS_FILE_NAME = "pridevo_js.dat";
	private static final String TEST_SERVER_ADDRESS = "test.sdkhost.example";
	private static final String PRODUCTION_SERVER_ADDRESS = "app.sdkhost.example";
	private static final String SDK_VERSION = "1.0.0.145";

	// One megabyte in bytes
	private static final long MB_TO_BYTES = 1024 * 1024;
	// The Preference Keys
	private static final String KEY_CLIENT_ID = "KEY_CLIENT_ID";
	/**
	 * These strings are the names stored in the preferences file; changing one loses the saved
	 * value at the next load.
	 */
	private static final String KEY_INIT_INTERVAL = "KEY_INIT_INTERVAL";
	private static final String KEY_BYPASS_MODE = "KEY_BYPASS_MODE";
	private static final String KEY_CACHE_SIZE = "KEY_CACHE_SIZE";
	private static final String KEY_PAGELOAD_INTERVAL = "KEY_PAGELOAD_INTERVAL";
	private static final String KEY_PAGELOAD_MAX_CAP = "KEY_PAGELOAD_MAX_CAP";
	private static final String KEY_ADD_WATERMARK = "KEY_ADD_WATERMARK";
	private static final String KEY_CLEAN_DUP_CACHE = "KEY_CLEAN_DUP_CACHE";
	private static final String KEY_VERSION_SUPPORTED = "KEY_VERSION_SUPPORTED";
	private static final String KEY_PROXY_PORT = "KEY_PROXY_PORT";
	private static final String KEY_DEBUG_PROXY = "KEY_DEBUG_PROXY";
	private static final String KEY_ADVIEW_SUPPORT = "KEY_ADVIEW_SUPPORT";

	private static final String OS_NAME = "Android";
	private static final String CACHE_DIR = "cache";

	// Brightcove Plugin Flag
	private static final String BRIGHTCOVE_PLUGIN_FLAG = "BRIGHTCOVE_PLUGIN_FLAG";

	private static final String KEY_AUDIO_PLUS = "KEY_AUDIO_PLUS";

	// Activity Recognition Info
	private static final String ACTIVITY_RECOGNITION_FLAG = "ACTIVITY_RECOGNITION_FLAG";
	private static final String ACTIVITY_RECOGNITION_INTERVAL = "ACTIVITY_RECOGNITION_INTERVAL";

	// Default site's name
	private static final String KEY_DEFAULT_SITE = "KEY_DEFAULT_SITE";

	// Default site
	private static SiteItem mDefaultSite = null;

	// Holds the name of site
	private static String mDefaultSiteName;


	// Stores if Activity Recognition is Enabled / Disabled
	private static boolean mMotionDetectionEnabled = true;

	/**
	 * Store variables into the SharedPrefernces Object
	 */
	public static void saveSettings() {
		// We need to use Global APP Context
		Context context = VlcSDK.getContext();

		SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();

		// A null client id removes the key, so loadSettings reads null back.
		editor.putString(KEY_CLIENT_ID, mClientId);
		editor.putInt(KEY_INIT_INTERVAL, mInitInterval);
		editor.putInt(KEY_BYPASS_MODE, mBypassMode);
		editor.putInt(KEY_CACHE_SIZE, mCacheSize);
		editor.putInt(KEY_PAGELOAD_INTERVAL, mPageLoadInterval);
		editor.putInt(KEY_PAGELOAD_MAX_CAP, mPageLoadMaxCap);
		editor.putInt(KEY_ADD_WATERMARK, mAddWatermark);
		editor.putInt(KEY_AUDIO_PLUS, mAudioPlus);
		editor.putInt(KEY_CLEAN_DUP_CACHE, mCleanDuplicateCache);
		editor.putInt(KEY_VERSION_SUPPORTED, mVersionSupported);
		editor.putInt(KEY_PROXY_PORT, mProxyPort);
		editor.putInt(KEY_ADVIEW_SUPPORT, mAdViewSupport);
		editor.putBoolean(BRIGHTCOVE_PLUGIN_FLAG, mBrightcovePluginEnabled);
		editor.putBoolean(ACTIVITY_RECOGNITION_FLAG, mMotionDetectionEnabled);
		editor.putInt(ACTIVITY_RECOGNITION_INTERVAL, mMotionDetectionInterval);

		// Currently selected site
		editor.putString(KEY_DEFAULT_SITE, mDefaultSiteName);

		// commit writes synchronously on the calling thread, and its result is not checked. Only
		// the fields put above are kept here; sites, blacklist and whitelist come from
		// settings.dat, and the SDK key, locale and forced audio flag are not stored.
		editor.commit();
	}

	private static boolean checkWriteExternalPermission() {
		Context context = VlcSDK.getContext();
		String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
		int res = context.getPackageManager().checkPermission(permission,
				context.getPackageName());
		if (res == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	/**
	 * Load information from the SharedPreferences Object
	 */
	public static void loadSettings() {

		// We need to use Global APP Context
		Context context = VlcSDK.getContext();
		SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);

		mClientId = mPrefs.getString(KEY_CLIENT_ID, null);
		// Initial delay is 10 mins
		mInitInterval = mPrefs.getInt(KEY_INIT_INTERVAL, 10 * 60);
		mBypassMode = mPrefs.getInt(KEY_BYPASS_MODE, 3);
		// Max Cache Size is 400 MB
		mCacheSize = mPrefs.getInt(KEY_CACHE_SIZE, 400);
		// Page Load interval is 10 seconds
		mPageLoadInterval = mPrefs.getInt(KEY_PAGELOAD_INTERVAL, 10);
		// Max Capacity of Request within mPageLoadInterval
		mPageLoadMaxCap = mPrefs.getInt(KEY_PAGELOAD_MAX_CAP, 100);
		// Watermark for videos
		mAddWatermark = mPrefs.getInt(KEY_ADD_WATERMARK, 1);
		// Audio Plus. Default value is off.
		mAudioPlus = mPrefs.getInt(KEY_AUDIO_PLUS, 0);
		mCleanDuplicateCache = mPrefs.getInt(KEY_CLEAN_DUP_CACHE, 0);
		mVersionSupported = mPrefs.getInt(KEY_VERSION_SUPPORTED, 1);
		mDefaultSiteName = mPrefs.getString(KEY_DEFAULT_SITE, "");
		mProxyPort = mPrefs.getInt(KEY_PROXY_PORT, 9701);
		mAdViewSupport = mPrefs.getInt(KEY_ADVIEW_SUPPORT, 0);
		mBrightcovePluginEnabled = mPrefs.getBoolean(BRIGHTCOVE_PLUGIN_FLAG,
				false);
		mMotionDetectionEnabled = mPrefs.getBoolean(ACTIVITY_RECOGNITION_FLAG,
				true);
		mMotionDetectionInterval = mPrefs.getInt(
				ACTIVITY_RECOGNITION_INTERVAL, 10000);

		// Without mounted external storage the internal folder is used.
		if (checkWriteExternalPermission()
				&& VlcSDK.getContext().getExternalFilesDir(getCacheDirName()) != null)
			mCacheDir = VlcSDK.getContext()
					.getExternalFilesDir(getCacheDirName()).toString();
		else
			mCacheDir = VlcSDK.getContext().getDir(getCacheDirName(), 0)
					.toString();

		InputStream inputStream = null;
		// Read the contents of file into String
		try {
			// If the resource is not found, getIdentifier returns 0 and openRawResource throws;
			// the catch below then skips settings.dat as well.
			inputStream = context.getResources().openRawResource(
					context.getResources().getIdentifier("raw/veloceeutils",
							"raw", context.getPackageName()));
			int size;
			size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();

			// byte buffer into a string
			mJsUtil = new String(buffer);
			// Load previously stored settings
			File f = new File(VlcSDK.getContext().getFilesDir(),
					"settings.dat");
			// Runs after the preferences are read, so brightcove_native and motion values in this
			// file override the stored ones. parseSettings writes the same text back to this file.
			if (f.exists()) {
				FileInputStream fin;
				fin = new FileInputStream(f);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(fin));
				StringBuilder sb = new StringBuilder();
				String line = null;
				// readLine drops line breaks; JSON treats them as whitespace, so the joined text
				// parses the same.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
				fin.close();
				parseSettings(sb.toString());
			}
		} catch (Throwable t) {
			// Fields read before a failure keep their new values; nothing is rethrown.
			VlcFactory.getLogger().e("message: ", t.getMessage());
		}
	}

	public static long getActivityRecognitionInterval() {
		// Milliseconds, widened to long.
		return mMotionDetectionInterval;
	}

	/**
	 * Returns Activity Recognition Flag (either true/false)
	 * 
	 * @return boolean
	 */
	public static boolean getActivityRecognitionEnabledFlag() {
		return mMotionDetectionEnabled;
	}

	/**
	 * Updates pridevo module with clientId from registration API
	 * 
	 * @param clientId
	 *            Assigned clientId in registration API response
	 */
	public static void updateRegistrationInfo(String clientId) {
		mClientId = clientId;
		saveSettings();
	}

	/**
	 * Updates pridevo with parameters are defined in LoginResponse Class
	 * 
	 * @param versionSupported
	 *            version supported flag
	 * @param bypassMode
	 *            pridevo bypass mode
	 * @param config
	 *            configured parameters in login API
	 * @param sites
	 *            sites information
	 */
	public static void updateLoginInfo(int versionSupported, int bypassMode,
			ConfigParams config, List<SiteItem> sites) {

		// Version Supported Changed
		if (mVersionSupported != versionSupported) {
			mVersionSupported = versionSupported;

			// Read after mVersionSupported is updated, so both listeners see the new state.
			boolean allowedToRun = VlcOptions.getAllowedToRun();
			VlcSyncManager.getInstance().onVersionSupportedChanged(
					allowedToRun);
			VlcResourceDownloader.getInstance().onVersionSupportedChanged(
					allowedToRun);
		}

		// Check if we are allowed to run; an answer without config has nothing more to apply
		if (VlcOptions.getAllowedToRun() == true && config != null) {
			// Bypass Mode Changed
			if (mBypassMode != bypassMode) {
				int oldValue = mBypassMode;
				mBypassMode = bypassMode;
				LoginResponse.BypassMode newMode = new LoginResponse.BypassMode(
						oldValue, bypassMode);
				VlcSyncManager.getInstance().onBypassModeChanged(newMode);
				VlcPageStats.getInstance().onBypassModeChanged(newMode);
			}

			if (mInitInterval != config.init_interval) {
				mInitInterval = config.init_interval;
				VlcSyncManager.getInstance().onInitIntervalChanged(
						config.init_interval);
			}

			if (mCacheSize != config.cache_size) {
				mCacheSize = config.cache_size;
			}

			if (mPageLoadInterval != config.page_load_interval) {
				mPageLoadInterval = config.page_load_interval;
				VlcPageStats.getInstance().onInitIntervalChanged(
						config.page_load_interval);
			}

			// Assigned without a change check, and no listener is told.
			mPageLoadMaxCap = config.page_load_max_cap;
			mAdViewSupport = config.support_adview;

			if (mAddWatermark != config.add_watermark) {
				mAddWatermark = config.add_watermark;
			}

			if (mAudioPlus != config.audio) {
				mAudioPlus = config.audio;
				VlcSyncManager.getInstance().onAudioPlusChanged(
						config.audio == 0 ? false : true);
			}

			mCleanDuplicateCache = config.clean_duplicate_cache;

			// sites may be null, which clears mSites (see parseSites). This method saves none of
			// these values.
			parseSites(sites);
		}
	}

	public static void updateProxyPort(int client_port) {

		if (mProxyPort != client_port) {
			mProxyPort = client_port;
			PridevoSDKService.restartProxy();
		}
		saveSettings();
	}

	public static boolean getAdViewSupportEnabled() {
		// Any non-zero value enables it.
		return (mAdViewSupport != 0);
	}

	public static void parseSites(List<SiteItem> sites) {
		// Assigned before the null check, so null clears the list and leaves mDefaultSite as it
		// was; updateSiteSubscription calls it this way.
		mSites = sites;
		if (mSites == null)
			return;

		try {
			SiteItem lastSiteChosen = null;
			for (SiteItem curSite : mSites) {
				// Items are changed in place, so a list must pass through here only once or the
				// server address is prefixed twice. Escaped slashes "\/" become "/".
				curSite.icon_url = getServerAddress()
						+ curSite.icon_url.replace("\\/", "/");
				curSite.specificCodeFormat = new ArrayList<SiteItem.SpecificCodeParam>();

				String siteInfo = curSite.site_specific;

				// Modify the site info to be a normal JSON string
				siteInfo = siteInfo.replace("\\n", "");
				siteInfo = siteInfo.replace("\\t", "");
				siteInfo = siteInfo.replace("\\\"", "\"");
				// site_specific arrives as a quoted, escaped string. The replaces drop the
				// two-character sequences \n and \t and unescape \", then the outer quotes are
				// cut; e.g. "{\"videos\":[]}" with its quotes becomes {"videos":[]}. This is
				// outside the inner try, so a null value or one shorter than 2 characters ends the
				// whole loop in the outer catch, and the default site stays unchanged.
				siteInfo = siteInfo.substring(1, siteInfo.length() - 1);

				// A site whose specific code does not parse keeps an empty list; the others and
				// the default site choice go on.
				try {
					JsonElement jelement = new JsonParser().parse(siteInfo);
					JsonObject jobject = jelement.getAsJsonObject();

					// Parse the specific code
					parseSpecificCode(curSite, jobject);
				} catch (Throwable t) {
					VlcFactory.getLogger().e("VlcOptions", "Error parsing site Json " + curSite.name);
				}

				// Check if we have stored previous default site
				if (StringUtil.isEmpty(mDefaultSiteName)) {
					if (curSite.subscribed != 0) {
						lastSiteChosen = curSite;
					}
				} else {
					// If we saved a default site in the preference
					if (mDefaultSiteName.contentEquals(curSite.name)) {
						lastSiteChosen = curSite;
					}
				}
			}

			// No selected site, choose the first one
			if (lastSiteChosen == null)
				lastSiteChosen = mSites.get(0);

			// Set the new default site as first selected
			mDefaultSite = lastSiteChosen;
			// Only the in-memory name changes; saveSettings writes it.
			mDefaultSiteName = mDefaultSite.name;
		} catch (Throwable t) {
			VlcFactory.getLogger().e("VlcOptions",
					"Error parsing site Json");
		}
	}

	/**
	 * This method parses JSON for blacklist and pageload support.
	 * 
	 * @param settingsJson
	 */
	public static void parseSettings(String settingsJson) {
		/*
		 * Sample JSON --> "xblacklist" : { "type" : "regex", "value" : "^https?://.+\\.cdn\\.com/.+", "pageload" : true }
		 * 
		 * 			*OR*
		 * 
		 * "blacklist" : [ "cdn.com" ], "brightcove_native": true/false, "whitelist" : [ { "type": "prefix", "value":
		 * "http://ping=." } ] , "whitelist_force" : true/false "whitelist_pageload" : true/false "motion" : { "enable" : true/false,
		 * "events_interval": 10 }
		 */

		try {
			// Reset first, so a parse failure leaves an empty list rather than the previous one.
			// Fields set before a failure keep their new values; settings.dat is only rewritten
			// after the whole text parses.
			mBlackListConfig = new ArrayList<BlackListConfig>();
			JsonElement jelement = new JsonParser().parse(settingsJson);
			JsonObject jobject = jelement.getAsJsonObject();

			// Old or New Format ?
			JsonArray xblacklistArr = jobject.getAsJsonArray("xblacklist");
			if (xblacklistArr != null) {
				// extract values for xblacklist
				for (int i = 0; i < xblacklistArr.size(); i++) {
					// extract blacklist url and type
					BlackListConfig item = new BlackListConfig();
					JsonElement urlInfo = xblacklistArr.get(i);
					JsonObject blackListObject = urlInfo.getAsJsonObject();

					String type = blackListObject.get("type").getAsString();
					String value = blackListObject.get("value").getAsString();
					item.mUrl = value;

					// Types match case-insensitively; anything unknown falls back to prefix.
					EVlcWlType typeEnum = EVlcWlType.VlcWl_Prefix;
					if (type.equalsIgnoreCase("suffix"))
						typeEnum = EVlcWlType.VlcWl_Suffix;
					else if (type.equalsIgnoreCase("regex"))
						typeEnum = EVlcWlType.VlcWl_Regex;
					else if (type.equalsIgnoreCase("fileext"))
						typeEnum = EVlcWlType.VlcWl_FileExtension;

					item.mType = typeEnum;
					boolean reportPL = false;
					JsonPrimitive plValue = blackListObject
							.getAsJsonPrimitive("pageload");
					if (plValue != null) {
						reportPL = plValue.getAsBoolean();
					}

					item.mReportPL = reportPL;
					mBlackListConfig.add(item);
				}
			} else {
				// extract blacklist whether it's old format.
				JsonArray blacklistArr = jobject.getAsJsonArray("blacklist");
				if (blacklistArr != null) {
					// extract values
					for (int i = 0; i < blacklistArr.size(); i++) {
						BlackListConfig item = new BlackListConfig();
						JsonElement urlInfo = blacklistArr.get(i);
						String blackListUrl = urlInfo.getAsString();

						// Fill item
						item.mReportPL = false;
						// Old-format entries are always prefix matches with no page-load
						// reporting.
						item.mType = EVlcWlType.VlcWl_Prefix;
						item.mUrl = blackListUrl;
						mBlackListConfig.add(item);
					}
				}
			}

			// parse brightcove_native flag that controls Brightcove plugin as
			// native plugin.
			JsonPrimitive brightcoveNative = jobject
					.getAsJsonPrimitive("brightcove_native");
			// These flags change only when their key is present, so a missing key keeps the value
			// from an earlier call.
			if (brightcoveNative != null) {
				mBrightcovePluginEnabled = brightcoveNative.getAsBoolean();
			}

			JsonPrimitive whitelistForce = jobject
					.getAsJsonPrimitive("whitelist_force");
			if (whitelistForce != null) {
				mForceWhitelist = whitelistForce.getAsBoolean();
			}

			JsonPrimitive whitelistPageload = jobject
					.getAsJsonPrimitive("whitelist_pageload");
			if (whitelistPageload != null) {
				mWhitelistPageload = whitelistPageload.getAsBoolean();
			}

			// Store whitelist config if there's info in settings.dat and
			// whitelist-force is true or not made api call yet.
			if (mForceWhitelist || !mWhiteListApiCalled) {
				// whitelist : [ { type, value },... ]
				mWhiteListConfig = new ArrayList<Pair<EVlcWlType, String>>();
				JsonArray whitelistArr = jobject.getAsJsonArray("whitelist");
				if (whitelistArr != null) {
					for (int i = 0; i < whitelistArr.size(); i++) {
						JsonElement urlInfo = whitelistArr.get(i);
						JsonObject whitelistObject = urlInfo.getAsJsonObject();

						String type = whitelistObject.get("type").getAsString();
						String value = whitelistObject.get("value")
								.getAsString();

						EVlcWlType typeEnum = EVlcWlType.VlcWl_Prefix;
						if (type.equalsIgnoreCase("suffix"))
							typeEnum = EVlcWlType.VlcWl_Suffix;
						else if (type.equalsIgnoreCase("regex"))
							typeEnum = EVlcWlType.VlcWl_Regex;
						else if (type.equalsIgnoreCase("fileext"))
							typeEnum = EVlcWlType.VlcWl_FileExtension;
						mWhiteListConfig.add(new Pair<EVlcWlType, String>(typeEnum, value));
					}
				}
			}

			// Parse "motion" JSON
			JsonObject motionObj = jobject.getAsJsonObject("motion");
			if (motionObj != null) {
				JsonPrimitive enabled = motionObj
						.getAsJsonPrimitive("enable");
				if (enabled != null) {
					mMotionDetectionEnabled = enabled.getAsBoolean();
				}
				JsonPrimitive interval = motionObj
						.getAsJsonPrimitive("events_interval");
				if (interval != null) {
					// Seconds to milliseconds, e.g. 10 gives 10000.
					mMotionDetectionInterval = interval.getAsInt() * 1000;
				}
			}

			// Flush file
			File f = new File(VlcSDK.getContext().getFilesDir(),
					"settings.dat");
			FileOutputStream fos;

			// false truncates the file; the exact text that parsed is stored so loadSettings can
			// replay it.
			fos = new FileOutputStream(f, false);
			fos.write(settingsJson.getBytes());
			fos.flush();
			fos.close();
		} catch (Throwable t) {
			VlcFactory.getLogger().e("VlcOptions",
					"Error parsing blacklist Json");
		}
	}

	/**
	 * Sets whitelist configuration unless the whitelist is forced by settings.
	 * 
	 * @param whitelist
	 *            object which has type and value of whitelist url. Type can be "prefix", "suffix", "regex"
	 */
	public static void setWhiteListConfig(List<Pair<EVlcWlType, String>> whitelist) {
		// Set even when forced, so from then on parseSettings reads the file's whitelist only
		// while forced.
		mWhiteListApiCalled = true;
		if (!mForceWhitelist) {
			mWhiteListConfig = whitelist;
		}
	}

	/**
	 * Returns whitelist page load flag.
	 * 
	 * @return boolean whitelist page load flag.
	 */
	public static boolean getWhitelistPageload() {
		return mWhitelistPageload;
	}

	// Parse the site Specific Code
	private static void parseSpecificCode(SiteItem curSite, JsonObject jobject) {
		/*
		 * jobject has following format { "videos": [ { "name": "JW Player", "fn": "f'@'i", "mime": "text\/html", "phrase":
		 * "jwplayer(\"player\").setup({" } ] }
		 */
		JsonArray videoArr = jobject.getAsJsonArray("videos");
		if (videoArr != null) {
			for (int i = 0; i < videoArr.size(); i++) {
				SiteItem.SpecificCodeParam params = new SiteItem.SpecificCodeParam();
				JsonElement videoInfo = videoArr.get(i);
				JsonObject jvideoObj = videoInfo.getAsJsonObject();
				params.name = jvideoObj.get("name").getAsString();
				String functionFormat = jvideoObj.get("fn").getAsString();
				// Every "@" becomes "s", e.g. "f'@'i" becomes "f's'i". A missing key throws;
				// entries added before it stay, and parseSites logs the error.
				params.fn = functionFormat.replace("@", "s");
				params.mime = jvideoObj.get("mime").getAsString();
				params.phrase = jvideoObj.get("phrase").getAsString();
				curSite.specificCodeFormat.add(params);
			}
		}
	}

	public static boolean getAllowedToRun() {
		// Any non-zero value allows running.
		return mVersionSupported != 0 ? true : false;
	}

	public static String getServerAddress() {
		// Over TLS, so the utility script and the server's answers can't be changed on the way.
		return "https://" + PRODUCTION_SERVER_ADDRESS;
	}

	public static String getDeviceId() {
		Context context = VlcSDK.getContext();
		// ANDROID_ID is equal to device ID
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Case-sensitive. A model that already starts with the manufacturer is used alone, so the
		// name isn't repeated.
		if (model.startsWith(manufacturer)) {
			return VlcUtils.capitalize(model);
		} else {
			return VlcUtils.capitalize(manufacturer) + " " + model;
		}
	}

	public static int getBypassMode() {
		return mBypassMode;
	}

	public static boolean getAudioPlusActive() {
		// On when either the server value or the local force flag is non-zero.
		if (mAudioPlus != 0 || mForceAudioPlus != 0) {
			return true;
		}
		return false;
	}

	public static void setForceAudioPlus(boolean enable) {
		mForceAudioPlus = enable ? 1 : 0;
	}

	public static String getFullCacheDir() {
		return mCacheDir;
	}

	public static String getCacheDirName() {
		return CACHE_DIR;
	}

	public static String getOSType() {
		return OS_NAME + " " + Build.VERSION.RELEASE;
	}

	/**
	 * Gets SDK key
	 */
	public static String getSdkKey() {
		return mSdkKey;
	}

	public static void setSdkKey(String key) {

		mSdkKey = key;
	}

	public static String getSDKVersion() {
		return SDK_VERSION;
	}

	public static String getVersion() {
		String version = "";
		try {
			Context context = VlcSDK.getContext();
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Empty when the package lookup fails.
		return version;
	}

	public static String getClientId() {
		return mClientId;
	}

	public static boolean isRegistered() {
		// False for both null and "".
		return !TextUtils.isEmpty(mClientId);
	}

	/**
	 * The default of 600 seconds gives 600000.
	 */
	public static int getInitIntervalInMillis() {
		return mInitInterval * 1000;
	}

	public static boolean getAddWatermark() {
		return (mAddWatermark != 0);
	}

	/**
	 * Returns MaxCacheSize in bytes.
	 * 
	 * @return cache size in bytes.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static long getMaxCacheSizeInBytes() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		long sizeReduction = 0;
		// Example with 400 MB configured: 700 MB free gives a 324 MB reduction and leaves 76 MB of
		// cache. With 100 MB free the reduction would be 924 MB, capped at 400, giving 0. The
		// result is never negative, and MB_TO_BYTES is long, so the products don't overflow int.
		long availableSpace = availableBlocks * blockSize;
		// Reduce by the shortfall under 1GB, at most the whole cache size
		if (availableSpace < (1024 * MB_TO_BYTES)) {
			sizeReduction = 1024 * MB_TO_BYTES - availableSpace;
			if (sizeReduction > (mCacheSize * MB_TO_BYTES)) {
				sizeReduction = (mCacheSize * MB_TO_BYTES);
			}
		}
		return (mCacheSize * MB_TO_BYTES) - sizeReduction;
	}

	public static SiteItem getCurrentSite() {
		return mDefaultSite;
	}

	public static void setCurrentSite(String homeURL) {
		if (mSites == null)
			return;

		// Choosing the current site again returns before the reset and save below.
		if (mDefaultSite != null
				&& mDefaultSite.home_url.equalsIgnoreCase(homeURL))
			return;

		for (SiteItem site : mSites) {
			if (site.home_url.equalsIgnoreCase(homeURL)) {
				mDefaultSite = site;
				mDefaultSiteName = mDefaultSite.name;
				break;
			}
		}
		// Runs even when no site matches homeURL; the current site then stays as it was.
		VlcRestClient.changeAudioGroupBG();
		VlcFactory.getMediaPlayer().reset();
		saveSettings();
	}

	public static List<SiteItem> getSites() {
		return mSites;
	}

	public static void updateSiteSubscription(List<String> siteIDs) {
		// Clears mSites first, so getSites returns null and setCurrentSite does nothing until
		// parseSites gets a list again; the default site is kept.
		parseSites(null);
		VlcUpdateSiteSubscriptionRunnable runnable = new VlcUpdateSiteSubscriptionRunnable(
				siteIDs);
		VlcFactory.getExecuterService().submitTaskOnThreadPool(runnable);
	}

	static class VlcUpdateSiteSubscriptionRunnable extends VlcRunnable {
		List<String> mSubscribedSites;

		public VlcUpdateSiteSubscriptionRunnable(List<String> siteIDs) {
			super(VlcThreadPoolInfo.General);
			mSubscribedSites = siteIDs;
		}

		@Override
		protected void vlcRunnable_run() throws Exception {
			AdminSitesResponse adminResponse = VlcRestClient
					.doAdminSites(mSubscribedSites);

			if (adminResponse == null)
				return;
		}
	}

	public static Proxy getProxy() {
		// Built from the current port, which loadSettings and updateProxyPort may change.
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", mProxyPort));
	}

	public static int getPageStatsMaxCapacity() {
		return mPageLoadMaxCap;
	}

	public static int getPageLoadIntervalInMillis() {
		// The default of 10 seconds gives 10000.
		return mPageLoadInterval * 1000;
	}

	public static String getLocale() {
		return mLocale;
	}

	public static void setLocale(String locale) {
		mLocale = locale;
	}

	public static int getProxyPort() {
		return mProxyPort;
	}

	public static String getProxyURL() {
		// Locale.US keeps the port in ASCII digits whatever the device locale.
		return String.format(Locale.US, "http://127.0.0.1:%d", getProxyPort());
	}

	public static boolean getBrightcovePluginEnabled() {
		return mBrightcovePluginEnabled;
	}

	/**
	 * Updates Util file and stores it in cache location
	 * 
	 * @param jsPath
	 *            full path of Util file on web server
	 */
	public static void updateJSFile(String jsPath) {

		final String jsURL = getServerAddress() + jsPath;
		// Download and read run on a new thread, so the caller returns at once and mJsUtil changes
		// later. If downloadFile fails, the earlier script stays.
		new Thread() {
			public void run() {
				if (downloadFile(jsURL)) {
					String cacheDir = VlcSDK.getContext().getCacheDir()
							.getAbsolutePath();
					File fl = new File(cacheDir + "/" + JS_FILE_NAME);
					FileInputStream fin;
					StringBuilder sb = new StringBuilder();
					try {
						fin = new FileInputStream(fl);
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(fin));
						String line = null;
						// we are reading the data till the end of this file
						while ((line = reader.readLine()) != null) {
							// Line breaks are put back, unlike for settings.dat, since a script's
							// // comments would otherwise run into the following lines.
							sb.append(line).append("\n");
						}
						reader.close();
						fin.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					mJsUtil = sb.toString();
				}
			}
		}.start();
	}

	/**
	 * Returns util source
	 * 
	 * @return utility JS String
	 */
	public static String getJSUtilityCode() {
		return mJsUtil;
	}

	/**
	 * Returns a list of black list config objects. Each object contains blacklisturl, Pageload flag and type
	 * 
	 * @return list of blacklist config
	 */
	public static List<BlackListConfig> getBlacklistConfig() {
		return mBlackListConfig;
	}

	/**
	 * Returns the current WhiteList Config.
	 * 
	 * @return Pair object which contains white list type and white url list
	 */
	public static List<Pair<EVlcWlType, String>> getWhitelistConfig() {
		return mWhiteListConfig;
	}

	/**
	 * Downloads utility file
	 * 
	 * @param urlStr
	 *            location of javascript file on Web Servre
	 * @return status of download
	 */
	private static boolean downloadFile(String urlStr) {
		InputStream is;
		FileOutputStream output;
		HttpURLConnection con;
		try {
			URL url = new URL(urlStr);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.setDoInput(true);
			con.connect();
			is = con.getInputStream();
			int redBytes;
			byte[] b = new byte[1024];
			String cacheDir = VlcSDK.getContext().getCacheDir()
					.getAbsolutePath();
			// false opens the file for overwrite, replacing any earlier download.
			output = new FileOutputStream(cacheDir + "/" + JS_FILE_NAME, false);
			while ((redBytes = is.read(b)) != -1) {

				output.write(b, 0, redBytes);
			}
			con.disconnect();
			output.close();
		} catch (Throwable t) {
			t.printStackTrace();
			return false;
		}

		return true;
	}
}

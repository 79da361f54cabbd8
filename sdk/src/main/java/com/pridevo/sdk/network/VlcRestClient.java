/*
 * Wraps the server's REST API in static methods backed by one shared Retrofit adapter and service
 * proxy, both built when the class is first loaded, using the server address read at that moment.
 * Each operation comes as a blocking do* variant that returns the parsed response, or a *BG
 * variant that passes a Retrofit callback and logs failures. A single static cookie string carries
 * the session: the register and login callbacks copy the Set-Cookie value from the reply into it,
 * and a request interceptor attaches it as a Cookie header to every later call whenever it is
 * non-empty. Most calls hand the parsed reply to its own handleResponse, so processing of server
 * data lives in the response classes.
 */
package com.pridevo.sdk.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pridevo.sdk.core.VlcOptions;
import com.pridevo.sdk.core.VlcSyncManager;
import com.pridevo.sdk.data.DownloadItem;
import com.pridevo.sdk.data.VlcResourceStats;
import com.pridevo.sdk.infra.VlcFactory;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

/**
 * Class: VlcRestClient<br>
 * Package: com.pridevo.sdk.network<br>
 * This is the Object Oriented API to access the Pridevo server using the Rest
 * API.<br>
 * 
 */
public class VlcRestClient {

	private static final String Tag = "VlcRestClient";

	/**
	 * Prefix joined with each endpoint name in the VlcAPIService annotations, so api_login becomes
	 * the relative path /api/v_login on the configured server.
	 */
	static final String API_PATH = "/api/";
	static final String api_register = "v_register";
	static final String api_login = "v_login";
	static final String api_init = "v_init";
	static final String api_page_load = "v_page_load";
	static final String api_event = "v_event";
	static final String api_adminsites = "v_adminsites";
	static final String api_report = "v_report";
	static final String api_get_sites = "v_get_sites";
	/**
	 * Same value as api_report, so both names address the one v_report endpoint.
	 */
	static final String api_get_report = "v_report";
	static final String api_get_playlist = "v_getplaylist";
	static final String api_update_client_audio_group_by_site = "v_update_client_audio_group_by_site";

	/**
	 * Values for EventRequest.event; doEvent sends download_report.
	 */
	static final String api_event_critical_error = "critical_error";
	static final String api_event_error = "error";
	static final String api_event_cache_size = "cache_size";
	static final String api_event_download_report = "download_report";

	/**
	 * Same text as the authentication error that VlcRestResponse.receivedAuthError compares
	 * against.
	 */
	static final String Session_Expired_Error = "client not authenticated";

	/**
	 * Installed as the process-wide default cookie handler, accepting all cookies, when the
	 * adapter is built.
	 */
	private static CookieManager mCookieManager = new CookieManager();
	/**
	 * Session cookie text shared by every request; null or empty means no Cookie header is sent.
	 * Written by setCookies and by the register and login success callbacks.
	 */
	private static String cookies = null;

	/**
	 * Declared before restAdapter because static fields initialize top to bottom; placed after it,
	 * the builder would receive this field while it is still null.
	 */
	private static final RequestInterceptor COOKIES_REQUEST_INTERCEPTOR = new RequestInterceptor() {

		@Override
		public void intercept(RequestFacade request) {
			if (VlcRestClient.cookies != null && VlcRestClient.cookies.length() > 0) {
				request.addHeader("Cookie", VlcRestClient.cookies);
			}
		}
	};

	/**
	 * Built during class initialization, so VlcOptions.getServerAddress must already return the
	 * right address before any member of this class is first touched; later changes to the address
	 * do not reach this adapter.
	 */
	static RestAdapter restAdapter = getRestAdapter();

	/**
	 * Proxy used by every call below; holds null if creating it threw inside getApiInterface.
	 */
	static VlcAPIService apiService = getApiInterface();

	public static String getCookies() {
		return cookies;
	}

	/**
	 * Replaces the session cookie the interceptor sends on all subsequent requests; passing null
	 * or an empty string sends none.
	 */
	public static void setCookies(String cookies) {
		VlcRestClient.cookies = cookies;
	}

	/**
	 * Scans headers in order and returns the value of the first header named exactly Set-Cookie,
	 * with a case-sensitive match, so with two Set-Cookie headers only the first is kept. Returns
	 * null when there is none, which clears the stored cookie in the callers.
	 */
	private static String getCookieString(Response r) {

		for (Header h : r.getHeaders()) {
			if (h.getName() != null && h.getName().equals("Set-Cookie")) {
				return h.getValue();
			}
		}
		return null;
	}

	/**
	 * Builds a new adapter only while the static field is still null, and otherwise returns the
	 * existing one, so repeated calls do not rebuild it.
	 */
	private static RestAdapter getRestAdapter() {

		RestAdapter restAdapter = null;

		if (VlcRestClient.restAdapter == null) {
			mCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
			// Sets the JVM-wide default handler, which every HTTP stack in the process that
			// consults CookieHandler.getDefault will see.
			CookieHandler.setDefault(mCookieManager);

			// Setup the API endpoint...
			RestAdapter.Builder adapterBuilder = new RestAdapter.Builder();

			// Setup the endpoint url..
			String srvr = VlcOptions.getServerAddress();
			VlcFactory.getLogger().d(Tag, "Server address:" + srvr);
			adapterBuilder.setEndpoint(srvr);

			// Use GsonConverter and disable HTML escaping.
			Gson gs = new GsonBuilder().disableHtmlEscaping().create();
			// Without HTML escaping, Gson writes characters such as <, > and & as-is in request
			// bodies instead of as unicode escapes.
			adapterBuilder.setConverter(new GsonConverter(gs));

			// Create a Request Interceptor for cookies header.
			adapterBuilder.setRequestInterceptor(COOKIES_REQUEST_INTERCEPTOR);

			// finally, setup the call log in the API object.
			adapterBuilder.setLogLevel(RestAdapter.LogLevel.BASIC).setLog(new RestAdapter.Log() {
				@Override
				public void log(String msg) {
					// BASIC level logs the request method and URL plus the response status and
					// timing, routed to the SDK logger at debug level.
					VlcFactory.getLogger().d(Tag, msg);
				}
			});

			adapterBuilder.setClient(new OkClient());

			restAdapter = adapterBuilder.build();

		}

		else {
			restAdapter = VlcRestClient.restAdapter;
		}
		return restAdapter;
	}

	/**
	 * Builds the adapter if it is missing, then creates the Retrofit proxy; any exception is
	 * printed and swallowed, giving null.
	 */
	public static VlcAPIService getApiInterface() {

		VlcAPIService pridevoAPI = null;
		try {
			if (VlcRestClient.restAdapter == null)
				VlcRestClient.restAdapter = getRestAdapter();

			pridevoAPI = VlcRestClient.restAdapter.create(VlcAPIService.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pridevoAPI;
	}

	/**
	 * Register synchronous call.
	 * 
	 * @return
	 */
	public static RegisterResponse doRegister() {
		RegisterRequest request = new RegisterRequest();
		// Blocking; returns the reply as is, without storing its cookie or calling handleResponse
		// as registerBG does. Network or HTTP failures reach the caller as a thrown RetrofitError.
		return apiService.registerB(request);
	}

	/**
	 * Register asynchronous call.
	 */
	public static void registerBG() {

		RegisterRequest request = new RegisterRequest();

		Callback<RegisterResponse> callback = new Callback<RegisterResponse>() {

			@Override
			public void failure(RetrofitError error) {
				VlcFactory.getLogger().d(Tag, "Registration Failed:" + error);

			}

			@Override
			public void success(RegisterResponse r, Response response) {
				VlcFactory.getLogger().d(Tag, "Registration OK response:" + response);
				// The cookie is stored before handleResponse runs, so any request issued from it
				// already carries the new session.
				String cookiesStr = getCookieString(response);
				setCookies(cookiesStr);
				r.handleResponse();
			}
		};

		apiService.register(request, callback);
	}

	/**
	 * Login Asynchronous call.
	 */
	public static void loginBG() {

		LoginRequest request = new LoginRequest();

		Callback<LoginResponse> callback = new Callback<LoginResponse>() {

			@Override
			public void failure(RetrofitError error) {
				VlcFactory.getLogger().d(Tag, "Login Failed:" + error);

				// If login failed and the client is not registered,
				// we're registering it
				if (!VlcOptions.isRegistered()) {
					// Any failure, including a network error, triggers registration when
					// VlcOptions reports the client as unregistered; login itself is not retried
					// here.
					VlcRestClient.registerBG();
				}

			}

			@Override
			public void success(LoginResponse r, Response response) {
				VlcFactory.getLogger().d(Tag, "Login OK response:" + response);
				String cookiesStr = getCookieString(response);
				setCookies(cookiesStr);
				r.handleResponse();
			}
		};

		apiService.login(request, callback);
	}

	/**
	 * Init Asynchronous call.
	 */
	public static void initBG() {

		InitRequest request = new InitRequest();

		Callback<InitResponse> callback = new Callback<InitResponse>() {

			@Override
			public void failure(RetrofitError error) {
				VlcFactory.getLogger().d(Tag, "Init Failed:" + error);
			}

			@Override
			public void success(InitResponse r, Response response) {
				VlcFactory.getLogger().d(Tag, "Init OK response:" + response);
				// Init stores no cookie; it uses whichever one an earlier login or register saved.
				r.handleResponse();
			}
		};

		apiService.init(request, callback);
	}

	/**
	 * Init Synchronous call.
	 * 
	 * @return
	 */
	public static InitResponse doInit() {
		InitRequest request = new InitRequest();
		InitResponse resp = apiService.initB(request);
		resp.handleResponse();
		return resp;
	}

	/**
	 * Login synchronous call.
	 * 
	 * @return
	 */
	public static LoginResponse doLogin() {
		LoginRequest request = new LoginRequest();
		// Unlike loginBG, the Set-Cookie header is not read here, so the stored session cookie is
		// left unchanged.
		LoginResponse resp = apiService.loginB(request);
		resp.handleResponse();
		return resp;
	}

	/**
	 * Page Load Synchronous call.
	 * 
	 * @param pageloadStartTime
	 * @param totalResourceBytes
	 * @param totalCachedResourceBytes
	 * @param totalResources
	 * @param loadedResources
	 * @return
	 */
	public static PageLoadResponse doPageLoad(long pageloadStartTime, long totalResourceBytes,
			long totalCachedResourceBytes, int totalResources, List<VlcResourceStats> loadedResources) {
		// Sends the measures it is given; the timings, cached count, label and article are not
		// among them and go out empty.
		PageLoadRequest request = new PageLoadRequest();
		request.setResourceData(pageloadStartTime, totalResourceBytes, totalCachedResourceBytes, totalResources,
				loadedResources, 0, 0, 0, 0, 0, null, null, null);
		return apiService.pageLoadB(request);
	}

	/**
	 * PageLoad Asynchronous call.
	 * 
	 * @param pageloadStartTime
	 * @param totalResourceBytes
	 * @param totalCachedResourceBytes
	 * @param totalResources
	 * @param loadedResources
	 */
	public static void pageLoadBG(long pageloadStartTime, long totalResourceBytes, long totalCachedResourceBytes,
			int totalResources, List<VlcResourceStats> loadedResources, float firstResponseTime, float totalLoadTime,
			float avgResponseTime, float avgBandwidth, int totalCachedResources, String label, String articleUrl,
			String articleTitle) {

		PageLoadRequest request = new PageLoadRequest();
		// All thirteen values are forwarded to the request in the same order as the parameters.
		request.setResourceData(pageloadStartTime, totalResourceBytes, totalCachedResourceBytes, totalResources,
				loadedResources, firstResponseTime, totalLoadTime, avgResponseTime, avgBandwidth, totalCachedResources,
				label, articleUrl, articleTitle);

		Callback<PageLoadResponse> callback = new Callback<PageLoadResponse>() {

			@Override
			public void failure(RetrofitError error) {
				VlcFactory.getLogger().d(Tag, "PageLoad Failed:" + error);

			}

			@Override
			public void success(PageLoadResponse r, Response response) {
				VlcFactory.getLogger().d(Tag, "PageLoad OK response:" + response);

				// Only this callback guards against a null body; the others call handleResponse
				// directly.
				if (r != null) {
					r.handleResponse();
				}
			}
		};

		apiService.pageLoad(request, callback);
	}

	/**
	 * AdminSites Synchronous call.
	 * 
	 * @param subscribedSitesIds
	 * @return
	 */
	public static AdminSitesResponse doAdminSites(List<String> subscribedSitesIds) {
		AdminSitesRequest request = new AdminSitesRequest();
		// The caller's list is assigned directly rather than copied, and a null list passes
		// through as is.
		request.sites = subscribedSitesIds;
		AdminSitesResponse resp = apiService.adminSitesB(request);
		resp.handleResponse();
		return resp;
	}

	/**
	 * AdminSites Asynchronous call.
	 */
	public static void adminSitesBG() {

		// No sites are set here, so the request carries whatever AdminSitesRequest holds after
		// construction.
		AdminSitesRequest request = new AdminSitesRequest();

		Callback<AdminSitesResponse> callback = new Callback<AdminSitesResponse>() {

			@Override
			public void failure(RetrofitError error) {
				VlcFactory.getLogger().d(Tag, "AdminSites Failed:" + error);

			}

			@Override
			public void success(AdminSitesResponse r, Response response) {
				VlcFactory.getLogger().d(Tag, "AdminSites OK response:" + response);
				r.handleResponse();

			}
		};

		apiService.adminSites(request, callback);
	}

	/**
	 * Event Asynchronous call.
	 */
	public static void eventBG() {

		// The request is sent as constructed; no event name is assigned here, unlike doEvent.
		EventRequest request = new EventRequest();

		Callback<EventResponse> callback = new Callback<EventResponse>() {

			@Override
			public void failure(RetrofitError error) {
				VlcFactory.getLogger().d(Tag, "Event Failed:" + error);

			}

			@Override
			public void success(EventResponse r, Response response) {
				VlcFactory.getLogger().d(Tag, "Event OK response:" + response);
				r.handleResponse();

			}
		};

		apiService.event(request, callback);
	}

	/**
	 * Event Synchronous call.
	 * 
	 * @param reportItems
	 * @return
	 */
	public static EventResponse doEvent(List<DownloadItem> reportItems) {

		// Reporting is only enabled when bit 0 of the bypass mode is set
		if ((VlcOptions.getBypassMode() & LoginResponse.BypassMode.EnableCacheBit) == 0)
			return null;

		EventRequest request = new EventRequest();
		// Each report is tagged download_report; items are appended in list order, and a null list
		// sends the event with no resources.
		request.event = api_event_download_report;

		// Fill the report data
		if (reportItems != null) {
			for (DownloadItem item : reportItems) {
				request.addResource(item);
			}
		}
		// Callers receive null rather than a response whenever the cache bit is clear, so they
		// must check before use.
		EventResponse resp = apiService.eventB(request);
		resp.handleResponse();
		return resp;
	}

	/**
	 * Retrofit API interface.
	 * 
	 */
	public interface VlcAPIService {

		/**
		 * Each endpoint appears twice on the same path: the void form taking a Callback runs
		 * asynchronously, while the form returning a value blocks the calling thread.
		 */
		@POST(API_PATH + api_register)
		void register(@Body RegisterRequest object, Callback<RegisterResponse> cb);

		@POST(API_PATH + api_register)
		RegisterResponse registerB(@Body RegisterRequest object);

		@POST(API_PATH + api_login)
		void login(@Body LoginRequest object, Callback<LoginResponse> cb);

		@POST(API_PATH + api_login)
		LoginResponse loginB(@Body LoginRequest object);

		@POST(API_PATH + api_init)
		void init(@Body InitRequest object, Callback<InitResponse> cb);

		@POST(API_PATH + api_init)
		InitResponse initB(@Body InitRequest object);

		@POST(API_PATH + api_page_load)
		void pageLoad(@Body PageLoadRequest object, Callback<PageLoadResponse> cb);

		@POST(API_PATH + api_page_load)
		PageLoadResponse pageLoadB(@Body PageLoadRequest object);

		@POST(API_PATH + api_adminsites)
		void adminSites(@Body AdminSitesRequest object, Callback<AdminSitesResponse> cb);

		@POST(API_PATH + api_adminsites)
		AdminSitesResponse adminSitesB(@Body AdminSitesRequest object);

		@POST(API_PATH + api_event)
		void event(@Body EventRequest object, Callback<EventResponse> cb);

		@POST(API_PATH + api_event)
		EventResponse eventB(@Body EventRequest object);

		/**
		 * Only a blocking form exists for this GET, which sends no request body.
		 */
		@GET(API_PATH + api_get_playlist)
		PlaylistResponse getPlaylistB();

		/**
		 * Only an asynchronous form exists, using the generic VlcRestResponse as its reply type.
		 */
		@POST(API_PATH + api_update_client_audio_group_by_site)
		void updateAudioGroup(@Body ChangeAudioGroupRequest object, Callback<VlcRestResponse> cb);

	}

	public interface VlcCallbackInterface {

		public void onSuccess();

		public void onFailure();
	}

	public interface VlcCallbackInterfaceInit {

		public void onSuccess(InitResponse resp);

		public void onFailure();
	}

	/**
	 * Update sites AudioGroupBG
	 */
	public static void changeAudioGroupBG() {

		ChangeAudioGroupRequest request = new ChangeAudioGroupRequest();

		Callback<VlcRestResponse> callback = new Callback<VlcRestResponse>() {

			@Override
			public void success(VlcRestResponse r, Response response) {
				VlcFactory.getLogger().d(Tag, "changeAudioGroupBG success:" + response);
				// Success refreshes the playlist without inspecting the reply, so an error string
				// in its body does not stop the refresh.
				VlcSyncManager.getInstance().updatePlaylist();
			}

			@Override
			public void failure(RetrofitError error) {

				// Logged at error level, unlike the debug-level failure logs of the other calls.
				VlcFactory.getLogger().e(Tag, "changeAudioGroupBG Failed:" + error);

			}
		};

		apiService.updateAudioGroup(request, callback);

	}

	public static PlaylistResponse getPlaylist() {
		// Blocking GET; handleResponse runs before the response is returned to the caller.
		PlaylistResponse resp = apiService.getPlaylistB();
		resp.handleResponse();
		return resp;
	}
}

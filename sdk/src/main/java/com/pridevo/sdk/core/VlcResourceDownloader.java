/*
 * Keeps a local cache of web resources (images, MP4/MP3 files, HLS playlists and chunks, YouTube
 * videos), serves them back, and trims the cache when it grows too large. enqueue submits a
 * background task that probes each URL's content type and routes it to the YouTube, HLS or
 * plain-file path. Files are handed to the download service, whose completion callback is
 * process(); process writes the cache record, may watermark the file and reports the item to the
 * sync manager. Readers look up records by URL and open the stored file. A single instance shares
 * one cache database, which is opened and closed by tasks on the CacheMgr pool.
 */
package com.pridevo.sdk.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.pridevo.sdk.data.CacheItem;
import com.pridevo.sdk.data.DownloadItem;
import com.pridevo.sdk.data.VlcCacheDataSource;
import com.pridevo.sdk.infra.IVlcConnectivityService;
import com.pridevo.sdk.infra.UrlFilter;
import com.pridevo.sdk.infra.VlcFactory;
import com.pridevo.sdk.infra.VlcRunnable;
import com.pridevo.sdk.infra.VlcThreadPoolInfo;
import com.pridevo.sdk.network.LoginResponse;
import com.pridevo.sdk.video.HLSExtractor;
import com.pridevo.sdk.video.YouTubeExtractor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class VlcResourceDownloader implements IVlcResourceDownloadProcess{

	private static final String Tag="VlcResourceDownloader";
	/**
	 * The value is in seconds: 60 * 60 * 24 * 7 = 604800. It is passed as the max-age argument of
	 * every cache record created here.
	 */
	private static final int ONE_WEEK = 60 * 60 * 24 * 7; // max time we cache items for
	/**
	 * Only HLS media chunk URLs count toward this limit; key files are always queued in full.
	 */
	private static final int MAX_CHUNKS = 50;	//Maximum video chunks to download
	
	/**
	 * The first call builds the instance, and the constructor may queue opening of the database.
	 * Later calls return the same object.
	 */
	public static VlcResourceDownloader getInstance()
	{
		if(mThis == null)
			mThis = new VlcResourceDownloader();
		
		return mThis;
	}
	
    public void enqueue(List<DownloadItem> downloadList) {
        // A list is dropped with nothing downloaded unless the cache bit is set in the bypass
        // mode. For example, a mode that holds only other bits returns here.
        if ((VlcOptions.getBypassMode() & LoginResponse.BypassMode.EnableCacheBit) == 0) {
            return;
        }
        VlcUpdateCacheRunnable runnable = new VlcUpdateCacheRunnable(downloadList);
        VlcFactory.getExecuterService().submitTaskOnThreadPool(runnable);
    }

    /**
     * Unlike enqueue, this does not check the bypass mode. The trim always runs as a background
     * task.
     */
    public void checkCacheSize(List<DownloadItem> disposableItems) {
        VlcLimitCacheSizeRunnable runnable = new VlcLimitCacheSizeRunnable(disposableItems);
        VlcFactory.getExecuterService().submitTaskOnThreadPool(runnable);
    }
	
	/**
	 * This is the download service's completion callback: downloadFileToCache passes getInstance()
	 * as the listener. The database write happens later, on the pool, not on the calling thread.
	 */
	@Override
	public void process(CacheItem downloadedCacheItem) {
	
    	VlcProcessDownloadCompleteRunnable runnable = new VlcProcessDownloadCompleteRunnable(downloadedCacheItem);
    	VlcFactory.getExecuterService().submitTaskOnThreadPool(runnable);
	}
	
	/**
	 * Opening or closing the database is queued as a task rather than done here, so lookups made
	 * right after this call may run before it takes effect.
	 */
	public void onVersionSupportedChanged(boolean versionSupported) {
        if (versionSupported) {
            VlcInitRunnable runnable = new VlcInitRunnable();
            VlcFactory.getExecuterService().submitTaskOnThreadPool(runnable);
        } else {
            VlcShutdownRunnable runnable = new VlcShutdownRunnable();
            VlcFactory.getExecuterService().submitTaskOnThreadPool(runnable);
        }
    }
	
	/**
	 * This size comes from the database records. limitCacheSize instead measures the files on
	 * disk.
	 */
	public long getCacheSize()
	{
		return mCacheDb.querySize();
	}

	/************************
	 * Methods to get resources from cache
	 ************************/
	public String GetCachedResourceUrl(String url)
	{
		
		// UrlFilter gives two independent answers: whether to look the URL up, and whether to
		// report a page load.
		UrlFilter.UrlFilterResult urlRes =  UrlFilter.check(url);
		
		CacheItem item = null;
		
		if(urlRes.validUrl)
		{
			
			item = getCachedItem(url);
			
			if(item!=null)
			{
				String proxyURL = VlcOptions.getProxyURL();
	    		// On a hit the raw URL is appended unencoded after the proxy base. For example,
	    		// proxy base P and URL u give "P/resc?url=u". Returning here skips the page-load
	    		// report.
	    		return String.format("%s/resc?url=%s", proxyURL, url);
			}
			
		}
		
		// When this line is reached, item is always null, because a hit has already returned. The
		// report therefore uses a MIME type guessed from the URL and the fallback size.
		if(urlRes.sendPageload)
			reportItemPL(item,url);
		
		return url;
		
	}
	
	/**
	 * No UrlFilter check and no page-load report here. Returns null on a miss or when the stored
	 * file is gone.
	 */
	public WebResourceResponse cachedResourceForUrl(String url)
	{
		CacheItem item = getCachedItem(url);	
		return itemToResponse(item);
	}
	
	public WebResourceResponse getCachedYouTubeVideo(String urlStr)
	{
		// Matches any cached record, of any MIME type, whose URL contains the extracted video id,
		// using % wildcards, and takes the first result. Returns null for non-YouTube URLs or when
		// no id can be extracted.
		if(urlStr.indexOf("youtube.com")>-1 || urlStr.indexOf("youtu.be")>-1)
		{
			String testId = YouTubeExtractor._extractId(urlStr);
			if(testId!=null)
			{
				List<CacheItem> items = mCacheDb.getByLikeMimeAndLikeUrl("%", "%"+testId+"%");
				if(items.size()>0)
					return itemToResponse(items.get(0));
			}
			
		}
		
		return null;
	}
	
	public List<CacheItem> getByLikeMimeAndLikeUrl(String mime,String phrase)
	{
		return mCacheDb.getByLikeMimeAndLikeUrl(mime,phrase);
	}
    
	
	/**
	 * Unlike GetCachedResourceUrl, a hit does not return early. The page-load report then carries
	 * the record's real MIME type and length. decodeStream yields null for data it cannot decode
	 * as an image.
	 */
	public Bitmap getCachedResourceData(String url)
	{
		UrlFilter.UrlFilterResult urlRes =  UrlFilter.check(url);
		
		CacheItem item = null;
		
		Bitmap imageData = null;
		
		if(urlRes.validUrl)
		{
			item = getCachedItem(url);
			WebResourceResponse response = itemToResponse(item);
			// The returned stream is closed here after decoding. A record whose file is missing
			// gives no response and no image.
			if(response!=null) 
			{
				InputStream dataIS = response.getData();
				BufferedInputStream bis = new BufferedInputStream(dataIS);
            	imageData = BitmapFactory.decodeStream(bis);
            	try {
					bis.close();
					dataIS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(urlRes.sendPageload)
			reportItemPL(item,url);
		
		
        return imageData;
	}
	
		
	/**
	 * If URL decoding fails, nothing is reported. Without a cache record, the size stays at its
	 * initial value and the MIME type is derived from the URL. The call passes the current time
	 * and 0 as the last argument.
	 */
	private void reportItemPL(CacheItem item,String url)
	{
		String decodedUrl = null;
        // The cast narrows the record's long content length to an int.
        int itemSize = 1234;
        String mimeType = "";
		
		 try {
        	decodedUrl = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        	return;
        }
        
        if(item!=null)
        {
        	mimeType = item.mimeType;
        	itemSize = (int) item.contentLength;
        }
        else 
        {
        	mimeType = VlcUtils.getMimeByURL(url);	
        }
		
        	VlcPageStats.getInstance().resourceLoaded(decodedUrl,mimeType,(item != null),itemSize,System.currentTimeMillis(),0);
		
	}
	
	private CacheItem getCachedItem(String originalUrl)
	{
		
        if (mCacheDb == null) 
        {
			return null;
		}
        
        // Cache records are keyed by the URL as it was downloaded, still encoded.
        return mCacheDb.getByUrl(originalUrl);
	}
	
	/**
	 * The path is the cache directory, then "/", then local_file. For example, "site1/abc.mp4"
	 * becomes "<cacheDir>/site1/abc.mp4". The response holds an open file stream that its consumer
	 * must close. A missing file gives null, but the database record is left in place.
	 */
	private WebResourceResponse itemToResponse(CacheItem item)
	{
		
		if(item==null) return null;
		
		String relFilePath = item.local_file;
		
		String fullFilePath = VlcOptions.getFullCacheDir() + "/" + relFilePath;
		
		File file = new File(fullFilePath);
		
		FileInputStream fileInputStream;
		try {
			fileInputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		WebResourceResponse response = 
				new WebResourceResponse(item.mimeType,item.encoding,fileInputStream);
		
		VlcFactory.getLogger().d(Tag,"Cache Hit url:"+item.reqUrl+" file:"+relFilePath);
		
		return response;
	}
       
        /**
         * Runs after the download service finishes one file. It records the item, optionally
         * watermarks it, and reports either the item itself or its parent playlist.
         */
        class VlcProcessDownloadCompleteRunnable extends VlcRunnable {
    		
        	public VlcProcessDownloadCompleteRunnable(CacheItem
        			downloadedCacheItem) {
				super(VlcThreadPoolInfo.CacheMgr);
				mDownloadedCacheItem = downloadedCacheItem;

			}

			@Override
    		protected void vlcRunnable_run() throws Exception {
			   
			  if(mDownloadedCacheItem == null)
				  return;
			  
			  // The item's lastModifyed value fills three timestamp arguments. The max age is
			  // ONE_WEEK and the cache control is "private".
			  mCacheDb.createCacheItem(mDownloadedCacheItem.reqUrl, mDownloadedCacheItem.lastModifyed,  
	            		ONE_WEEK, mDownloadedCacheItem.local_file, mDownloadedCacheItem.mimeType, 
	            		mDownloadedCacheItem.siteId, mDownloadedCacheItem.lastModifyed,
	            		"private", null, mDownloadedCacheItem.lastModifyed, mDownloadedCacheItem.encoding, mDownloadedCacheItem.contentLength, 
	            		mDownloadedCacheItem.httpStatus, mDownloadedCacheItem.parentId);
			  
			  //add watermark if required
			  if(VlcOptions.getAddWatermark()) {
                    String fullFileName = VlcOptions.getFullCacheDir() + "/"
                            + mDownloadedCacheItem.local_file;
                    VlcImageUtils.addWaterMark(fullFileName);
                }
			  
			  ArrayList<DownloadItem> downloadItems = new ArrayList<DownloadItem>();
			  IVlcConnectivityService connectivitySvc = VlcFactory.getConnectivityService();
			  
			  // HLS chunks and key files carry the master playlist's rid as parentId, and that
			  // parent is reported instead of the child. A parentId of 0 means a top-level item.
			  // The parent can be reported again for each child that completes.
			  if(mDownloadedCacheItem.parentId > 0) {
			  //report the parent item instead of this child item
                  CacheItem itemReported = mCacheDb.getByID(mDownloadedCacheItem.parentId);
                  if(itemReported != null) {
                      mCacheDb.updateCacheItem(itemReported);
                      // updateCacheItem runs on the parent even when its status is not 1. Only
                      // status 1 leads to a report.
                      if (itemReported.status == 1){
                          DownloadItem downloadedItem = DownloadItem.fromCacheItem(itemReported);
                          // the parent's row holds no resource version: the child carries the item's
                          downloadedItem.resourceVersion = mDownloadedCacheItem.resourceVersion;
                          downloadedItem.networkType = connectivitySvc.getConnectionType();
                          downloadItems.add(downloadedItem);
                      }
                  }
			  }
			  else  {
			      //report for this
			      DownloadItem downloadedItem = DownloadItem.fromCacheItem(mDownloadedCacheItem);
			      downloadedItem.networkType = connectivitySvc.getConnectionType();
			      downloadItems.add(downloadedItem);
			  }
			  
			  // The list is empty when the parent record is missing or its status is not 1.
			  VlcSyncManager.getInstance().updateDownloadedItems(downloadItems);
			  
    		}
    		
    		private CacheItem mDownloadedCacheItem;
       }
                
        class VlcLimitCacheSizeRunnable extends VlcRunnable{
        	
        	public VlcLimitCacheSizeRunnable(List<DownloadItem> disposableItems) {
				super(VlcThreadPoolInfo.CacheMgr);
				mDisposableItems = disposableItems;
			}

			@Override
    		protected void vlcRunnable_run() throws Exception {
    			limitCacheSize(mDisposableItems);
    		}
        	
        	private List<DownloadItem>  mDisposableItems;
        }
        
        class VlcUpdateCacheRunnable extends VlcRunnable{
        	
        	public VlcUpdateCacheRunnable(List<DownloadItem> downloadList) {
				super(VlcThreadPoolInfo.CacheMgr);
				mDownloadList = downloadList;
			}

			@Override
    		protected void vlcRunnable_run() throws Exception {
    			
    			// Items are handled one after another within a single task, and each one makes a
    			// blocking network request to read its content type.
    			for(DownloadItem item : mDownloadList){
    			    processDownloadUrl(item);	
    			}
    		}
        	
        	private List<DownloadItem> mDownloadList;
        }


        class VlcInitRunnable extends VlcRunnable{
    		public VlcInitRunnable() {
				super(VlcThreadPoolInfo.CacheMgr);
			}

			@Override
    		protected void vlcRunnable_run() throws Exception {
    			init();	
    		}
    		
    	}
        
        class VlcShutdownRunnable extends VlcRunnable {
    		public VlcShutdownRunnable() {
				super(VlcThreadPoolInfo.CacheMgr);
			}

			@Override
    		protected void vlcRunnable_run() throws Exception {
    			shutdown();	
    		}
    		
    	}
    	
    	
    	
        /**
         * Built together with the instance, but opened only when a VlcInitRunnable runs.
         */
        private VlcCacheDataSource mCacheDb = new VlcCacheDataSource();
        private static VlcResourceDownloader mThis;
    	/**
    	 * When running is not allowed, the database stays closed until
    	 * onVersionSupportedChanged(true) queues the init.
    	 */
    	private VlcResourceDownloader()
    	{   
    		if(VlcOptions.getAllowedToRun())
    		{
    			VlcInitRunnable runnable = new VlcInitRunnable();
    	    	VlcFactory.getExecuterService().submitTaskOnThreadPool(runnable);
    		}
    	    	
    	}
    	
		private void init()
    	{  
    		mCacheDb.Open();
    	}
    	
    	private void shutdown()
    	{
    		mCacheDb.Close();
    	}
    	
   
    	
    	
    	
		/************************
     	* Download and cache handling methods
     	************************/
    	
    	private void downloadHLSVideo(String urlStr,int resourceVer,String siteId,String decodedUrl)
    	{
    		VlcFactory.getLogger().d(Tag,"Downloading HLS Video:"+urlStr);
    		
    		// A failed extraction is only logged. Processing continues with whatever URLs and
    		// playlists the extractor returns.
    		HLSExtractor extractor = new HLSExtractor();
    		
    		if(!extractor.extractHLSVideoWithUrl(urlStr))
    		{
    			VlcFactory.getLogger().w(Tag,"Could not extract video");
    		}
    		
    		ArrayList<String> urlsToDownload = extractor.getAbsoluteMediaUrls();
    	
    		int totalNumChunks = urlsToDownload.size();
    		
    		VlcFactory.getLogger().d(Tag, String.format("Number of chunks:%d", totalNumChunks));
    		
    		
    		
    		//add master playlist to cache
    		CacheItem masterPlaylistItem = createHLSMasterPlaylist(extractor, siteId, urlStr, decodedUrl);
    		
    		//add stream playlist to cache
    		createHLSModifiedPlaylist(extractor, siteId, decodedUrl, masterPlaylistItem);
    		
    		VlcFactory.getLogger().d(Tag,"Added Stream play list to cache");
    		int countChunks = 0;
    		
    		// Playlists are written directly to disk and the database. Chunks and keys go through
    		// the download service, so only they trigger process().
    		for (String urlToDownload : urlsToDownload)
    		{
    			//Limit number of chunks downloaded
    			if(countChunks >= MAX_CHUNKS)
    			{
    				VlcFactory.getLogger().d(Tag,"Stop download after 50 chunks");
    				break;
    			}
    			
    			countChunks++;
    			
    			VlcFactory.getLogger().d(Tag,"Download video chunk to cache url "+urlToDownload);
    			// The MIME strings passed here only choose the file extension. The requested item
    			// carries no MIME type from this call.
    			downloadFileToCache(urlToDownload, "text/texmacs",resourceVer, siteId, masterPlaylistItem);
    		}
    		
    		String[] keyUrls = extractor.getAbsoluteKeyUrls();
    		
    		if(keyUrls != null)
    			for(String keyStr : keyUrls)
    			{
    				VlcFactory.getLogger().d(Tag,"Download key file to cache url "+keyStr);
    				downloadFileToCache(keyStr, "text/x-csrc", resourceVer, siteId, masterPlaylistItem);
    			}
    		
    	}
    	
		/**
		 * Stores the proxy-rewritten playlist of the preferred stream under the stream's own URL.
		 * Its parent is the master record's rid, or 0 when there is no master. A zero length adds
		 * no record.
		 */
		private void createHLSModifiedPlaylist(HLSExtractor extractor, String siteId, String decodedUrl, CacheItem masterPlaylistItem) 
		{
			String streamUrl = extractor.preferedStreamURL.toString();
			 
			String mimeType = extractor.getStreamPlayListMime();
			
			String ext = HLSExtractor.getExtension(mimeType);
			
			String relfilename = generateFilenameFromURL(streamUrl, siteId, ext);
			
			String streamPlayList = extractor.getModifiedStreamPlayListWithProxy(VlcOptions.getProxyURL());	
			
			int contentLen = createPlaylistFile(relfilename, streamPlayList);
			
			if(contentLen>0)
			{
				mCacheDb.createCacheItem(streamUrl, System.currentTimeMillis(), 
						ONE_WEEK, relfilename, mimeType, 
						siteId, System.currentTimeMillis(),
						"private", null, System.currentTimeMillis(), "UTF-8",  contentLen, 200,
						masterPlaylistItem == null ? 0 : masterPlaylistItem.rid);
			}
		}

		/**
		 * The record is keyed by the original page URL, so GetCachedResourceUrl finds a hit for
		 * it.
		 */
		private CacheItem createHLSMasterPlaylist(HLSExtractor extractor,String siteId,String urlStr,String decodedUrl) 
    	{
    		
    		String mimeType = extractor.getMasterPlayListMime();
    		
    		String ext = HLSExtractor.getExtension(mimeType);
    		
    		String relfilename = generateFilenameFromURL(urlStr, siteId, ext);
    		
    		String masterPlayList = extractor.getModifyedMasterPlayListWithProxy(VlcOptions.getProxyURL());	
    		
    		int contentLen = createPlaylistFile(relfilename, masterPlayList);
    		
    		// An empty or unwritable master playlist yields null; the stream playlist then has no
    		// parent.
    		if(contentLen == 0) return null;
    		
    		return mCacheDb.createCacheItem(urlStr, System.currentTimeMillis(), 
    				ONE_WEEK, relfilename, mimeType, 
    				siteId, System.currentTimeMillis(),
    				"private", null, System.currentTimeMillis(), "UTF-8",  contentLen, 200,0);
    		
    		
		}
		
		/**
		 * Returns the UTF-8 byte length of the text, or 0 on any failure. For example, "é" counts
		 * as 2 bytes. The length is taken after the write, so a failed write leaves 0. The siteId
		 * directory must already exist; processDownloadUrl creates it before any HLS work.
		 */
		private int createPlaylistFile(String relfilename, String streamPlayList)
		{
			int contentLen = 0;
    		
			String fullFileName = VlcOptions.getFullCacheDir()+"/"+relfilename;
    			
    		File file = new File(fullFileName);
    		
    		FileOutputStream stream = null;
    		
    		try
    		{
    			stream = new FileOutputStream(file);
		    	stream.write(streamPlayList.getBytes("UTF-8"));
		    	contentLen = streamPlayList.getBytes("UTF-8").length;
    		}
    		catch(Exception e)
    		{
    			VlcFactory.getLogger().w(Tag,"Could not write stream playlist file");
    		}
    		finally{
    			try {
    				if(stream != null)
    					stream.close();
				} catch (IOException e) {
				}
    		}
    		
    		return contentLen;
    	}
    	
    	
    	/**
    	 * "audio/mp3" is mapped to "mp3" directly. Other types go through MimeTypeMap. A null
    	 * extension is only logged, and the file name then ends in ".null" through string
    	 * concatenation.
    	 */
    	private void downloadFileToCache(String url, String mimeType,int resourceVersion,String siteId,CacheItem parentPlaylist) 
    	{
    		
    		String ext = null;
    		
    		if("audio/mp3".equals(mimeType))
    			ext = "mp3";
    		else
    			ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    		
    		if(ext == null)
    			VlcFactory.getLogger().w(Tag,"downloadFileToCache url: "+url);
			
    		String relfilename = generateFilenameFromURL(url, siteId, ext);
    		
          	CacheItem requestedItem = new CacheItem();
          	requestedItem.reqUrl = url;
        	requestedItem.local_file = relfilename;
        	requestedItem.siteId = siteId;
        	requestedItem.resourceVersion = resourceVersion;
        	
        	if(parentPlaylist != null)
        		requestedItem.parentId = parentPlaylist.rid;
        	
          	// Passing getInstance() as the listener makes the download service call process() when
          	// this file completes.
          	VlcFactory.getDownloadService().enqueue(requestedItem,getInstance());
    	}


    	/****************************
    	 * Generate relative file path from the siteId and url
    	 * It creates md5 hash of the url and appends the given extension
    	 * @return Relative Path
    	 */
		private String generateFilenameFromURL(String url, String siteId,String ext)
		{
			
			// The same URL and site always map to the same path, so a second download of a URL
			// targets the same file. For example, siteId "s1" and ext "jpg" give "s1/<hash>.jpg".
			String fileName = VlcUtils.md5Hash(url)+"."+ext;
			
			return siteId+"/"+fileName;
		}
				
    /**
     * The connection is opened only to read the Content-Type header. An IOException is swallowed
     * and leaves mimeType null.
     */
    private void processDownloadUrl(DownloadItem item) throws UnsupportedEncodingException {

        VlcUtils.createDirectory(VlcOptions.getFullCacheDir() + "/" + item.siteId);

        String url = item.urlStr;
        String mimeType = null;
        URL downloadUrl = VlcUtils.string2Url(url);
        HttpURLConnection con = null;
        try {
            // only the content type is needed here, no cache validation headers are checked
            con = (HttpURLConnection) downloadUrl.openConnection();

            con.connect();

            mimeType = con.getContentType();
        } catch (IOException e) {

        } finally {
            if (con != null) {
                con.disconnect();
            }

        }

        String decodedUrl = URLDecoder.decode(url, "UTF-8");
        VlcFactory.getLogger().d(Tag,
                new StringBuilder("processDownloadUrl mime:").append(mimeType).append(" url: ")
                        .append(decodedUrl).toString());

        // The YouTube check comes before the null check, so YouTube URLs are still handled when
        // the probe fails. Any other type, such as text/html, falls through with no download.
        if ((url.indexOf("youtube.com") > -1) || (url.indexOf("youtu.be") > -1)) {

            processYouTubeUrl(url, mimeType, item.resourceVersion, decodedUrl);

        } else if (mimeType == null) {
            return;
        }// Mimetype is not found on URL
        else if (mimeType.indexOf("application/vnd.apple.mpegurl") > -1) {
            VlcFactory.getLogger().d(Tag, "HLS Video detected");
            downloadHLSVideo(url, item.resourceVersion, item.siteId, decodedUrl);
        } else if ((mimeType.indexOf("image") > -1) || mimeType.equalsIgnoreCase("video/mp4")
                || mimeType.equalsIgnoreCase("audio/mp3")) {

            downloadFileToCache(url, mimeType, item.resourceVersion, item.siteId, null);
        }
    }

		
		/***********************************
		 * YouTube Handler
		 ***********************************/
		private void processYouTubeUrl(String url,String mimeType,int resourceVer,String decodedUrl) 
		{
			// The video id doubles as the siteId, so the files land under that id. If any record's
			// URL already contains the id, nothing is downloaded. The MIME type probed from the
			// page URL is passed on to choose the extension.
			String testId = YouTubeExtractor._extractId(url);
			
			if(testId!=null)
			{
				
				List<CacheItem> items = mCacheDb.getByLikeMimeAndLikeUrl("%", "%"+testId+"%");
					
				if(items.size()>0) return;
				
				YouTubeExtractor ytx = new YouTubeExtractor();
				
				if(ytx._real_extract(url))
				{
					String extractedUrl = ytx.extractedUrl;
					
					downloadFileToCache(extractedUrl, mimeType, resourceVer, testId, null);
				}
			}
		}
		
		
    /*********************************
     * Cache management code
     **********************************/

    private void limitCacheSize(List<DownloadItem> disposableItems) {
        // The target is 90% of the maximum. For example, with a 100 MB maximum, a 95 MB folder
        // must lose 5 MB, while an 85 MB folder gives a negative value and returns at once.
        File cacheLocalFolder = new File(VlcOptions.getFullCacheDir());
        long cacheSizeInBytes = VlcUtils.getFolderSize(cacheLocalFolder);
        long reduceCacheSizeInBytes = cacheSizeInBytes
                - (long) (VlcOptions.getMaxCacheSizeInBytes() * 0.9f);
        if (reduceCacheSizeInBytes < 0)
            return;

        long totalErasedSizeInBytes = 0;
        List<DownloadItem> erasedItems = new ArrayList<DownloadItem>();
        List<CacheItem> erasedCacheItems = new ArrayList<CacheItem>();

        // Items are evicted in list order. The test runs before each item, so the last deletion
        // can overshoot the target. Freed bytes are counted from item.fileSize, not from the
        // actual file size.
        for (DownloadItem item : disposableItems) {
            if (totalErasedSizeInBytes > reduceCacheSizeInBytes) {
                break;
            }

            if (item != null) {
                CacheItem cacheItem = mCacheDb.getByUrl(item.urlStr);
                if (cacheItem != null) {
                    File cacheLocalFile = new File(VlcOptions.getFullCacheDir(),
                            cacheItem.local_file);
                    if (cacheLocalFile.exists()) {
                        if (cacheLocalFile.delete()) {
                            totalErasedSizeInBytes += item.fileSize;
                            erasedCacheItems.add(cacheItem);
                        }
                    } else {
                        erasedCacheItems.add(cacheItem);
                    }
                }
                // Every non-null item visited is marked removed and reported, even when it had no
                // record or its file could not be deleted.
                item.state = DownloadItem.SyncItemState.RemovedFromCache.ordinal();
                erasedItems.add(item);
            }
        }

        // Only records whose file was deleted or already missing are dropped from the database.
        mCacheDb.removeCacheItems(erasedCacheItems);

        VlcSyncManager.getInstance().updateDownloadedItems(erasedItems);
    }

    
}

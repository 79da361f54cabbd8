package com.pridevo.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.pridevo.sdk.VlcSDK;
import com.pridevo.sdk.data.DownloadItem;
import com.pridevo.sdk.data.VlcSyncDatasource;
import com.pridevo.sdk.infra.IVlcConnectivityService;
import com.pridevo.sdk.infra.VlcBroadcastReceiver;
import com.pridevo.sdk.infra.VlcFactory;
import com.pridevo.sdk.infra.VlcMediaPlayer;
import com.pridevo.sdk.infra.VlcRunnable;
import com.pridevo.sdk.infra.VlcThreadPoolInfo;
import com.pridevo.sdk.network.InitResponse;
import com.pridevo.sdk.network.LoginResponse;
import com.pridevo.sdk.network.PlaylistResponse;
import com.pridevo.sdk.network.VlcRestClient;

import java.util.List;
import java.util.concurrent.ScheduledFuture;

public class VlcSyncManager extends VlcBroadcastReceiver{

    /*
     * Singleton design pattern to retrieve class instance
     */
    static public VlcSyncManager getInstance()
    {
        // The instance check is not synchronized, so the first call should come from a single
        // thread.
        if(mThis == null)
        	mThis = new VlcSyncManager();
        
        return mThis;
    }
    //Once per lifetime
    private static VlcSyncManager mThis;

    //creator
    VlcSyncManager() {
		// Registers for battery-change broadcasts; extractIntentData keeps the latest level for
		// the download check.
		super(VlcSDK.getContext(),Intent.ACTION_BATTERY_CHANGED, VlcThreadPoolInfo.SyncMgr);
		
		// Without run permission nothing is scheduled here; init can still be queued later through
		// onVersionSupportedChanged.
		if(VlcOptions.getAllowedToRun()){
			VlcFactory.getLogger().d(Tag, "allows to run");
			
		    //now enqueue the latest work on the event queue
			VlcInitRunnable initRunnable = new VlcInitRunnable();
			// Init runs on the SyncMgr pool, so network login and the database open stay off the
			// caller's thread.
			VlcFactory.getExecuterService().submitTaskOnThreadPool(initRunnable);
		}
	}
    
    /**
     * Method is used to enable or disable audio plus
     */
    public void onAudioPlusChanged(boolean value) {
    	// enqueue event into the manager pool
    	VlcInitAudioPlusRunnable task = new VlcInitAudioPlusRunnable(value);
		VlcFactory.getExecuterService().submitTaskOnThreadPool(task);
    }
    
    /**
     * Merges the given downloaded items into the locally saved sync items
     */
    public void updateDownloadedItems(List<DownloadItem> items){
    	// enqueue event into the manager pool
    	VlcUpdateDownloadedItemsRunnable downloadedItemsRunnable = new VlcUpdateDownloadedItemsRunnable(items);
		VlcFactory.getExecuterService().submitTaskOnThreadPool(downloadedItemsRunnable);
    }
   
    /**
     * Inject SyncMgr with new bypass mode
     * @param newBypassMode
     */
    public void onBypassModeChanged(LoginResponse.BypassMode newBypassMode)
    {
    	// enqueue event into the manager pool
    	VlcUpdateBypassModeRunnable task = new VlcUpdateBypassModeRunnable(newBypassMode);
		VlcFactory.getExecuterService().submitTaskOnThreadPool(task);
    }
    
    /**
     * Inject SyncMgr with new sync interval setting
     * @param initInterval
     */
    public void onInitIntervalChanged(int initInterval)
    {
    	// re-scheduling existing sync task with new interval
    	VlcReschudleSyncRunnable task = new VlcReschudleSyncRunnable();
		VlcFactory.getExecuterService().submitTaskOnThreadPool(task);
    }

    
    /**
     * Inject SyncMgr with presentation of supporting required version 
     * @param isVersionSupported
     */
    public void onVersionSupportedChanged(boolean isVersionSupported)
    {
    	//Start right now if supported
		if(isVersionSupported){
    		// Each supported notification queues another init, which opens the database and logs
    		// in again; the start helpers skip tasks already scheduled.
    		VlcInitRunnable initRunnable = new VlcInitRunnable();
			VlcFactory.getExecuterService().submitTaskOnThreadPool(initRunnable);
		}else{
			//stop all tasks by adding the shutdown job to the executer service
			VlcShutdownRunnable stopJob = new VlcShutdownRunnable();
			// Shutdown runs on the same pool, so it comes after tasks queued before it.
			VlcFactory.getExecuterService().submitTaskOnThreadPool(stopJob);
		}
		
    }
    
    /**
     * Returns collection of All sync items
     */
    public List<DownloadItem> getAllItems()
    {
    	// Reads the data source directly on the caller's thread instead of through the pool.
    	return mSyncDataSource.getAllItems();
    	
    }

    public SyncMetaData getSyncMetaData(){
    	return mSyncData;
    }
    
    /**
     * Execute process audio playlist immediately 
     */
    public void updatePlaylist(){
    	
    	VlcProcessAudioPlaylistRunnable processPlaylist = new VlcProcessAudioPlaylistRunnable();
		VlcFactory.getExecuterService().submitTaskOnThreadPool(processPlaylist);
    }
    
    
    /*
     * Enable/Disable audioPlaylis
     */
    class VlcInitAudioPlusRunnable extends VlcRunnable{
    	
    	public VlcInitAudioPlusRunnable(boolean state) {
			super(VlcThreadPoolInfo.SyncMgr);
			mAudioPlusActive = state;
		}
    	
		@Override
		protected void vlcRunnable_run() throws Exception {
			enableAudioPlus(mAudioPlusActive);
		}
		
		private boolean mAudioPlusActive;
    }
    /*
	 * Runnable class used to  handle initialization 
	 */
    class VlcInitRunnable extends VlcRunnable{

		public VlcInitRunnable() {
			super(VlcThreadPoolInfo.SyncMgr);
		}
		@Override
		protected void vlcRunnable_run() throws Exception {
			init();
		}
	}	
    /*
     * Set shutdown condition
     */
    class VlcShutdownRunnable extends VlcRunnable{
    	public VlcShutdownRunnable() {
			super(VlcThreadPoolInfo.SyncMgr);
		}
    	@Override
		protected void vlcRunnable_run() throws Exception {
    		shutdown();
		}
    }
    /*
     * Reschedule the running sync task with the current interval
     */
    class VlcReschudleSyncRunnable extends VlcRunnable{
    	public VlcReschudleSyncRunnable() {
			super(VlcThreadPoolInfo.SyncMgr);
		}
		@Override
		protected void vlcRunnable_run() throws Exception {
			// Rescheduling only happens when the task is live; a stopped sync task stays stopped
			// and picks up the new interval on its next start.
			if(isSyncTaskRunning()){
				// Stop then start, because startSyncItemsTask does nothing while a task is still
				// scheduled.
				stopSyncItemsTask();
				startSyncItemsTask();
			}
			// The audio playlist task shares the sync interval.
			if(isAudioPlusRunning()){
				stopAudioPlusTask();
				startAudioPlusTask();
			}
		}
    }
    /*
     * Update telemetry bypass mode 
     */
    class VlcUpdateBypassModeRunnable extends VlcRunnable{
    	
    	private LoginResponse.BypassMode mMode;
    	
    	public VlcUpdateBypassModeRunnable(LoginResponse.BypassMode mode) {
			super(VlcThreadPoolInfo.SyncMgr);
			mMode  = mode;
		}
    	
		@Override
		protected void vlcRunnable_run() throws Exception {
			//start Sync service if Synchroniztion feature (index 1) was changed
			if(mMode.getFeatureChanged(LoginResponse.BypassMode.EnableCacheBit))
				enableSyncingItems(mMode.getFeatureState(LoginResponse.BypassMode.EnableCacheBit));
			
		}
    }
    
    /*
     * Update downloaded itemsList
     */
    
    class VlcUpdateDownloadedItemsRunnable extends VlcRunnable{

		private List<DownloadItem> mDownloadItems;
		
    	public VlcUpdateDownloadedItemsRunnable(List<DownloadItem> downloadItems) {
			super(VlcThreadPoolInfo.SyncMgr);
			mDownloadItems = downloadItems;
		}
		
		@Override
		protected void vlcRunnable_run() throws Exception {
			mSyncDataSource.MergeDownloadedItems(mDownloadItems);
		}
    }
    
    /*
     * Task run intervally and process sync item data.
     */
    class VlcProcessSyncItemsRunnable extends VlcRunnable{
    	public VlcProcessSyncItemsRunnable() {
			super(VlcThreadPoolInfo.SyncMgr);
		}
		@Override
		protected void vlcRunnable_run() throws Exception {
			//Purge items marked for delete from DB. 
			VlcProcessRemoveItemsRunnable purgeRunnable = new VlcProcessRemoveItemsRunnable();
    		// The purge runs as its own task on the pool, so it is not ordered against the merge
    		// below.
    		VlcFactory.getExecuterService().submitTaskOnThreadPool(purgeRunnable);
    		
			//request for up-to-date list of items from the server.
			InitResponse initRes = VlcRestClient.doInit();
			// A failed init request skips this round entirely; the metadata and local items stay
			// unchanged until the next scheduled run.
			if(initRes == null)
				return;
			
			//Update sync metadata:
			mSyncData.mBeforeLastDate 	= mSyncData.mLastDate;
			mSyncData.mLastDate = initRes.getSyncDate();
			mSyncData.mLastUpdateId = initRes.getUpdateId();
			
			//Update the rest:
			List<DownloadItem> downloadItemsFromServer = initRes.getItems();
			
			//Merge: 
			mSyncDataSource.Merge(downloadItemsFromServer);	
			
			//Fit to top score:
			//Process top scored items queue according to connectivity and battery level
			IVlcConnectivityService service = VlcFactory.getConnectivityService();
			
			// Requires connection type 2 and a battery level above 20%; mBatterCurPercent starts
			// at 1.0 so this passes until the first battery broadcast arrives.
			if(service.getConnectionType() == IVlcConnectivityService.NETWORK_TYPE_WIFI && mBatterCurPercent > 0.2f){
				List<DownloadItem> topDownloadItems = mSyncDataSource.getTopScoreDownloadItems();
					if(topDownloadItems.size() > 0){
						//enqueue to process
		    			VlcProcessTopDownloadsRunnable downloadRunnable = new VlcProcessTopDownloadsRunnable(topDownloadItems);
		    			VlcFactory.getExecuterService().submitTaskOnThreadPool(downloadRunnable);
			        }
			    }
			
			//Report of 'not sent' items via rest api:
	    	VlcReportDownloadedItemsRunnable downloadReportRunnable = new VlcReportDownloadedItemsRunnable();
			VlcFactory.getExecuterService().submitTaskOnThreadPool(downloadReportRunnable);
			
			}
    }
    
    /*
     * Task run select top score items and start download using download manager.
     */
    class VlcProcessTopDownloadsRunnable extends VlcRunnable{

    	private List<DownloadItem> mTopScoreDownloadItems; 
    	
    	public VlcProcessTopDownloadsRunnable(List<DownloadItem> topScoreDownloadItems) {
			super(VlcThreadPoolInfo.SyncMgr);
			mTopScoreDownloadItems = topScoreDownloadItems;
		}

		@Override
		protected void vlcRunnable_run() throws Exception 
    	{
    		if(mTopScoreDownloadItems == null)
    			return;
    			
    		for(DownloadItem item : mTopScoreDownloadItems)
    		{
    			// Marks each item Processing before it is handed to the downloader.
    			item.state = DownloadItem.SyncItemState.Processing.ordinal();
    		}
    		VlcResourceDownloader.getInstance().enqueue(mTopScoreDownloadItems);
    		// Writes the Processing state back through the merge task so the local store matches
    		// what was enqueued.
    		updateDownloadedItems(mTopScoreDownloadItems);
    	}
    }
    
    /*
	 * Runnable class used to purge items and check the media cache size against disposable items. 
	 */
    class VlcProcessRemoveItemsRunnable extends VlcRunnable{

		public VlcProcessRemoveItemsRunnable() {
			super(VlcThreadPoolInfo.SyncMgr);
		}

		@Override
		protected void vlcRunnable_run() throws Exception 
		{
			mSyncDataSource.purgeItems();
			
			VlcResourceDownloader.getInstance().checkCacheSize(mSyncDataSource.getDisposableDownloadItems());
		}
    	
    }

    /*
	 * Runnable class used to  report all items that need to be sent 
	 */
    class VlcReportDownloadedItemsRunnable extends VlcRunnable{
    	
    	public VlcReportDownloadedItemsRunnable() {
			super(VlcThreadPoolInfo.SyncMgr);
		}

		@Override
		protected void vlcRunnable_run() throws Exception 
		{
			//items that still need to be reported, from local Db
			List<DownloadItem> items = mSyncDataSource.getReportItems(); 
    		if(items!= null && items.size() > 0)
    		{
    			// Items are marked reportSent and merged back only after doEvent returns; if it
    			// throws, they stay unreported and are picked up on a later run.
    			VlcRestClient.doEvent(items);
    			//mark items as reported
    			for(DownloadItem item : items)
    				item.reportSent = true;
    			mSyncDataSource.MergeDownloadedItems(items);
    		}
			
		}
    	
    }
    
    

   //fetch playlist from server and send playlist to mediaplayer plugin
  class VlcProcessAudioPlaylistRunnable extends VlcRunnable{
	  
	  public VlcProcessAudioPlaylistRunnable() {
		super(VlcThreadPoolInfo.SyncMgr);
	}

	@Override
	protected void vlcRunnable_run() throws Exception {
		
		PlaylistResponse playlistRes = VlcRestClient.getPlaylist();
		
		if(playlistRes == null)
			return;
		
		//forward data to media-player
		VlcMediaPlayer.createPlaylist(playlistRes.playlists);
	}
	  
  }
    
    /**
     * Battery receiver extract
     * Stores the current battery level as a fraction of the maximum.
     */
    @Override
    protected boolean extractIntentData(Context context, Intent intent) {

        if(intent != null){
            
            // A missing scale defaults to 100 so the level is read as a percentage.
            int scaleMax = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // A missing level defaults to the scale, so the ratio reads as 1.0 (full) rather than
            // empty.
            int scaleCur = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, scaleMax);
            // A zero scale stores 0, which blocks top-score downloads; for example level 45 on
            // scale 100 stores 0.45.
            mBatterCurPercent = (scaleMax == 0) ? 0: (float)scaleCur / (float)scaleMax;
        }
        
        // Returns false for every intent; the level is kept only in mBatterCurPercent and
        // ProcessData does nothing.
        return false;
    }

    @Override
    protected void ProcessData() {

    }

    private void init(){
		//Register with server if not registered.
		mSyncDataSource.Open();
		// Registration and login run first, before any sync task is scheduled.
		if(!VlcOptions.isRegistered())
		{
			VlcFactory.getLogger().d(Tag, "not registered");
			//register new user
			VlcRestClient.registerBG();
		}
		else
		{
			//login existing user
			VlcRestClient.loginBG();
		}
		
		//cache bit of the bypass mask switches the synchronization feature (index 1)
		enableSyncingItems((VlcOptions.getBypassMode() & LoginResponse.BypassMode.EnableCacheBit) != 0);
		enableAudioPlus(VlcOptions.getAudioPlusActive());
	}

	/**
	 * Start or stop syncing of Telemetry Items
	 * @param state true to start syncing, false to stop
	 */
	private void enableSyncingItems(boolean state)
	{
		if(state)
			startSyncItemsTask();
		else
			stopSyncItemsTask();
	}
	private void enableAudioPlus(boolean state){
		if(state)
			startAudioPlusTask();
		else
			stopAudioPlusTask();
	}
	/**
	 * Stop all and close DB
	 */
	private void shutdown(){
		//Stop sync process
		stopSyncItemsTask();
		//Stop audio plus
		stopAudioPlusTask();
		//Close db
		mSyncDataSource.Close();
	}
	/**
	 * Schedules the periodic sync task if it is not running yet
	 */
	private void startSyncItemsTask()
	{
		VlcFactory.getLogger().d(Tag, "startSyncItemsTask");
		boolean isRunning = isSyncTaskRunning();
		//start task and set task
		if(!isRunning)
		{
			VlcFactory.getLogger().d(Tag, "startSyncItemsTask not running. interval:" + VlcOptions.getInitIntervalInMillis());
			VlcProcessSyncItemsRunnable syncItemsRunnable = new VlcProcessSyncItemsRunnable();
			// Interval comes from VlcOptions on each start, so an interval change needs a
			// stop/start to take effect.
			mSyncScheduledTask = VlcFactory.getExecuterService().scheduleTaskOnThreadPool(syncItemsRunnable, VlcOptions.getInitIntervalInMillis(), INITIAL_TIMEOUT_DELAY);
		}
	}
	private void stopSyncItemsTask()
	{
		boolean isRunning = isSyncTaskRunning();
		//stop task and set task
		if(isRunning)
		{
			// cancel(false) lets a run already in progress finish; only future runs are dropped.
			mSyncScheduledTask.cancel(false);
			// Clearing the field lets isSyncTaskRunning report false, which allows a later start.
			mSyncScheduledTask = null;
		}
	}
	
	private boolean isSyncTaskRunning(){
		// A null or cancelled future both count as not running.
		if(mSyncScheduledTask == null || mSyncScheduledTask.isCancelled()){
			return false;
		}else{
			return true;
		}
	}
	
	private void startAudioPlusTask(){
		VlcFactory.getLogger().d(Tag, "startAudioPlusTask");
		boolean isRunning = isAudioPlusRunning();
		//start task and set task
		if(!isRunning)
		{
			VlcFactory.getLogger().d(Tag, "startAudioPlusTask not running. interval:" + VlcOptions.getInitIntervalInMillis());
			VlcProcessAudioPlaylistRunnable audiolistItemsRunnable = new VlcProcessAudioPlaylistRunnable();
			// Runs on the same interval as the sync task, read from VlcOptions.
			mAudioPlusScheduledTask = VlcFactory.getExecuterService().scheduleTaskOnThreadPool(audiolistItemsRunnable,VlcOptions.getInitIntervalInMillis(), INITIAL_TIMEOUT_DELAY);
		}
	}
	
	private void stopAudioPlusTask(){
		boolean isRunning = isAudioPlusRunning();
		//stop task and set task
		if(isRunning)
		{
			mAudioPlusScheduledTask.cancel(false);
			mAudioPlusScheduledTask = null;
		}
	}
	
	private boolean isAudioPlusRunning(){
		if(mAudioPlusScheduledTask == null || mAudioPlusScheduledTask.isCancelled()){
			return false;
		}else{
			return true;
		}
	}
	
	private VlcSyncDatasource mSyncDataSource = new VlcSyncDatasource();
	//sync item task
	private ScheduledFuture<?>			mSyncScheduledTask;
	//audio plus task
	private ScheduledFuture<?>			mAudioPlusScheduledTask;
	
	public static class SyncMetaData{
		
		public String mLastUpdateId; 
		public String mLastDate;
		public String mBeforeLastDate;
		public int mSyncDuplicates;
		public int mSyncVerUpates;
		
	}
	private SyncMetaData mSyncData = new SyncMetaData();
	//Battery
	private float mBatterCurPercent = 1.0f;
	
    //final
    private final int INITIAL_TIMEOUT_DELAY = 1000*5;
    private final String Tag = "SyncMgr";
}

/*
 * Turns per-resource load statistics into page-level totals and uploads them through
 * VlcRestClient.pageLoadBG. There are two lazily created instances: resourceLoaded routes audio
 * resources to the audio instance and all others to the general one. Every change to the totals,
 * label, URL and title is queued as a VlcRunnable on the PageStats pool. A report goes out when
 * the list reaches capacity, when the label changes, when the page-load timeout fires, or on
 * flushAudioPageload. After each send, init resets the totals.
 */
package com.pridevo.sdk.core;

import android.text.TextUtils;

import com.pridevo.sdk.data.VlcResourceStats;
import com.pridevo.sdk.httpd.VlcHTTPD;
import com.pridevo.sdk.infra.IVlcConnectivityService;
import com.pridevo.sdk.infra.IVlcHttpConnection;
import com.pridevo.sdk.infra.VlcFactory;
import com.pridevo.sdk.infra.VlcRunnable;
import com.pridevo.sdk.infra.VlcThreadPoolInfo;
import com.pridevo.sdk.network.LoginResponse;
import com.pridevo.sdk.network.VlcRestClient;

import fi.iki.elonen.NanoHTTPD;

import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;

public class VlcPageStats implements IVlcReportResourceStats
{
    private static final String AUDIO = "audio";
    static VlcPageStats mThis;
    static VlcPageStats mAudioThis;
    /**
     * Resources collected since the last report. init replaces the list, and the upload gets a
     * shallow copy.
     */
    ArrayList<VlcResourceStats> mLoadedResources;
    long mTotalResourceBytes;
    long mTotalCachedResourceBytes;
    int mTotalResources;
    int mTotalCachedResources;
    /**
     * Load time of the first resource after a reset. It is reported next to the totals.
     */
    float mFirstResponseTime;
    float mTotalLoadTime;
    /**
     * Wall-clock millis when the first resource after a reset was accumulated.
     */
    long mLoadStartDate;
    /**
     * Pending timeout send. A null or cancelled future means none is armed.
     */
    private ScheduledFuture<?> mScheduledPageLoadTask;

    String mLabel;
    String mArticleUrl;
    String mArticleTitle;

    @Override
    public void resourceLoaded(String url, String mimeType, boolean cache_hit, int content_len, long startLoadTime, final float loadTime)
    {
        // The flag is read on the caller's thread. Each instance has its own flag.
        if(mStatisticsAllowed)
        {
            VlcResourceStats resource = fillPLResource(url, mimeType, cache_hit, content_len, startLoadTime, loadTime);
            // Audio is matched by an exact "audio/mp3" type or by "label=audio" in the URL. That
            // includes the web pixel sent with the audio label.
            if("audio/mp3".contentEquals(mimeType) || url.contains("label=audio"))
            {
                // The audio instance checks its own flag again before queueing.
                getAudioInstance().resourceAudioLoaded(resource);
            }
            else
            {
                VlcAccumulateResourceRunnable runnable = new VlcAccumulateResourceRunnable(resource);
                VlcFactory.getExecuterService().submitTaskOnThreadPool(runnable);
            }
        }
    }

    protected void resourceAudioLoaded(VlcResourceStats resource)
    {
        if(mStatisticsAllowed)
        {
            VlcAccumulateAudioResourceRunnable runnable = new VlcAccumulateAudioResourceRunnable(resource);
            VlcFactory.getExecuterService().submitTaskOnThreadPool(runnable);
        }
    }

    protected VlcResourceStats fillPLResource(String url, String mimeType, boolean cache_hit, int content_len, long startLoadTime, final float loadTime)
    {
        VlcResourceStats resource = new VlcResourceStats();
        IVlcConnectivityService connectivitySvc = VlcFactory.getConnectivityService();
        resource.network_type = connectivitySvc.getConnectionType();
        resource.url = url;
        // The boolean is stored as 1 or 0, and accumulateResource counts a cache hit when the
        // value is above 0.
        resource.cache_hit =  (cache_hit) ? 1 :0;
        resource.content_len = content_len;
        resource.start_load_time = VlcUtils.convertDate(startLoadTime, "yyyy-MM-dd' 'HH:mm:ss");
        resource.load_time = loadTime;
        resource.mime_type = mimeType;
        return resource;
    }


    /**
     * Lazy creation is synchronized, so concurrent first calls share one instance.
     */
    public static synchronized VlcPageStats getInstance()
    {
        if(null == mThis)
            mThis = new VlcPageStats();

        return mThis;
    }

    public static synchronized VlcPageStats getAudioInstance()
    {
        if(null == mAudioThis)
            mAudioThis = new VlcPageStats();

        return mAudioThis;
    }

    public void onBypassModeChanged(LoginResponse.BypassMode newMode)
    {
        // The flag changes only when the statistics bit is marked as changed, and only on this
        // instance.
        if (newMode.getFeatureChanged(LoginResponse.BypassMode.EnableStatisticsBit))
        {
            mStatisticsAllowed = newMode.getFeatureState(LoginResponse.BypassMode.EnableStatisticsBit);
            VlcFactory.getLogger().d(Tag, "bypassMode updated PL report: " + mStatisticsAllowed);
        }
    }

    public void onInitIntervalChanged(int initInterval)
    {
        // The pending timeout is cancelled and re-armed, so the new interval, read in
        // startSchedulePageLoadTask, takes effect right away.
        VlcReschudleSyncRunnable runnable = new VlcReschudleSyncRunnable();
        VlcFactory.getExecuterService().submitTaskOnThreadPool(runnable);
    }

    public void setLabel(String extractedLabel)
    {
        if(null != extractedLabel)
        {
            VlcUpdateLabelRunnable runnable = new VlcUpdateLabelRunnable(extractedLabel);
            VlcFactory.getExecuterService().submitTaskOnThreadPool(runnable);
        }
    }

    public void setUrlTitle(String pageUrl, String pageTitle)
    {
        // The task is queued if either value is non-empty. The other value still overwrites the
        // stored one, even when it is empty.
        if(!TextUtils.isEmpty(pageUrl) || !TextUtils.isEmpty(pageTitle))
        {
            VlcUpdateUrlTitleRunnable runnable = new VlcUpdateUrlTitleRunnable(pageUrl, pageTitle);
            VlcFactory.getExecuterService().submitTaskOnThreadPool(runnable);
        }
    }

    public void sendWebPixel(String tag)
    {
        // This checks the global bypass bit rather than this instance's mStatisticsAllowed.
        if(0 == (VlcOptions.getBypassMode() & LoginResponse.BypassMode.EnableStatisticsBit))
            return;

        if(null != tag)
        {
            VlcSendWebPixelRunnable runnable = new VlcSendWebPixelRunnable(tag);
            VlcFactory.getExecuterService().submitTaskOnThreadPool(runnable);
        }
    }

    class VlcSendWebPixelRunnable extends VlcRunnable
    {
        private String mLabel;
        public VlcSendWebPixelRunnable(String label)
        {
            super(VlcThreadPoolInfo.PageStats);
            mLabel = label;
        }

        @Override
        protected  void vlcRunnable_run() throws Exception
        {
            long startLoadTime = System.currentTimeMillis();
            IVlcHttpConnection httpCon = VlcFactory.createHttpConnection();
            String pixelUrl = String.format("http://pixel.vendor.example/images/%s?label=%s", WEB_PIXEL, mLabel);
            httpCon.open(pixelUrl);
            httpCon.connect();
            int resCode = httpCon.getResponseCode();
            NanoHTTPD.Response.IStatus httpConStat = VlcHTTPD.statusFromCode(resCode);
            // The pixel fetch is wrapped as a NanoHTTPD response, so it can go through
            // VlcHTTPD.reportResourceStats the same way a proxied resource does.
            NanoHTTPD.Response simulatedProxyResponse = new NanoHTTPD.Response(httpConStat, httpCon.getContentType(), httpCon.getInputStream());
            String encoding = httpCon.getContentEncoding();
            simulatedProxyResponse.addHeader("Encoding",encoding);
            VlcHTTPD.reportResourceStats(pixelUrl, startLoadTime, simulatedProxyResponse);
        }
    }


    class VlcInitRunnable extends VlcRunnable
    {
        public VlcInitRunnable()
        {
            super(VlcThreadPoolInfo.PageStats);
        }

        @Override
        protected void vlcRunnable_run() throws Exception
        {
            init();
        }
    }

    class VlcUpdateLabelRunnable extends VlcRunnable
    {
        private String mExtractedLabel;
        public VlcUpdateLabelRunnable(String extractedLabel)
        {
            super(VlcThreadPoolInfo.PageStats);
            mExtractedLabel = extractedLabel;
        }

        @Override
        protected void vlcRunnable_run() throws Exception
        {
            updateLabel(mExtractedLabel);
        }
    }

    class VlcUpdateUrlTitleRunnable extends VlcRunnable
    {
        private String mExtractedUrl;
        private String mExtractedTitle;

        public VlcUpdateUrlTitleRunnable(String pageUrl, String pageTitle)
        {
            super(VlcThreadPoolInfo.PageStats);
            mExtractedUrl = pageUrl;
            mExtractedTitle = pageTitle;
        }

        @Override
        protected void vlcRunnable_run() throws Exception
        {
            updateUrlTitle(mExtractedUrl, mExtractedTitle);
        }
    }

    class VlcAccumulateResourceRunnable extends VlcRunnable
    {
        VlcResourceStats mResource;

        protected VlcAccumulateResourceRunnable(VlcResourceStats resource)
        {
            super(VlcThreadPoolInfo.PageStats);
            mResource = resource;
        }

        @Override
        protected void vlcRunnable_run() throws Exception
        {
            // Each non-audio resource pushes the timeout back. The timed send fires only after a
            // quiet period of getPageLoadIntervalInMillis.
            reschedulePageLoadTimeout();
            accumulateResource(mResource);
        }
    }

    class VlcAccumulateAudioResourceRunnable extends VlcRunnable
    {
        VlcResourceStats mResource;

        protected VlcAccumulateAudioResourceRunnable(VlcResourceStats resource)
        {
            super(VlcThreadPoolInfo.PageStats);
            mResource = resource;
        }

        @Override
        protected void vlcRunnable_run() throws Exception
        {
            // Audio resources don't re-arm the timeout. They are sent at capacity, on a label
            // change, or on flushAudioPageload.
            accumulateResource(mResource);
        }
    }

    class VlcSendPageStatsRunnable extends VlcRunnable
    {
        protected VlcSendPageStatsRunnable()
        {
            super(VlcThreadPoolInfo.PageStats);
        }

        @Override
        protected  void vlcRunnable_run() throws Exception
        {
            sendPageStats();
        }
    }



    class VlcReschudleSyncRunnable extends VlcRunnable
    {

        public VlcReschudleSyncRunnable()
        {
            super(VlcThreadPoolInfo.PageStats);
        }

        @Override
        protected  void vlcRunnable_run() throws Exception
        {
            reschedulePageLoadTimeout();
        }
    }

    @Override
    public void prepareAudioMediaPlaybackReport()
    {
        if(!VlcOptions.getAudioPlusActive())
            return;

        setLabel(AUDIO);
        // The pixel URL carries label=audio, so its own stats go to the audio instance.
        VlcSendWebPixelRunnable pixelRunnable = new VlcSendWebPixelRunnable(AUDIO);
        VlcFactory.getExecuterService().submitTaskOnThreadPool(pixelRunnable);
    }

    @Override
    public void flushAudioPageload()
    {
        VlcSendPageStatsRunnable runnable = new VlcSendPageStatsRunnable();
        VlcFactory.getExecuterService().submitTaskOnThreadPool(runnable);
    }

    VlcPageStats()
    {
        // The starting flag comes from the global bypass bit. onBypassModeChanged can change it
        // later.
        mStatisticsAllowed = ((VlcOptions.getBypassMode() & LoginResponse.BypassMode.EnableStatisticsBit) != 0);

        if(VlcOptions.getAllowedToRun())
        {
            // init, which creates the list and zeroes the totals, is queued only when running is
            // allowed.
            VlcInitRunnable runnable = new VlcInitRunnable();
            VlcFactory.getExecuterService().submitTaskOnThreadPool(runnable);
        }
    }

    private void init()//should run from TP
    {
        mLoadedResources = new ArrayList<>();
        mTotalResourceBytes = 0;
        mTotalCachedResourceBytes = 0;
        mTotalResources = 0;
        mFirstResponseTime = 0;
        mTotalLoadTime = 0;
        mLoadStartDate = 0;
        mTotalCachedResources = 0;
        mLabel = "";
        mArticleUrl = "";
        mArticleTitle = "";
    }

    private void reschedulePageLoadTimeout()//must run from TP
    {
        // Stopping first is needed because startSchedulePageLoadTask does nothing while a task
        // counts as running, so the countdown would not restart.
        if(isSyncTaskRunning())
            stopSchedulePageLoadTask();

        startSchedulePageLoadTask();
    }

    private void accumulateResource(VlcResourceStats resource)//should run from TP
    {

        // Resources from the SDK's own server address are dropped. The pixel is an exception and
        // is always kept.
        if(!resource.url.contains(VlcOptions.getServerAddress()) || resource.url.contains(WEB_PIXEL))
        {
            VlcFactory.getLogger().d(Tag, "accumulateResource url: " + resource.url);
            mLoadedResources.add(resource);
            // The first resource after a reset sets the first response time and the start date.
            if(0 == mTotalResources)
            {
                mFirstResponseTime = resource.load_time;
                mLoadStartDate = System.currentTimeMillis();
            }
            ++mTotalResources;
            mTotalResourceBytes += resource.content_len;
            mTotalLoadTime += resource.load_time;
            if(resource.cache_hit > 0)
            {
                mTotalCachedResourceBytes += resource.content_len;
                ++mTotalCachedResources;
            }
            // Reaching capacity sends at once. With a capacity of 50, the 50th resource triggers
            // the send, and init then empties the list.
            if(mLoadedResources.size() >= VlcOptions.getPageStatsMaxCapacity()) {
                sendPageStats();
            }
        }
    }

    private void sendPageStats()//should run from TP
    {
        VlcFactory.getLogger().d(Tag, "sendPageStats PL report: " + mStatisticsAllowed);
        if(!mStatisticsAllowed)
            return;

        // An empty list sends nothing, so a timeout or flush with no resources sends no report.
        if(mLoadedResources.size() > 0)
        {
            // Bytes are converted to megabits: 262144 bytes x 8 / 1048576 = 2 Mbit. With a total
            // load time of 4, avgBandwidth is 0.5.
            float contentMbit = ((float)(8 * mTotalResourceBytes)/ 1048576);//(1024 * 1024)
            float avgResponseTime = 0;//average response time
            // Both divisions are guarded, so zero resources or zero load time leave the average at
            // 0.
            if(0 != mTotalResources)
                avgResponseTime = mTotalLoadTime / mTotalResources;

            float avgBandwidth = 0;//content Mbit / total load time
            if(0 != mTotalLoadTime)
                avgBandwidth = contentMbit / mTotalLoadTime;

            @SuppressWarnings("unchecked")
            ArrayList<VlcResourceStats> clonedResources = (ArrayList<VlcResourceStats>)mLoadedResources.clone();
            VlcRestClient.pageLoadBG(mLoadStartDate, mTotalResourceBytes, mTotalCachedResourceBytes, mTotalResources,
                    clonedResources, mFirstResponseTime, mTotalLoadTime,
                    avgResponseTime, avgBandwidth, mTotalCachedResources,
                    mLabel, mArticleUrl, mArticleTitle);
            // The scheduled task is not cancelled here. If it fires later, it finds an empty list.
            init();
        }
    }

    private void startSchedulePageLoadTask()//must run from TP
    {
        // A timeout is only scheduled when none is pending.
        if(!isSyncTaskRunning())
        {
            mScheduledPageLoadTask = VlcFactory.getExecuterService()
                    .scheduleTaskOnThreadPool(new VlcSendPageStatsRunnable(), VlcOptions.getPageLoadIntervalInMillis());
        }
    }

    private void stopSchedulePageLoadTask()//must run from TP
    {
        boolean taskRunning = isSyncTaskRunning();
        if(taskRunning)
        {
            // cancel(false) does not interrupt a send that is already running.
            mScheduledPageLoadTask.cancel(false);
            mScheduledPageLoadTask = null;
        }
    }

    private boolean isSyncTaskRunning()//must run from TP or need proper sync
    {
        // A task that has finished without being cancelled still counts as running. The
        // stop-then-start in reschedulePageLoadTimeout is what arms a new one after a timed send.
        if(null != mScheduledPageLoadTask && !mScheduledPageLoadTask.isCancelled())
            return true;

        return false;
    }

    private void updateLabel(String extractedLabel)
    {
        // Collected stats are flushed only when the label really changes from a real earlier
        // label. For example, "news" to "sports" sends the "news" totals, while "" to "news" only
        // sets the label. The send's init clears mLabel before the new label is stored.
        if (null != extractedLabel && !mLabel.contains("no-label") && !mLabel.isEmpty() && mLabel.compareTo(extractedLabel) != 0)
            sendPageStats();

        mLabel = extractedLabel;
    }

    private void updateUrlTitle(String extractedUrl, String extractedTitle)
    {
        // Both values are overwritten, even when only one was supplied.
        mArticleUrl = extractedUrl;
        mArticleTitle = extractedTitle;
    }

    /**
     * The pixel file name. It is used to build the pixel URL and to exempt the pixel from the
     * server-address filter.
     */
    private final String WEB_PIXEL = "vlc.gif";
    /**
     * True until the constructor reads the bypass bit.
     */
    private boolean mStatisticsAllowed = true;
    private String Tag = "PageLoadStats";
}

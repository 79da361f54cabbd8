package com.pridevo.sdk.infra;

import com.pridevo.sdk.core.IVlcResourceDownloadProcess;
import com.pridevo.sdk.core.VlcOptions;
import com.pridevo.sdk.data.CacheItem;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads resources into the cache directory, either synchronously or on the DownloadMgr pool.
 */
class VlcDownloadManager implements IVlcDownloadService {

    private static String Tag = "VlcDownloadManager";

    /**
     * This method will enqueue the URL to download the file. This meant to download into local file system.
     * The request is enqueued and downloaded asynchronously.
     * @param requestedItem
     * @param processCallback
     */
    @Override
    public void enqueue(CacheItem requestedItem, IVlcResourceDownloadProcess processCallback) {

        // The cache item and callback travel together to the worker thread; the callback runs
        // there, not on the caller's thread.
        DownloadTaskInfo downloadTask = new DownloadTaskInfo(requestedItem, processCallback);
        VlcDownloadResourceRunnable runnable = new VlcDownloadResourceRunnable(downloadTask);

        // Enqueue to download from the URL.
        VlcFactory.getExecuterService().submitTaskOnThreadPool(runnable);
    }

    /**
     * Downloader must use the http service then will download in the file system and update the count.
     * @param url
     * @param filename
     * @return : IVlcHttpConnection object to get the information like response header, content type, size etc.
     */
    @Override
    public IVlcHttpConnection download(String url, String filename) {

        // 1. create the http connection and pull the url
        VlcFactory.getLogger().v(Tag, "download url " + url);
        // open and connect catch their own failures and close the connection, so a bad URL or
        // network error surfaces later as a null stream.
        IVlcHttpConnection httpCon = VlcFactory.createHttpConnection();
        httpCon.open(url);
        httpCon.connect();

        // 2. get the input stream and pull and store into file system
        int bytesRead;
        // Counts the bytes actually written, which may differ from the server's declared length,
        // e.g. three full reads of 1024 plus one of 200 give 3272.
        long contentLength = 0;
        InputStream inputStream = httpCon.getInputStream();
        byte[] buffer = new byte[1024];
        String localFileName = String.format("%s/%s", VlcOptions.getFullCacheDir(), filename);

        FileOutputStream output = null;
        try {

            // false truncates any existing file of the same name instead of appending.
            output = new FileOutputStream(localFileName, false);

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                contentLength += bytesRead;
                output.write(buffer, 0, bytesRead);
            }

            // 3. if success then update the content length and return
            output.close();
        } catch (Throwable t) {
            // Any failure, including a null stream, is swallowed; the length counted so far is
            // still recorded, so a partial file reports its partial size.
            t.printStackTrace();
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
            }
        }
        // Set even after failure, so callers read zero or a partial count rather than an
        // exception.
        httpCon.setActualContentLength(contentLength);
        VlcFactory.getLogger().v(Tag, "download size " + contentLength);
        return httpCon;
    }

    /**
     * Fields are public so the runnable reads and updates the shared cache item directly.
     */
    class DownloadTaskInfo {
        public CacheItem mItem;
        public IVlcResourceDownloadProcess mProcessObject;
        public DownloadTaskInfo (CacheItem item, IVlcResourceDownloadProcess processObject) {
            mItem = item;
            mProcessObject = processObject;
        }
    }
    /**
     * Runs one download and fills the cache item before handing it to the callback.
     */
    class VlcDownloadResourceRunnable extends VlcRunnable {

        public VlcDownloadResourceRunnable (DownloadTaskInfo downloadTask) {

            super(VlcThreadPoolInfo.DownloadMgr);
            mDownloadTask = downloadTask;
        }

        private DownloadTaskInfo mDownloadTask;

        @Override
        protected void vlcRunnable_run () throws Exception {

            // 1. get the http connection object from downloader.
            IVlcHttpConnection httpCon = download(mDownloadTask.mItem.reqUrl, mDownloadTask.mItem.local_file);

            // 2. set the downloaded content length and other info into cache item from connection object
            mDownloadTask.mItem.contentLength = httpCon.getActualContentLength();
            // Queried on a connection that open or connect may already have disconnected.
            mDownloadTask.mItem.mimeType = httpCon.getContentType();
            // All three timestamps share one reading so they compare equal.
            long timeStamp = System.currentTimeMillis();
            mDownloadTask.mItem.lastModifyed = timeStamp;
            mDownloadTask.mItem.lastupdate = timeStamp;
            mDownloadTask.mItem.httpdate = timeStamp;
            mDownloadTask.mItem.httpStatus = httpCon.getResponseCode();
            mDownloadTask.mItem.encoding = httpCon.getContentEncoding();
            // The headers are read, so the connection and its stream are closed.
            httpCon.close();
            VlcFactory.getLogger().v(Tag, "VlcDownloadResourceRunnable rc " + mDownloadTask.mItem.httpStatus);

            // 3. callback the return.
            if (mDownloadTask.mProcessObject != null) {
                // Called whatever the status code; the callback must check httpStatus itself.
                mDownloadTask.mProcessObject.process(mDownloadTask.mItem);
            }
        }
    }
}

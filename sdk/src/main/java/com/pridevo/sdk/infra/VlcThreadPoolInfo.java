/*
 * Fixed thread counts per pool: each constant stores the count given to its constructor, and
 * getNumberOfThreads returns it.
 */
package com.pridevo.sdk.infra;

public enum VlcThreadPoolInfo {
	SyncMgr(1),
	CacheMgr(1),
	PageStats(1),
	General(3),
	DownloadMgr(4);
    private final int m_numberOfThreads;
    
    private VlcThreadPoolInfo(int numberOfThreads) {
        m_numberOfThreads = numberOfThreads;
    }
    
    public int getNumberOfThreads() {
    	return m_numberOfThreads;
    }
}

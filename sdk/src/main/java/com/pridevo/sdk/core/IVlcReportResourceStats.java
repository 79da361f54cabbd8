/*
 * Defines how loaded resources are reported, and how an audio page-load report is started and then
 * flushed.
 */
package com.pridevo.sdk.core;

public interface IVlcReportResourceStats
{
    public  void resourceLoaded(String url, String mimeType, boolean cache_hit, int content_len, long startLoadTime, final float loadTime);
    public  void prepareAudioMediaPlaybackReport();
    public  void flushAudioPageload();//forces pageload statistics to be sent
}

/*
 * Request body reporting download results: addResource turns each DownloadItem into a report entry
 * appended to resources, and the first non-null update id seen becomes update_id.
 */
package com.pridevo.sdk.network;

import com.pridevo.sdk.data.DownloadItem;

import java.util.ArrayList;
import java.util.List;

public class EventRequest {
	String update_id;
	String event;
	List<DownloadReportItem> resources = new ArrayList<DownloadReportItem>(); 
	
	EventRequest() {
	}
	
	public class DownloadReportItem {
		String url;
		int downloaded;
		String error;
		int network_type;
		long content_len;
		/**
		 * addResource never sets this, so it stays 0.
		 */
		int background_fetch;
	}
	
	void addResource(DownloadItem item) {
		if (update_id == null)
			update_id = item.updateId;
		DownloadReportItem ri = new DownloadReportItem();
		ri.url = item.urlStr;
		// 1 only when the state equals the Cached ordinal; every other state reports 0.
		ri.downloaded = item.state == DownloadItem.SyncItemState.Cached.ordinal() ? 1 : 0;
		ri.error = item.errorStr;
		ri.network_type = item.networkType;
		ri.content_len = item.fileSize;
		resources.add(ri);
	}
}

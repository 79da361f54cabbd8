/*
 * Turns an init reply into download items. handleResponse starts a background login on an auth
 * error and, when resources arrived, records the sync time from the calendar's GMT clock. getItems
 * then wraps each SyncItem in a DownloadItem tagged with update_id and that time.
 */
package com.pridevo.sdk.network;

import com.pridevo.sdk.data.DownloadItem;
import com.pridevo.sdk.infra.IVlcCalendar;
import com.pridevo.sdk.infra.VlcFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InitResponse extends VlcRestResponse {
	private static final String Tag = InitResponse.class.getSimpleName();
	String update_id;
	private String mResDate;
	private long mResDateInMillis;
	private List<SyncItem> resources;
	
	public void handleResponse() {
		if (receivedAuthError())
			VlcRestClient.loginBG();
		
		if (resources == null) {
			VlcFactory.getLogger().d(Tag, "Init resources is null");
			return;
		}
		IVlcCalendar cal = VlcFactory.createCalendar();
		// getItems copies this into each item's last_sync, so it stays 0 if getItems runs before
		// handleResponse or resources was null.
		mResDateInMillis = cal.GmtTimeInMillis();
		mResDate = cal.timeStrFromMillis(mResDateInMillis);
	}

	public List<DownloadItem> getItems() {
		ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();

		if (resources == null) return items;

		Iterator<SyncItem> iterator = resources.iterator();
		while (iterator.hasNext()) {
			SyncItem rawItem = iterator.next();
			DownloadItem item = new DownloadItem(rawItem);
			item.updateId = update_id;
			item.last_sync = mResDateInMillis;
			items.add(item);
		}

		return items;
	}

	public String getUpdateId() {
		return update_id;
	}

	public String getSyncDate() {
		return mResDate;
	}

}

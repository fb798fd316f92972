/*
 * Stand-in for Baidu Frontia's statistics API, which no registry serves.
 * An analytics service is not rebuilt: every call the app makes is only written to the log.
 */
package com.baidu.frontia.api;

import android.content.Context;
import android.util.Log;

import com.baidu.mobstat.SendStrategyEnum;

public class FrontiaStatistics {
	private static final String TAG = "FrontiaStatistics";

	public static class Event {
		private final String id;
		private final String label;

		public Event(String id, String label) {
			this.id = id;
			this.label = label;
		}
	}

	public static FrontiaStatistics newInstance(Context context) {
		return new FrontiaStatistics();
	}

	public void setAppDistributionChannel(String channel) {
		Log.d(TAG, "channel " + channel);
	}

	public void setSessionTimeout(int seconds) {
		Log.d(TAG, "session timeout " + seconds);
	}

	public void enableExceptionLog() {
		Log.d(TAG, "exception log enabled");
	}

	public void setReportId(String reportId) {
		Log.d(TAG, "report id " + reportId);
	}

	public void start(SendStrategyEnum strategy, int delay, int interval, boolean onlyWifi) {
		Log.d(TAG, "start " + strategy + " " + delay + "/" + interval + " wifi only " + onlyWifi);
	}

	public void pageviewStart(Context context, String page) {
		Log.d(TAG, "page start " + page);
	}

	public void pageviewEnd(Context context, String page) {
		Log.d(TAG, "page end " + page);
	}

	public void logEvent(Event event) {
		Log.d(TAG, "event " + event.id + ": " + event.label);
	}
}

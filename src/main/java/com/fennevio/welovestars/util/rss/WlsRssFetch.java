/*
 * Shares one feed fetcher across callers. get(listener) hands back cached messages at once, or
 * parks the listener and starts a background download-and-parse whose completion callback delivers
 * the messages once.
 */
package com.fennevio.welovestars.util.rss;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.WlsApplication;

import java.util.List;

public class WlsRssFetch implements WlsRssParseListener {

	public static WlsRssFetch get() {
		if (INSTANCE == null) {
			synchronized (WlsRssFetch.class) {
				if (INSTANCE == null) {
					INSTANCE = new WlsRssFetch();
				}
			}
		}
		return INSTANCE;
	}

	private static volatile WlsRssFetch INSTANCE;

	public interface WlsRssFetchListener {

		void onMessages(List<WlsRssMessage> messages);

	}

	private WlsRssFetchListener listener;
	private WlsRssXmlPullFeedParser parser = new WlsRssXmlPullFeedParser();
	private Thread updateThread;

	/**
	 * Starts at most one worker. Calls made while a parse runs are ignored, and the worker clears
	 * updateThread under the same lock when it finishes.
	 */
	public synchronized void update() {
		if (updateThread == null) {
			updateThread = new Thread(new Runnable() {
				@Override
				public void run() {
					String url = WlsApplication.getContext().getResources().getString(R.string.wls_rss_feed_link);
					parser.parse(url, WlsRssFetch.this);
					synchronized (WlsRssFetch.this) {
						updateThread = null;
					}
				}
			});
			updateThread.start();
		}
	}

	@Override
	public synchronized void onRssParsed() {
		if (listener != null) {
			listener.onMessages(parser.messages);
			listener = null;
		}
	}

	/**
	 * Only one listener waits at a time, so a second call before parsing ends replaces the first.
	 * The reply then arrives on the worker thread.
	 */
	public synchronized void get(WlsRssFetchListener listener) {
		if (parser.messages != null) {
			listener.onMessages(parser.messages);
		} else {
			this.listener = listener;
			update();
		}
	}

}

/*
 * Contract for reading a feed from a URL and reporting completion to a listener.
 */
package com.fennevio.welovestars.util.rss;

public interface WlsRssFeedParser {

	void parse(String url, WlsRssParseListener listener);

}

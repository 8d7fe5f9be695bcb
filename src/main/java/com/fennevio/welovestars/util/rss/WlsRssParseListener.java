/*
 * Callback a feed parser invokes once it has finished with a feed.
 */
package com.fennevio.welovestars.util.rss;

public interface WlsRssParseListener {

    void onRssParsed();

}

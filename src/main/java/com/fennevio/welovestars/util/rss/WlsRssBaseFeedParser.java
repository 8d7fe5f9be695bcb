package com.fennevio.welovestars.util.rss;

/**
 * Common base of the feed parsers. Each kind (see WlsRssParserType) implements parse.
 */
public abstract class WlsRssBaseFeedParser implements WlsRssFeedParser {

}

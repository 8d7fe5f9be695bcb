/*
 * Labels for the kinds of XML feed parsing the app can name.
 */
package com.fennevio.welovestars.util.rss;

public enum WlsRssParserType {
	SAX, DOM, ANDROID_SAX, XML_PULL
}

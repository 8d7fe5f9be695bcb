/*
 * Downloads an RSS feed into a cached file, parses its item elements into messages with a pull
 * parser, and falls back to a single notice message when nothing could be parsed. Reading always
 * goes through the cached file, so without a network the last downloaded feed is still parsed. The
 * result is left in the messages field, which the fetcher reads once the listener is notified.
 */
package com.fennevio.welovestars.util.rss;

import android.util.Log;
import android.util.Xml;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.WlsApplication;
import com.fennevio.welovestars.util.MiscUtil;
import com.fennevio.welovestars.util.WlsFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

// use a new XmlPullParser for each RSS feed
public class WlsRssXmlPullFeedParser extends WlsRssBaseFeedParser {

	/**
	 * Matches the RSS pubDate layout with English day and month names. It is used to date the
	 * fallback message.
	 */
	static SimpleDateFormat FORMATTER = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

	List<WlsRssMessage> messages;

	@Override
	public void parse(String feedUrl, WlsRssParseListener listener) {
		// Cleared first, so anyone reading the field sees null while this parse is under way.
		messages = null;
		if (MiscUtil.networkAvailable()) {
			InputStream is = null;
			try {
				URL url = new URL(feedUrl);
				is = url.openConnection().getInputStream();
				WlsFileUtils.writeFile("feed.rss", is);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException ignore) {
					}
				}
			}
		}
		String data = WlsFileUtils.readFile("feed.rss");
		if (data != null) {
			try {
				// Built locally and only published to the field after the whole document parses. A
				// failure part way through therefore leaves the field null and triggers the
				// fallback.
				List<WlsRssMessage> messages = null;

				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new StringReader(data));

				WlsRssMessage currentMessage = null;
				boolean done = false;
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT && !done) {
					String name = null;
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						messages = new ArrayList<WlsRssMessage>();
						break;
					case XmlPullParser.START_TAG:
						name = parser.getName();
						// Tag names are matched case-insensitively. Fields seen before the first
						// item are skipped, because currentMessage is still null then.
						if (name.equalsIgnoreCase("item")) {
							currentMessage = new WlsRssMessage();
						} else if (currentMessage != null) {
							if (name.equalsIgnoreCase("link")) {
								currentMessage.setLink(parser.nextText());
							} else if (name.equalsIgnoreCase("description")) {
								currentMessage.setDescription(parser.nextText());
							} else if (name.equalsIgnoreCase("pubDate")) {
								currentMessage.setPubdate(parser.nextText());
							} else if (name.equalsIgnoreCase("title")) {
								currentMessage.setTitle(parser.nextText());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase("item") && currentMessage != null) {
							messages.add(currentMessage);
						} else if (name.equalsIgnoreCase("channel")) {
							done = true;
						}
						break;
					}
					eventType = parser.next();
				}
				this.messages = messages;
			} catch (Exception e) {
				Log.d(WlsRssXmlPullFeedParser.class.getSimpleName(), e.toString());
			}
		}
		if (this.messages == null) {
			WlsRssMessage msg = new WlsRssMessage();
			msg.setDescription(WlsApplication.appContext.getResources().getString(R.string.wls_news_no_network));
			msg.setPubdate(FORMATTER.format(new Date()));
			this.messages = new ArrayList<WlsRssMessage>();
			this.messages.add(msg);
		}
		listener.onRssParsed();
	}

}

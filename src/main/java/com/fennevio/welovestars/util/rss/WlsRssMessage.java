package com.fennevio.welovestars.util.rss;

import android.text.Html;

import java.text.ParseException;
import java.util.Date;

/**
 * One item of the RSS feed. All values are kept as the feed gives them; the getters convert them.
 */
public class WlsRssMessage {

	private String title;
	private String link;
	private String description;
	private String pubdate;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Null when the item has no link.
	 */
	public String getLinkString() {
		return link;
	}

	public void setLink(String link) {
		this.link = link == null ? null : link.trim();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The description with its HTML markup and entities turned into plain text.
	 */
	public String getPlainDescription() {
		if (description == null) {
			return null;
		}
		return Html.fromHtml(description).toString().trim();
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate == null ? null : pubdate.trim();
	}

	/**
	 * The publication date read with the feed's date format, or null when it is missing or in
	 * another format.
	 */
	public Date getPubdateObject() {
		if (pubdate == null) {
			return null;
		}
		try {
			return WlsRssXmlPullFeedParser.FORMATTER.parse(pubdate);
		} catch (ParseException e) {
			return null;
		}
	}

}

/*
 * Tests the news screen against a local HTTP server that serves a fixed RSS string. Parsed items
 * are shown with their HTML descriptions decoded, and tapping a title opens its link. Without a
 * network, the screen shows the cached copy of the feed, or a single no-network entry when there
 * is no cache. newProcess clears the static fetch instance so a later activity fetches again, and
 * waitForList pumps the main looper until the background result arrives.
 */
package com.fennevio.welovestars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.util.WlsFileUtils;
import com.fennevio.welovestars.util.rss.WlsRssFetch;

import java.lang.reflect.Field;

import localserver.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WlsNewsActivityTest {

	/**
	 * The description is escaped twice. XML parsing yields "<p>Count the stars &amp; report.</p>",
	 * and the HTML conversion then gives "Count the stars & report.".
	 */
	private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>"
			+ "<title>Sky news</title><link>http://news.example.org/</link><description>All news</description>"
			+ item("Dark sky week", "http://news.example.org/dark-sky-week", "&lt;p&gt;Count the stars &amp;amp; report.&lt;/p&gt;", "Mon, 14 Dec 2026 20:00:00 +0000")
			+ item("New moon", "http://news.example.org/new-moon", "Best nights ahead", "Tue, 15 Dec 2026 21:30:00 +0000")
			+ "</channel></rss>";

	private LocalHttpServer server;

	/**
	 * Builds one RSS item element from raw strings; nothing is escaped here, so callers pass
	 * XML-ready text.
	 */
	private static String item(String title, String link, String description, String pubDate) {
		return "<item><title>" + title + "</title><link>" + link + "</link><description>" + description
				+ "</description><pubDate>" + pubDate + "</pubDate></item>";
	}

	@Before
	public void setUp() throws Exception {
		server = LocalHttpServer.start();
		// The feed is set before the splash screen is created, because that screen starts the
		// first fetch.
		server.setFeed(FEED);
		// the app starts at the splash screen, which also starts the first feed fetch
		newProcess();
		Robolectric.buildActivity(WlsSplashScreenActivity.class).create();
	}

	@After
	public void tearDown() {
		// Stops the server after every test, whether it passed or failed.
		server.stop();
	}

	@Test
	public void listsTheFeedAndOpensAnItemsLink() throws Exception {
		WlsNewsActivity activity = Robolectric.buildActivity(WlsNewsActivity.class).setup().get();
		ListView list = waitForList(activity);

		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		TextView title = row.findViewById(R.id.wls_news_list_title);
		assertEquals("Dark sky week", title.getText().toString());
		// The plain description, with its markup removed and the entity decoded.
		assertEquals("Count the stars & report.", ((TextView) row.findViewById(R.id.wls_news_list_description)).getText().toString());
		assertEquals("New moon", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.wls_news_list_title)).getText().toString());

		title.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://news.example.org/dark-sky-week", intent.getDataString());
	}

	@Test
	public void withoutNetworkShowsTheCachedCopyOrTheNoNetworkEntry() throws Exception {
		// the first visit caches the feed
		waitForList(Robolectric.buildActivity(WlsNewsActivity.class).setup().get());

		// A changed title on the server shows whether the next list comes from the cache or from a
		// new fetch.
		server.setFeed(FEED.replace("Dark sky week", "Changed meanwhile"));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);

		// Clears the in-memory feed so the new activity cannot reuse the first fetch.
		newProcess();
		ListView list = waitForList(Robolectric.buildActivity(WlsNewsActivity.class).setup().get());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Dark sky week", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.wls_news_list_title)).getText().toString());

		// With the cached file gone, the offline screen has nothing to show.
		WlsFileUtils.deleteFile("feed.rss");
		newProcess();
		list = waitForList(Robolectric.buildActivity(WlsNewsActivity.class).setup().get());
		// The only row is the no-network entry.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wls_news_no_network),
				((TextView) row.findViewById(R.id.wls_news_list_description)).getText().toString());
		// no link: tapping the entry opens nothing
		assertFalse(row.findViewById(R.id.wls_news_list_description).performClick());
	}

	/**
	 * The fetched feed lives as long as the process; a new process fetches again.
	 */
	private static void newProcess() throws Exception {
		// Reflection on the private static field; renaming INSTANCE makes this throw
		// NoSuchFieldException.
		Field instance = WlsRssFetch.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private static ListView waitForList(WlsNewsActivity activity) throws InterruptedException {
		ListView list = activity.findViewById(R.id.wls_news_rss_list);
		// Polls every 10 ms for up to 10 seconds, idling the main looper each time so results
		// posted from the background can set the adapter.
		long end = System.currentTimeMillis() + 10000;
		while (list.getAdapter() == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails with a readable message instead of a NullPointerException later.
		assertNotNull("no news listed", list.getAdapter());
		return list;
	}
}

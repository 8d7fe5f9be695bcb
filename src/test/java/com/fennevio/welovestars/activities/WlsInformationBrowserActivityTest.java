/*
 * Robolectric tests drive the project information and tutorial screens by clicking their section
 * buttons and navigation buttons. What each screen shows is compared with sections and pages
 * parsed from the same XML resource the screen reads. Small helpers read the title, the first
 * paragraph of the page content and the visibility of a view. The expected text is built the way
 * the browser builds it, so each comparison checks the rendered text itself.
 */
package com.fennevio.welovestars.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.util.MiscUtil;
import com.fennevio.welovestars.util.WlsInformation;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Project information and tutorial: section lists, pages, back / up / forth, the link.
 */
@RunWith(RobolectricTestRunner.class)
public class WlsInformationBrowserActivityTest {

	@Before
	public void setUp() {
		// Each test begins as the app does, with the splash screen created.
		Robolectric.buildActivity(WlsSplashScreenActivity.class).create();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.wls_activity_title)).getText().toString();
	}

	private static String firstText(Activity a) {
		// Assumes the page's first content item is rendered as the first child of the content
		// layout, and that it is a TextView.
		return ((TextView) ((LinearLayout) a.findViewById(R.id.wls_project_info_content)).getChildAt(0)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * The browser's text of the page's first paragraph, the version filled in.
	 */
	private static String text(WlsInformation.Section section, int page) {
		// Casts the page's first content item to PageText, so a page that starts with something
		// else throws here.
		String text = ((WlsInformation.PageText) section.pageList.get(page).content.get(0)).text;
		// The placeholder is replaced by the app version before the HTML is turned into plain
		// text, which matches what the TextView shows.
		return Html.fromHtml(text.replace("%version%", MiscUtil.getAppVersion())).toString();
	}

	@Test
	public void browsesSectionsAndPagesBackUpAndForth() {
		WlsProjectInfoActivity info = Robolectric.buildActivity(WlsProjectInfoActivity.class).setup().get();
		WlsInformation.Information root = WlsInformation.parse(info.getResources().getXml(R.xml.project_information));
		WlsInformation.Section first = root.sectionList.get(0);
		LinearLayout sections = info.findViewById(R.id.wls_project_info_button_list);
		// One button per parsed section, in the same order.
		assertEquals(root.sectionList.size(), sections.getChildCount());
		assertEquals(first.name, ((TextView) sections.getChildAt(0)).getText().toString());
		// The navigation buttons stay hidden while the section list is shown.
		assertFalse(shown(info, R.id.wls_project_info_buttons));

		sections.getChildAt(0).performClick();
		assertEquals(first.title, title(info));
		assertEquals(text(first, 0), firstText(info));
		assertFalse(shown(info, R.id.wls_project_info_button_list));
		// The first page has no back button. The forth button being visible means the first
		// section has at least two pages.
		assertFalse(shown(info, R.id.wls_project_info_button_back));
		assertTrue(shown(info, R.id.wls_project_info_button_up));
		assertTrue(shown(info, R.id.wls_project_info_button_forth));

		info.findViewById(R.id.wls_project_info_button_forth).performClick();
		assertEquals(text(first, 1), firstText(info));
		assertTrue(shown(info, R.id.wls_project_info_button_back));
		// Forth stays visible only if a third page exists: with two pages, the test expects it to
		// be hidden.
		assertEquals(first.pageList.size() > 2, shown(info, R.id.wls_project_info_button_forth));
		info.findViewById(R.id.wls_project_info_button_back).performClick();
		assertEquals(text(first, 0), firstText(info));

		info.findViewById(R.id.wls_project_info_button_up).performClick();
		// Going up shows the full section list again, in the same layout.
		assertEquals(root.sectionList.size(), sections.getChildCount());
		assertTrue(shown(info, R.id.wls_project_info_button_list));
		assertFalse(shown(info, R.id.wls_project_info_buttons));

		// every page's text shows without the version placeholder
		for (int i = 0; i < root.sectionList.size(); i++) {
			// Up is clicked after each section, so the list is back before the next getChildAt(i)
			// is clicked.
			sections.getChildAt(i).performClick();
			assertEquals(text(root.sectionList.get(i), 0), firstText(info));
			assertFalse(firstText(info).contains("%version%"));
			info.findViewById(R.id.wls_project_info_button_up).performClick();
		}

		info.findViewById(R.id.wls_project_info_link).performClick();
		Intent link = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://" + info.getString(R.string.wls_general_link_to_igb), link.getDataString());

		WlsTutorialActivity tutorial = Robolectric.buildActivity(WlsTutorialActivity.class).setup().get();
		root = WlsInformation.parse(tutorial.getResources().getXml(R.xml.docu));
		sections = tutorial.findViewById(R.id.wls_project_info_button_list);
		// Uses index 1, so the tutorial XML must have at least two sections.
		assertEquals(root.sectionList.get(1).name, ((TextView) sections.getChildAt(1)).getText().toString());
		sections.getChildAt(1).performClick();
		assertEquals(root.sectionList.get(1).title, title(tutorial));
		assertEquals(text(root.sectionList.get(1), 0), firstText(tutorial));
		// back while a page is open goes up to the sections
		tutorial.onBackPressed();
		assertTrue(shown(tutorial, R.id.wls_project_info_button_list));
	}

	@Test
	public void aRootOfPlainPagesOffersNoUpAndBackStaysOnThePage() {
		WlsProjectInfoActivity info = Robolectric.buildActivity(WlsProjectInfoActivity.class).setup().get();
		WlsInformation.Section first = WlsInformation.parse(info.getResources().getXml(R.xml.project_information)).sectionList.get(0);
		// Setting one section as the root makes its pages the top level, so there is nothing to go
		// up to.
		info.setInformation(first);
		info.updateView();
		assertFalse(shown(info, R.id.wls_project_info_button_up));
		info.onBackPressed();
		// Back on a root page keeps the same first page on screen.
		assertEquals(text(first, 0), firstText(info));
	}

}

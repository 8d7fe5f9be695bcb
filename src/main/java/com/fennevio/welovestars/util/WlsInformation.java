/*
 * Reads an XML resource into a tree of Information, Section and Page objects, then links each node
 * to its parent and siblings. parse scans for the first <Information> start tag and hands the
 * parser to parseTag. parseTag calls itself for each nested SectionList, Section, PageList and
 * Page element and returns the built object once it reaches that element's end tag. After a
 * successful parse, updateRelationships walks the tree depth-first and fills in the parent,
 * previous and next links that the getters return. The parser is closed before parse returns,
 * whether or not parsing succeeded.
 */
package com.fennevio.welovestars.util;

import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the information content XML. 
 */
public class WlsInformation {
	/**
	 * Node of the tree; the root built from <Information> has a title and its sections but no
	 * name. The parent, previous and next fields are left null by the constructors and are set
	 * only by updateRelationships.
	 */
	public static class Information {
		public final String name;
		public final String title;
		public final List<Section> sectionList;
		Information parent;
		Information previous;
		Information next;
		Information(String title,List<Section> sectionList) {
			this(null,title,sectionList);
		}
		Information(String name,String title,List<Section> sectionList) {
			this.name = name;
			this.title = title;
			this.sectionList = sectionList;
		}
		public Information getParent() {
			return parent;
		}
		public Information getPrevious() {
			// TODO: If this is/was <Page>, then skip pages when getting
			// previous (work up the hierarchy until you get to a section
			// whose parent has a previous and then cycle down until you
			// get to a section).
			return previous;
		}
		public Information getNext() {
			// TODO: If this is <Page> then skip pages by following the
			// parent to the next section (or up until you find a section whose
			// parent has a next and then cycle down until you find a section).
			return next;
		}
		/**
		 * Returns the same section list seen as List<Information>; the cast through List<?> is
		 * unchecked, so the list should only be read through this view. It is null for a Page,
		 * whose section list is always null.
		 */
		public List<Information> getChildren() {
			return (List<Information>)(List<?>)sectionList;
		}
	}
	public static class Section extends Information {
		public final List<Page> pageList;
		Section(String name,String title,List<Page> pageList,List<Section> sectionList) {
			super(name,title,sectionList);
			this.pageList = pageList;
		}
		/**
		 * A section that has a <PageList> exposes its pages as children, otherwise its
		 * subsections, so when both are present the pages hide the subsections from the link walk.
		 */
		@Override public List<Information> getChildren() {
			return pageList != null ? (List<Information>)(List<?>) pageList : (List<Information>)(List<?>) sectionList;
		}
	}
	public static class Page extends Information {
		public final List<PageContent> content;
		/**
		 * Pages get a title but no name, and pass a null section list, which ends the recursion in
		 * updateRelationships at each page.
		 */
		Page(String title,List<PageContent> content) {
			super(title,null);
			this.content = content;
		}
	}
	public static interface PageContent {};
	public static class PageText implements PageContent {
		public final String text;
		PageText(String text) {
			this.text = text;
		}
	}
	public static class PageImage implements PageContent {
		public final String image;
		PageImage(String image) {
			this.image = image;
		}
	}
	/**
	 * Skips events until END_DOCUMENT or the first <Information> start tag, which is parsed in
	 * full; any exception is logged and turns the result into null.
	 */
	public static Information parse(XmlResourceParser parser) {
		Information result = null;
		try {
			int state = STATE_NONE;
			try {
				while(true) {
					switch(parser.getEventType()) {
					case XmlPullParser.END_DOCUMENT:
						state = STATE_DONE;
						break;
					case XmlPullParser.START_TAG:
						if(parser.getName().equals(TAG_INFORMATION)) {
							result = (Information)parseTag(parser);
							state = STATE_DONE;
						}
						break;
					}
					// After parseTag returns, the current event is still </Information>; this call
					// moves past it before the loop stops.
					parser.next();
					if(state == STATE_DONE) break;
				}
			} catch(Exception e) {
				// TODO: Proper error handling
				Log.e("WeLoveStars","Error parsing information document",e);
				result = null;
			}
		} finally {
			parser.close();
		}
		// Links are filled in only when parsing produced a tree.
		if(result != null) updateRelationships(result);
		return result;
	}
	/**
	 * Expects the parser on a start tag and returns on the matching end tag, leaving that end tag
	 * as the current event so the caller's own next() moves past it. It returns an Information,
	 * Section or Page for those tags, or a List<Section> or List<Page> for the two list tags.
	 */
	public static Object parseTag(XmlResourceParser parser) throws IOException,XmlPullParserException {
		// TODO: This is an awfully quick-and-dirty way of doing this and has no 
		// proper validation or error handling!
		int state = -1;
		// name, title and lastText are local to each call, so a child's <Name> or <Title> never
		// overwrites its parent's.
		String myTag = parser.getName();
		String lastText = null;
		String name = null;
		String title = null;
		List<PageContent> content = null;
		List<Page> pageList = null;
		List<Section> sectionList = null;
		Object result = null;
		Log.v("DWass","Parsing <"+myTag+">");
		if(myTag.equals(TAG_INFORMATION)) {
			state = STATE_IN_INFORMATION;
		} else if(myTag.equals(TAG_SECTION_LIST)) {
			state = STATE_IN_SECTION_LIST;
			sectionList = new ArrayList<Section>();
		} else if(myTag.equals(TAG_SECTION)) {
			state = STATE_IN_SECTION;
		} else if(myTag.equals(TAG_PAGE_LIST)) {
			state = STATE_IN_PAGE_LIST;
			pageList = new ArrayList<Page>();
		} else if(myTag.equals(TAG_PAGE)) {
			state = STATE_IN_PAGE;
			content = new ArrayList<PageContent>();
		}
		// Moves off this element's own start tag so the loop does not treat it as a child.
		parser.next();
		while(true) {
			switch(parser.getEventType()) {
			case XmlPullParser.START_TAG:
				String myname = parser.getName();
				if(myname.equals(TAG_INFORMATION)) {
					throw new XmlPullParserException("Unexpected <Information> tag");
				} else if(myname.equals(TAG_SECTION_LIST)) {
					sectionList = (List<Section>)parseTag(parser);
				} else if(myname.equals(TAG_SECTION)) {
					// Each child is checked against this call's state, so a <Section> is accepted
					// only directly inside a <SectionList>, a <PageList> only inside a <Section>
					// and a <Page> only inside a <PageList>.
					if(state != STATE_IN_SECTION_LIST) throw new XmlPullParserException("<Section> tag found outside of <SectionList>");
					Section section = (Section)parseTag(parser);
					sectionList.add(section);
				} else if(myname.equals(TAG_PAGE_LIST)) {
					if(state != STATE_IN_SECTION) throw new XmlPullParserException("<PageList> tag found outside of <Section>");
					pageList = (List<Page>)parseTag(parser);
				} else if(myname.equals(TAG_PAGE)) {
					if(state != STATE_IN_PAGE_LIST) throw new XmlPullParserException("<Page> tag found outside of <PageList>");
					Page page = (Page)parseTag(parser);
					pageList.add(page);
				}
				break;
			case XmlPullParser.TEXT:
				// Keeps only the most recent text event; it is read when the enclosing </Name>,
				// </Title>, </Text> or </Image> arrives.
				lastText = parser.getText();
				break;
			case XmlPullParser.END_TAG:
				myname = parser.getName();
				if(myname.equals(TAG_INFORMATION)) {
					if(state != STATE_IN_INFORMATION) throw new XmlPullParserException("Unexpected </Information> tag");
					// A closing container tag must match the kind this call opened; state then
					// becomes STATE_DONE and the loop stops before calling next().
					result = new Information(title,sectionList);
					state = STATE_DONE;
				} else if(myname.equals(TAG_SECTION_LIST)) {
					if(state != STATE_IN_SECTION_LIST) throw new XmlPullParserException("Unexpected </SectionList> tag");
					result = sectionList;
					state = STATE_DONE;
				} else if(myname.equals(TAG_SECTION)) {
					if(state != STATE_IN_SECTION) throw new XmlPullParserException("Unexpected </Section> tag");
					// The section keeps whichever of pageList and sectionList were found inside
					// it; the other stays null.
					result = new Section(name,title,pageList,sectionList);
					state = STATE_DONE;
				} else if(myname.equals(TAG_PAGE_LIST)) {
					if(state != STATE_IN_PAGE_LIST) throw new XmlPullParserException("Unexpected </PageList> tag");
					result = pageList;
					state = STATE_DONE;
				} else if(myname.equals(TAG_PAGE)) {
					if(state != STATE_IN_PAGE) throw new XmlPullParserException("Unexpected </Page> tag");
					result = new Page(title,content);
					state = STATE_DONE;
				} else if(myname.equals(TAG_NAME)) {
					name = lastText;
				} else if(myname.equals(TAG_TITLE)) {
					title = lastText;
				} else if(myname.equals(TAG_TEXT)) {
					if(state != STATE_IN_PAGE) throw new XmlPullParserException("Unexpected </Text> tag");
					// Text and image entries are kept in document order in the page's content
					// list.
					content.add(new PageText(lastText));
				} else if(myname.equals(TAG_IMAGE)) {
					if(state != STATE_IN_PAGE) throw new XmlPullParserException("Unexpected </Image> tag");
					content.add(new PageImage(lastText));
				}
				break;
			}
			if(state == STATE_DONE) break;
			parser.next();
		}
		return result;
	}
	/**
	 * Depth-first: for each child in list order it sets parent, chains previous and next between
	 * neighbours, then recurses. Example: a root with sections A and B gives A.previous = null,
	 * A.next = B, B.previous = A, B.next still null, and root as parent of both.
	 */
	private static void updateRelationships(Information parent) {
		Information previous = null;
		List<Information> children = parent.getChildren();
		if(children != null) {
			for(Information child : children) {
				child.parent = parent;
				child.previous = previous;
				if(previous != null) previous.next = child;
				previous = child;
				updateRelationships(child);
			}
		}
	}
	/**
	 * A state names the element the current parseTag call is building; STATE_DONE ends the loops
	 * in parse and parseTag.
	 */
	private static final int STATE_NONE=-1;
	private static final int STATE_IN_INFORMATION=0;
	private static final int STATE_IN_SECTION_LIST=1;
	private static final int STATE_IN_SECTION=2;
	private static final int STATE_IN_PAGE_LIST=3;
	private static final int STATE_IN_PAGE=4;
	private static final int STATE_DONE=99;
	/**
	 * Element names are compared with equals, so matching is case-sensitive.
	 */
	private static final String TAG_INFORMATION="Information";
	private static final String TAG_SECTION_LIST="SectionList";
	private static final String TAG_SECTION="Section";
	private static final String TAG_PAGE_LIST="PageList";
	private static final String TAG_PAGE="Page";
	private static final String TAG_NAME="Name";
	private static final String TAG_TITLE="Title";
	private static final String TAG_IMAGE="Image";
	private static final String TAG_TEXT="Text";
}

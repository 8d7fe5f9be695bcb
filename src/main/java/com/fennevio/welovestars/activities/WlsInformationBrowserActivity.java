/*
 * Abstract screen for browsing a WlsInformation tree of sections and pages. A subclass hands over
 * the tree with setInformation before onCreate. resetContentView binds the views and the
 * navigation buttons, and updateView renders currentPage. A node whose children are sections is
 * shown as a tappable list; a page is shown with its text and images plus back, up and forward
 * buttons. Every click or back press moves currentPage and then calls updateView again.
 */
package com.fennevio.welovestars.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.menu.WlsMenuBaseActivity;
import com.fennevio.welovestars.util.MiscUtil;
import com.fennevio.welovestars.util.WlsInformation;

import java.util.ArrayList;
import java.util.List;

public abstract class WlsInformationBrowserActivity extends WlsMenuBaseActivity implements View.OnClickListener {

    // handling of night mode
    ImageView buttonBack;
    /**
     * Back, up and forward buttons; updateView hides all of them and then shows only those that
     * apply to the current node.
     */
    ImageView buttonUp;
    ImageView buttonForth;

    // content scroll view
    ScrollView scrollContent;
    LinearLayout content;
    TextView link;

    // the lowest menu level (with items)
    LinearLayout buttonList;
    /**
     * Container for the tappable entries of a node whose children are sections.
     */
    ArrayList<String> items;

    // the menu buttons back, up, forward
    View buttons;

    // information structure
    WlsInformation.Information currentPage;
    /**
     * Root of browsing after setInformation has unwrapped any single-child levels; updateView and
     * goUp compare nodes against it.
     */
    WlsInformation.Information information;
    /**
     * Holds the same title that updateView puts in titleView.
     */
    String currentTitle;
    /**
     * Replaces every "%version%" in page text.
     */
    String appVersion;

    /**
     * Each list entry carries its Information node as its tag, so a tap makes that node current.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            currentPage = (WlsInformation.Information) v.getTag();
            updateView();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A subclass must call setInformation before calling super.onCreate, or this exception is
        // thrown.
        if (information == null) {
            throw new IllegalStateException("You must provide a information object before onResume");
        }
        appVersion = MiscUtil.getAppVersion();
        super.onCreate(savedInstanceState);
    }

    protected void setInformation(WlsInformation.Information information) {
        // Single-child levels are skipped. For example, a root with one section that holds pages A
        // and B starts on A. A root with no children, or with two or more, is kept as it is.
        if (information.getChildren() != null && information.getChildren().size() == 1) {
            this.information = information.getChildren().get(0);

            // if there is just one section, then go directly to the first page of that section
            if (this.information instanceof WlsInformation.Section) {
                this.information = this.information.getChildren().get(0);
            }
        } else {
            this.information = information;
        }

        currentPage = this.information;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    protected void updateView() {
        // Resets the scroll position and hides every control, so each branch below only has to
        // show what it needs.
        scrollContent.scrollTo(0, 0);

        content.removeAllViewsInLayout();
        buttonList.removeAllViewsInLayout();
        buttons.setVisibility(View.GONE);
        buttonList.setVisibility(View.GONE);
        buttonUp.setVisibility(View.INVISIBLE);
        buttonBack.setVisibility(View.INVISIBLE);
        buttonForth.setVisibility(View.INVISIBLE);
        List<WlsInformation.Information> children = currentPage.getChildren();

        // Only the first child is checked. If it is a section, all children are listed. If it is a
        // page, the node is a section of pages, and its first page is opened instead.
        if (children != null && children.size() > 0) {
            // probably accessing a section
            if (children.get(0) instanceof WlsInformation.Section) {
                currentTitle = currentPage.title;
                titleView.setText(currentPage.title);
                for (WlsInformation.Information i : children) {
                    TextView tv = (TextView) getLayoutInflater().inflate(R.layout.wls_project_info_pollution_list,
                            buttonList, false);
                    tv.setText(i.name);
                    tv.setTag(i);
                    tv.setOnClickListener(buttonClickListener);
                    buttonList.addView(tv);
                }
                buttonList.setVisibility(View.VISIBLE);

                // Up is offered on section lists other than the root.
                if (currentPage != information) {
                    buttonUp.setVisibility(View.VISIBLE);
                    buttons.setVisibility(View.VISIBLE);
                }
                return;
            } else {
                currentPage = children.get(0);
            }
        }

        // From here on currentPage is treated as a Page, because section lists returned above.
        WlsInformation.Page page = (WlsInformation.Page) currentPage;

        for (WlsInformation.PageContent c : page.content) {
            // Empty text blocks are skipped, and the text is rendered as HTML after the version is
            // filled in.
            if (c instanceof WlsInformation.PageText && !TextUtils.isEmpty(((WlsInformation.PageText) c).text)) {
                TextView textView = (TextView) getLayoutInflater().inflate(R.layout.wls_project_info_text, content,
                        false);
                String versionedText = ((WlsInformation.PageText) c).text.replace("%version%", appVersion);
                textView.setText(Html.fromHtml(versionedText));
                content.addView(textView);
            }
            if (c instanceof WlsInformation.PageImage) {
                // The suffix is appended directly to the image name, so image "sky" in night mode
                // looks for drawable "skynight". If there is none, the plain "sky" is used.
                int id = getResources().getIdentifier(((WlsInformation.PageImage) c).image + (nightMode ? "night" : "day"),
                        "drawable", getPackageName());

                // if there is no day/night specific graphic, then check for a graphics
                if (id == 0) {
                    id = getResources().getIdentifier(((WlsInformation.PageImage) c).image, "drawable", getPackageName());
                }

                ImageView image = new ImageView(this);
                image.setImageResource(id);
                content.addView(image);
            }
        }

        // A page shows its parent section's title.
        currentTitle = currentPage.getParent().title;
        titleView.setText(currentPage.getParent().title);
        // Up climbs two levels from a page, so it is not offered on the pages of the browsing root
        // (or of the section whose first page browsing starts on).
        if (currentPage.getParent() != information && currentPage.getParent() != information.getParent()) {
            buttonUp.setVisibility(View.VISIBLE);
            buttons.setVisibility(View.VISIBLE);
        }
        // Back and forward appear only when the page has a previous or next page; any visible
        // button also reveals the button bar.
        if (page.getPrevious() != null) {
            buttonBack.setVisibility(View.VISIBLE);
            buttons.setVisibility(View.VISIBLE);
        }
        if (page.getNext() != null) {
            buttonForth.setVisibility(View.VISIBLE);
            buttons.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wls_project_info_button_back:
                currentPage = currentPage.getPrevious();
                break;
            case R.id.wls_project_info_button_up:
                goUp();
                break;
            case R.id.wls_project_info_button_forth:
                currentPage = currentPage.getNext();
                break;
            case R.id.wls_project_info_link:
                final String url = (String) link.getText();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
        updateView();
    }

    /**
     * From a page, goUp climbs to its section and then to that section's parent; from a section it
     * climbs one level. For example, page, then section, then root: Up on the page lands on the
     * root list.
     */
    private void goUp() {
        if (currentPage instanceof WlsInformation.Page) {
            currentPage = currentPage.getParent();
        }
        currentPage = currentPage.getParent();
    }

    /**
     * Inflates the layout, binds the views and click listeners, applies night tinting and draws
     * the current node; the views must exist before updateView runs.
     */
    @Override
    protected void resetContentView() {
        getIntent().getExtras();
        addActivityView(R.layout.wls_project_info, true);
        buttonList = (LinearLayout) findViewById(R.id.wls_project_info_button_list);
        scrollContent = (ScrollView) findViewById(R.id.wls_project_info_scroller);
        content = (LinearLayout) findViewById(R.id.wls_project_info_content);
        link = (TextView) findViewById(R.id.wls_project_info_link);
        link.setOnClickListener(this);
        buttons = findViewById(R.id.wls_project_info_buttons);
        buttonBack = (ImageView) findViewById(R.id.wls_project_info_button_back);
        buttonBack.setOnClickListener(this);
        buttonUp = (ImageView) findViewById(R.id.wls_project_info_button_up);
        buttonUp.setOnClickListener(this);
        buttonForth = (ImageView) findViewById(R.id.wls_project_info_button_forth);
        buttonForth.setOnClickListener(this);
        setNightModeStyle();
        updateView();
    }

    @Override
    public void onBackPressed() {
        // if "up" is visible, then we are on project info screen
        if (buttonUp.isShown()) {
            if (menuScrollView.isShowing()) {
                // if back is clicked while the menu is open than close the menu
                super.onBackPressed();
            } else {
                // if back is clicked while we are on a project info page then go up

                goUp();
                updateView();
            }
        } else {
            // Without a visible Up button, back is handed to the menu handling.
            clickedMenu(null);
        }
    }

    @Override
    protected void applyNightModeStyle() {
        super.applyNightModeStyle();
        setNightModeStyle();
    }

    private void setNightModeStyle() {
        // The filter is cleared first so that a switch back to day removes the night tint; in
        // night mode each button gets a multiply filter and its image resource is set again.
        buttonBack.clearColorFilter();
        if (nightMode) {
            buttonBack.setColorFilter(getResources().getColor(R.color.night_mode_color_filter), PorterDuff.Mode.MULTIPLY);
            buttonBack.setImageResource(R.drawable.wls_button_backward);
        }

        buttonUp.clearColorFilter();
        if (nightMode) {
            buttonUp.setColorFilter(getResources().getColor(R.color.night_mode_color_filter), PorterDuff.Mode.MULTIPLY);
            buttonUp.setImageResource(R.drawable.wls_button_up);
        }

        buttonForth.clearColorFilter();
        if (nightMode) {
            buttonForth.setColorFilter(getResources().getColor(R.color.night_mode_color_filter), PorterDuff.Mode.MULTIPLY);
            buttonForth.setImageResource(R.drawable.wls_button_forward);
        }
    }

}

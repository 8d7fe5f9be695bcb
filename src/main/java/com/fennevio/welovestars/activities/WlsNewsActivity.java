/*
 * Shows RSS news in a list. resetContentView inflates the layout, drops any old adapter and asks
 * WlsRssFetch for messages with this activity as listener. onMessages builds the adapter on the UI
 * thread, so the fetch may deliver from any thread.
 */
package com.fennevio.welovestars.activities;

import android.widget.ListView;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.activities.util.WlsNewsAdapter;
import com.fennevio.welovestars.menu.WlsMenuBaseActivity;
import com.fennevio.welovestars.util.rss.WlsRssFetch;
import com.fennevio.welovestars.util.rss.WlsRssMessage;

import java.util.List;

public class WlsNewsActivity extends WlsMenuBaseActivity implements WlsRssFetch.WlsRssFetchListener {

    ListView listView;

    WlsNewsAdapter adapter;

    @Override
    public void onMessages(final List<WlsRssMessage> messages) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter takes nightMode so the rows match the current style.
                adapter = new WlsNewsAdapter(WlsNewsActivity.this, messages, nightMode);
                listView.setAdapter(adapter);
            }
        });
    }

    @Override
    protected int getTitleId() {
        return R.string.wls_news_title;
    }

    @Override
    protected void resetContentView() {
        addActivityView(R.layout.wls_news, true);
        adapter = null;
        listView = findViewById(R.id.wls_news_rss_list);
        // Registers this activity to receive messages through onMessages.
        WlsRssFetch.get().get(this);
    }

}

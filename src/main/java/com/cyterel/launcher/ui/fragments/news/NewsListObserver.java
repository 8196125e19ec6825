/*
 * Replaces the adapter's contents with each news list the view model publishes and ends the
 * refresh animation.
 */
package com.cyterel.launcher.ui.fragments.news;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welrovan.core.ui.fragments.news.News;
import com.welrovan.core.ui.fragments.news.NewsAdapter;

import java.util.List;

public final class NewsListObserver implements Observer<List<News>> {

    public final NewsAdapter adapter;
    public final SwipeRefreshLayout refreshLayout;

    public NewsListObserver(NewsAdapter adapter, SwipeRefreshLayout refreshLayout) {
        this.adapter = adapter;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public final void onChanged(List<News> list) {
        // Clearing first makes the list show exactly the latest update instead of old items
        // followed by new ones.
        adapter.clear();
        adapter.addAll(list);
        // The indicator is turned off only while it is shown, so later updates leave it alone.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }
}

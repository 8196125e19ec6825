/*
 * Shows a list of news items. onViewCreated starts the view model's news load, attaches an
 * initially empty NewsAdapter to the ListView and observes the news through a NewsListObserver,
 * which fills the adapter and stops the refresh indicator. A NewsItemClickListener that shares the
 * same adapter handles taps on items.
 */
package com.cyterel.launcher.ui.fragments.news;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.client.core.R;
import com.welrovan.core.ui.fragments.news.NewsAdapter;
import com.welrovan.core.ui.fragments.news.NewsViewModel;

import java.util.ArrayList;

public final class NewsFragment extends Fragment {

    public NewsFragment() {
        super(R.layout.fragment_news);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final NewsViewModel newsViewModel = new ViewModelProvider(this).get(NewsViewModel.class);

        final Context context = requireContext();
        final FragmentActivity activity = requireActivity();

        final ListView newsList = view.findViewById(R.id.listview_news);
        final SwipeRefreshLayout refreshNews = view.findViewById(R.id.refresh_news);

        // Pull-to-refresh is disabled, but the indicator is shown as a loading spinner until the
        // observer's first update turns it off.
        refreshNews.setEnabled(false);
        refreshNews.setRefreshing(true);

        /* Load the news in the background and pass the result to the view model */
        newsViewModel.loadNews(context);

        NewsAdapter adapter = new NewsAdapter(context, new ArrayList<>());
        newsList.setAdapter(adapter);

        newsList.setOnItemClickListener(new NewsItemClickListener(adapter, activity, context));
        newsViewModel.getNews().observe(getViewLifecycleOwner(), new NewsListObserver(adapter, refreshNews));
    }
}

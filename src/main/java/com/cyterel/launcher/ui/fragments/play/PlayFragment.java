/*
 * Play screen that lists servers and an optional news card, both filled by observers of
 * PlayViewModel, and refreshes the list on pull and on a timer. onViewCreated sets viewModel and
 * validContext before onActivityCreated starts the timer that reads them. The timer checks
 * isPaused, which onStop sets and onResume clears, and onDestroyView cancels the timer. Taps on
 * the list go to PlayFragment$ServerClick, and the nested classes reach the adapter and context
 * through the static accessors.
 */
package com.cyterel.launcher.ui.fragments.play;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.client.core.R;
import com.welrovan.core.ui.dialogs.NewsDialog;
import com.welrovan.core.ui.fragments.news.ActualNews;
import com.welrovan.core.ui.fragments.play.PlayViewModel;
import com.welrovan.core.ui.fragments.play.Server;
import com.welrovan.core.ui.fragments.play.ServersAdapter;
import com.welrovan.core.utils.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class PlayFragment extends Fragment {

    public AppCompatImageView newsImage;
    public AppCompatTextView newsNameView;
    public AppCompatTextView newsDescView;
    public RelativeLayout newsBackground;

    public PlayViewModel viewModel;
    /**
     * Set on every onViewCreated; the timer thread and the Launch classes read it.
     */
    public Context validContext;
    public ServersAdapter serversAdapter;
    public SwipeRefreshLayout refreshServers;
    /**
     * Declared volatile because the timer thread reads it while the lifecycle callbacks write it
     * on the main thread.
     */
    public volatile boolean isPaused;
    /**
     * A cancelled Timer cannot take new tasks, so each onActivityCreated builds a new one.
     */
    public Timer updateServersInfoTimer;

    public PlayFragment() {
        super(R.layout.fragment_play);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Refreshes the server list every minute while the fragment is active
        updateServersInfoTimer = new Timer("update_servers_data_timer", false);
        // The first run comes 60000 ms after scheduling and then repeats at a fixed rate. Each run
        // executes on the Timer's own background thread and is skipped while offline or paused.
        updateServersInfoTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (Utilities.INSTANCE.isNetworkAvailable(validContext)) {
                    if (!isPaused) {
                        viewModel.loadServers(validContext);
                    }
                }
            }
        }, 60000, 60000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onActivityCreated makes a new timer each time the view is made again.
        if (updateServersInfoTimer != null) updateServersInfoTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isPaused = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(PlayViewModel.class);
        validContext = requireContext();
        FragmentActivity activity = requireActivity();
        ListView serversList = view.findViewById(R.id.listview_servers);
        refreshServers = view.findViewById(R.id.refresh_servers);
        newsImage = view.findViewById(R.id.image_news);
        newsNameView = view.findViewById(R.id.play_news_name);
        newsDescView = view.findViewById(R.id.play_news_desc);
        newsBackground = view.findViewById(R.id.layout_news);
        // The spinner starts before the first load, and the servers observer turns it off when the
        // list arrives.
        refreshServers.setRefreshing(true);
        viewModel.loadServers(validContext);
        // News loads through viewModel, and the news observer below fills the card from it.
        viewModel.loadActualNews(validContext);
        // The adapter starts empty; the servers observer fills it.
        ArrayList<Server> servers = new ArrayList<>();
        serversAdapter = new ServersAdapter(validContext, servers);
        serversList.setAdapter(serversAdapter);
        serversList.setOnItemClickListener(new PlayFragment$ServerClick(this, activity));
        refreshServers.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                viewModel.loadServers(validContext);
            }
        });
        viewModel.getServers().observe(getViewLifecycleOwner(), new Observer<List<Server>>() {
            @Override
            public void onChanged(List<Server> values) {
                // Each update replaces the whole list instead of merging, so servers that were
                // removed disappear.
                serversAdapter.clear();
                serversAdapter.addAll(values);
                // This also ends a pull-to-refresh started from refreshServers.
                if (refreshServers.isRefreshing()) {
                    refreshServers.setRefreshing(false);
                }
            }
        });
        viewModel.getActualNews().observe(PlayFragment.this.getViewLifecycleOwner(), new Observer<ActualNews>() {
            @Override
            public void onChanged(ActualNews actualNews) {
                // When visibility is false, nothing is set and the card keeps the state the layout
                // gave it.
                if (actualNews.getVisibility()) {
                    Resources resources = getResources();
                    RoundedBitmapDrawable icon = RoundedBitmapDrawableFactory.create(resources, actualNews.getImage());
                    icon.setCornerRadius(65f);
                    Drawable drawableIcon = icon;
                    // RippleDrawable needs API 21, so older devices get the plain rounded icon
                    // without touch feedback.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawableIcon = new RippleDrawable(ColorStateList.valueOf(Color.WHITE), drawableIcon, null);
                    }
                    newsNameView.setText(actualNews.getTitle());
                    newsDescView.setText(actualNews.getDescription());
                    newsImage.setBackground(drawableIcon);
                    newsBackground.setOnClickListener(v -> {
                        // The activity may be closing by the time the card is tapped; in that case
                        // no dialog opens.
                        if (!activity.isFinishing()) {
                            new NewsDialog().showDialog(validContext, 1, null, new BitmapDrawable(resources,
                                    actualNews.getImage()), actualNews.getTitle(), actualNews.getContent());
                        }
                    });
                    newsBackground.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Static accessors used by PlayFragment$ServerClick and the Launch classes.
     */
    public static final ServersAdapter getServersAdapter(PlayFragment fragment) {
        return fragment.serversAdapter;
    }

    public static final Context getValidContext(PlayFragment fragment) {
        return fragment.validContext;
    }
}

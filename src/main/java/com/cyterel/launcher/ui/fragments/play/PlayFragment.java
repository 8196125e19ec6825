package com.cyterel.launcher.ui.fragments.play;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welrovan.app.ui.screens.news.News;
import com.welrovan.app.ui.screens.play.NewsCallback;
import com.welrovan.app.ui.screens.play.NewsClickListener;
import com.welrovan.app.ui.screens.play.NewsLoader;
import com.welrovan.app.ui.screens.play.PlayViewModel;
import com.welrovan.app.ui.screens.play.Server;
import com.welrovan.app.ui.screens.play.ServersAdapter;
import com.welrovan.app.utils.CallbackWorkRunner;
import com.welrovan.app.utils.Utils;
import com.cyterel.launcher.R;

import e.a.a.m_2;

import f.k.d.e_2;
import f.o.p;
import f.o.v;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Server list and news card. Tapping a server passes control to PlayFragment$ServerClick, which
 * decides whether to prompt for an install or update, or to start the game.
 */
public final class PlayFragment extends Fragment {

    public AppCompatImageView newsImage;
    public AppCompatTextView newsNameView;
    public AppCompatTextView newsDescView;
    public RelativeLayout newsBackground;

    public PlayViewModel viewModel;
    public Context validContext;
    public ServersAdapter serversAdapter;
    public SwipeRefreshLayout refreshServers;
    public boolean isPaused;

    public PlayFragment() {
        super(R.layout.fragment_play);
    }

    @Override
    public void B(Bundle savedInstanceState) {
        H = true;
        // Refreshes the server list every minute while the fragment is active
        Timer updateServersInfoTimer = new Timer("update_servers_data_timer", false);
        // The first tick comes one minute after this call, then one every 60000 ms. Ticks run on
        // the timer's own thread. A tick does nothing while offline or while isPaused is set, and
        // a skipped tick is not retried later.
        updateServersInfoTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (Utils.Companion.isOnline(validContext)) {
                    if (!isPaused) {
                        viewModel.loadServers(validContext);
                    }
                }
            }
        }, 60000, 60000);
    }

    @Override
    public void L() {
        H = true;
    }

    @Override
    public void V() {
        H = true;
        // Cleared so that timer ticks load servers again. The timer thread reads this flag.
        isPaused = false;
    }

    @Override
    public void Y() {
        H = true;
        // Set so that timer ticks skip loading while the screen is paused.
        isPaused = true;
    }

    @Override
    public void Z(View view, Bundle savedInstanceState) {
        viewModel = (PlayViewModel) new v(this).a(PlayViewModel.class);
        validContext = g0();
        e_2 activity = f0();
        ListView serversList = view.findViewById(R.id.listview_servers);
        refreshServers = view.findViewById(R.id.refresh_servers);
        newsImage = view.findViewById(R.id.image_news);
        newsNameView = view.findViewById(R.id.play_news_name);
        newsDescView = view.findViewById(R.id.play_news_desc);
        newsBackground = view.findViewById(R.id.layout_news);
        // The spinner is shown before the first load. It is turned off by the servers observer
        // once a list arrives.
        refreshServers.setRefreshing(true);
        viewModel.loadServers(validContext);
        // News loads through CallbackWorkRunner. NewsCallback passes the result to viewModel, and
        // the news observer below fills the card from it.
        NewsLoader newsWork = new NewsLoader(validContext, null);
        NewsCallback newsCallback = new NewsCallback(viewModel);
        c.c.a.b.c.q.d.U(c.c.a.b.c.q.d.a(m_2.b), null, null, new CallbackWorkRunner(newsWork, newsCallback, null), 3, null);
        // The adapter starts empty. Each emission from viewModel.servers replaces its contents.
        ArrayList<Server> servers = new ArrayList<>();
        serversAdapter = new ServersAdapter(validContext, servers);
        serversList.setAdapter(serversAdapter);
        serversList.setOnItemClickListener(new PlayFragment$ServerClick(this, activity));
        // A pull reloads the list. The spinner it starts is stopped by the servers observer, not
        // here.
        refreshServers.setOnRefreshListener(new SwipeRefreshLayout.h_2() {
            @Override
            public final void a() {
                viewModel.loadServers(validContext);
            }
        });
        viewModel.servers.d(u(), new p() {
            @Override
            public void a(Object values) {
                List<Server> valuesArray = (List<Server>) values;
                // Clear before addAll, so that each emission replaces the whole list rather than
                // adding to it.
                serversAdapter.clear();
                serversAdapter.addAll(valuesArray);
                SwipeRefreshLayout refreshLayout = refreshServers;
                if (refreshLayout.g) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        viewModel.news.d(PlayFragment.this.u(), new p() {
            @Override
            public void a(Object values) {
                News actualNews = (News) values;
                // News that is not actual leaves the card untouched, so it keeps the state the
                // layout gave it.
                if (actualNews.isActual) {
                    Resources resources = r();
                    Drawable drawableIcon;
                    f.h.g.l.b icon;
                    if (Build.VERSION.SDK_INT >= 21) {
                        icon = new f.h.g.l.a(resources, actualNews.image);
                        drawableIcon = icon;
                    } else {
                        icon = new f.h.g.l.c_2(resources, actualNews.image);
                        drawableIcon = icon;
                    }
                    icon.b(65f);
                    // On API 21 and up, the image is wrapped in a white ripple to give touch
                    // feedback. Older devices get the plain drawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawableIcon = new RippleDrawable(ColorStateList.valueOf(0xFFFFFFFF), drawableIcon, null);
                    }
                    newsNameView.setText(actualNews.name);
                    newsDescView.setText(actualNews.description);
                    newsImage.setBackground(drawableIcon);
                    newsBackground.setOnClickListener(new NewsClickListener(this, actualNews));
                    newsBackground.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Static accessors that the click and launch classes use to reach the adapter and the context.
     */
    public static final ServersAdapter getServersAdapter(PlayFragment fragment) {
        return fragment.serversAdapter;
    }

    public static final Context getValidContext(PlayFragment fragment) {
        return fragment.validContext;
    }
}

package com.cyterel.launcher.ui.fragments.settings;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.launcher.ui.settings.pager.tabs.TabEntry;
import app.launcher.ui.settings.pager.tabs.TabsPagerAdapter;
import app.launcher.ui.settings.pager.tabs.client.PageOneFragment;
import app.launcher.ui.settings.pager.tabs.graphics.PageTwoFragment;

import com.google.android.material.tabs.TabLayout;
import com.cyterel.launcher.R;

public final class SettingsFragment extends Fragment {
    public SettingsFragment() {
        super(R.layout.fragment_settings);
    }

    @Override
    public void L() {
        this.H = true;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        ViewPager pager = view.findViewById(R.id.tabs_view_settings);
        TabLayout tabLayout = view.findViewById(R.id.tabs_settings);
        // The child manager ties the page fragments to this fragment's lifecycle, so they go away
        // with it instead of staying in the activity.
        FragmentManager fragmentManager = getChildFragmentManager();
        TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(fragmentManager, 1);
        PageOneFragment oneFragment = new PageOneFragment();
        // Insertion order sets tab order: the client page comes first and the graphics page
        // second.
        pagerAdapter.tabEntries.add(new TabEntry("Клиент", oneFragment));
        PageTwoFragment pageTwoFragment = new PageTwoFragment();
        pagerAdapter.tabEntries.add(new TabEntry("Графика", pageTwoFragment));
        pager.setAdapter(pagerAdapter);
        // This must follow setAdapter, because TabLayout builds its tabs from the pager's current
        // adapter.
        tabLayout.setupWithViewPager(pager);
    }
}

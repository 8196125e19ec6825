/*
 * Shows a settings screen that, once its layout is inflated, fills a tabbed pager with two pages,
 * one for client settings and one for graphics settings. Each page is a new child fragment, and a
 * tab strip is linked to the pager so each page gets its own tab.
 */
package com.cyterel.launcher.ui.fragments.settings;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welrovan.core.ui.fragments.settings.SettingsPagerAdapter;
import com.welrovan.core.ui.fragments.settings.client_settings.ClientSettingsFragment;
import com.welrovan.core.ui.fragments.settings.graphic_settings.GraphicSettingsFragment;

import com.google.android.material.tabs.TabLayout;
import com.client.core.R;

public final class SettingsFragment extends Fragment {
    public SettingsFragment() {
        // Passing the layout id lets the base Fragment inflate the view itself, so no onCreateView
        // override is needed.
        super(R.layout.fragment_settings);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        ViewPager pager = view.findViewById(R.id.tabs_view_settings);
        TabLayout tabLayout = view.findViewById(R.id.tabs_settings);
        // The child manager ties the page fragments to this fragment's lifecycle rather than the
        // activity's.
        FragmentManager fragmentManager = getChildFragmentManager();
        // With this behavior only the visible page reaches RESUMED, and off-screen pages stay at
        // STARTED.
        SettingsPagerAdapter pagerAdapter = new SettingsPagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        ClientSettingsFragment clientSettingsFragment = new ClientSettingsFragment();
        pagerAdapter.addFragment("Клиент", clientSettingsFragment);
        GraphicSettingsFragment graphicSettingsFragment = new GraphicSettingsFragment();
        pagerAdapter.addFragment("Графика", graphicSettingsFragment);
        pager.setAdapter(pagerAdapter);
        // Must follow setAdapter, since the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(pager);
    }
}

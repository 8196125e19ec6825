/*
 * Shows the settings screen as two swipeable pages under a tab strip: the client and graphics
 * pages go into a SettingsPagerAdapter, which is attached to the ViewPager, and the TabLayout then
 * labels each tab with the adapter's page titles.
 */
package com.welrovan.core.ui.fragments.settings

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.client.core.R
import com.google.android.material.tabs.TabLayout
import com.welrovan.core.ui.fragments.settings.client_settings.ClientSettingsFragment
import com.welrovan.core.ui.fragments.settings.graphic_settings.GraphicSettingsFragment

class SettingsFragment: Fragment(R.layout.fragment_settings) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewPager = view.findViewById<ViewPager>(R.id.tabs_view_settings)
        // The child fragment manager ties the pages to this fragment's lifecycle, and this
        // behaviour resumes only the visible page while the others stay STARTED.
        val adapter: SettingsPagerAdapter = SettingsPagerAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        adapter.addFragment("Клиент", ClientSettingsFragment())
        adapter.addFragment("Графика", GraphicSettingsFragment())
        viewPager.adapter = adapter
        val tab = view.findViewById<TabLayout>(R.id.tabs_settings)
        tab.setupWithViewPager(viewPager)
    }
}

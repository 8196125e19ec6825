/*
 * Pager adapter backed by an ordered list of title and fragment pairs: a page's position is its
 * list index, so getItem returns the stored instance and getPageTitle its title.
 */
package com.welrovan.core.ui.fragments.settings

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import java.util.ArrayList

class SettingsPagerAdapter(fm: FragmentManager, behavior: Int) : FragmentStatePagerAdapter(fm, behavior) {
    private val mScreensList: MutableList<SettingsItem> = ArrayList()
    override fun getItem(position: Int): Fragment {
        return mScreensList[position].fragment
    }

    override fun getCount(): Int {
        return mScreensList.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mScreensList[position].title
    }

    /**
     * Does not notify the pager, so every page has to be added before the adapter is attached.
     */
    fun addFragment(title: String, fragment: Fragment) {
        mScreensList.add(SettingsItem(title, fragment))
    }
}

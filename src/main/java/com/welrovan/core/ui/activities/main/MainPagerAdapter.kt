/*
 * Backs a FragmentStatePagerAdapter with an ordered list of screens, so each pager position reads
 * its fragment, title and icon from the same list entry.
 */
package com.welrovan.core.ui.activities.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class MainPagerAdapter(
	fm: FragmentManager,
	behavior: Int
) : FragmentStatePagerAdapter(fm, behavior) {
	
	/**
	 * A screen's index here is its pager position, and getItem, getTitle and getIcon throw for any
	 * position outside 0 until size.
	 */
	private val mScreensList = mutableListOf<MainItem>()
	
	override fun getItem(position: Int): Fragment {
		return mScreensList[position].fragment
	}
	
	override fun getCount(): Int {
		return mScreensList.size
	}
	
	fun getTitle(position: Int): Int {
		return mScreensList[position].titleStringId
	}
	
	fun getIcon(position: Int): Int {
		return mScreensList[position].menuItemIconId
	}
	
	/**
	 * Appends to the end, so call order sets page order; it does not call notifyDataSetChanged.
	 */
	fun addFragment(menuItemIconId: Int, titleStringId: Int, fragment: Fragment) {
		val item = MainItem(menuItemIconId, titleStringId, fragment)
		this.mScreensList.add(item)
	}
}

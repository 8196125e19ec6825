/*
 * Holds one pager screen: its menu icon, title string and fragment.
 */
package com.welrovan.core.ui.activities.main

import androidx.fragment.app.Fragment

class MainItem(
	val menuItemIconId: Int,
	val titleStringId: Int,
	val fragment: Fragment
)

package com.welrovan.core.ui.fragments.settings

import androidx.fragment.app.Fragment

/**
 * One settings tab: its title and the fragment it shows.
 */
class SettingsItem(val title: String, val fragment: Fragment)

/*
 * Holds the donation server list for DonateFragment, exposing it read-only as config while
 * loadConfig fills the private MutableLiveData from DataManager.
 */
package com.welrovan.core.ui.fragments.donate

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.welrovan.core.utils.Coroutines
import com.welrovan.core.utils.DataManager

class DonateViewModel : ViewModel() {

    private val _config = MutableLiveData<List<Config>>()

    val config: LiveData<List<Config>>
        get() = _config

    fun loadConfig(context: Context): LiveData<List<Config>> {
        // Assigning value directly is only allowed on the main thread under LiveData, so the
        // callback must be delivered there.
        Coroutines.ioThenMain(
            { DataManager.getConfig(context) }, { _config.value = it })
        return config
    }
}

/*
 * Loads the server list and the current news for the play screen, and exposes each through
 * read-only LiveData backed by a private mutable field. Each load passes a DataManager call to
 * Coroutines.ioThenMain, and its second block stores the result. The LiveData is returned right
 * away, so callers must observe it to get the value.
 */
package com.welrovan.core.ui.fragments.play

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.welrovan.core.ui.fragments.news.ActualNews
import com.welrovan.core.utils.Coroutines
import com.welrovan.core.utils.DataManager

class PlayViewModel : ViewModel() {

    private val _servers = MutableLiveData<List<Server>>()
    val servers: LiveData<List<Server>>
        get() = _servers

    private val _actualNews = MutableLiveData<ActualNews>()
    val actualNews: LiveData<ActualNews>
        get() = _actualNews

    fun loadServers(context: Context): LiveData<List<Server>> {
        Coroutines.ioThenMain({
            // A null result from getServers is stored as is; otherwise servers with topServer true
            // come first, and the stable sort keeps DataManager's order within each group.
            DataManager.getServers(context)?.sortedByDescending {
                it.topServer
            }
        }, {
            _servers.value = it
        })
        return servers
    }

    fun loadActualNews(context: Context): LiveData<ActualNews> {
        Coroutines.ioThenMain({
            DataManager.getActualNews(context)
        }, {
            _actualNews.value = it
        })
        return actualNews
    }
}

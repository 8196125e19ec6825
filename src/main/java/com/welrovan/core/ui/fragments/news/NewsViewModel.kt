/*
 * Keeps the news list across configuration changes. loadNews fetches it through DataManager and
 * publishes it through a read-only LiveData.
 */
package com.welrovan.core.ui.fragments.news

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.welrovan.core.utils.Coroutines
import com.welrovan.core.utils.DataManager

class NewsViewModel : ViewModel() {

    private val _news = MutableLiveData<List<News>>()

    val news: LiveData<List<News>>
        get() = _news

    fun loadNews(context: Context) : LiveData<List<News>>{

        // setValue must run on the main thread, so the second callback has to be delivered there.
        Coroutines.ioThenMain({ DataManager.getNews(context) }, {
            _news.value = it
        })

        return this.news
    }
}

/*
 * Shows the news list: it starts a load through NewsViewModel, attaches an empty NewsAdapter and
 * replaces the adapter's contents whenever the news LiveData emits. The SwipeRefreshLayout serves
 * only as a loading spinner. Pull-to-refresh is disabled, and the spinner stops at the first
 * emission. Tapping a row opens NewsDialog for that item.
 */
package com.welrovan.core.ui.fragments.news

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.client.core.R
import com.welrovan.core.ui.dialogs.NewsDialog

class NewsFragment : Fragment(R.layout.fragment_news) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val model = ViewModelProvider(this).get(NewsViewModel::class.java)
        val context = requireContext()
        val activity = requireActivity()
        val newsList = ArrayList<News>()
        val newsActualList = view.findViewById<View>(R.id.listview_news) as ListView
        val refreshLayout = view.findViewById<View>(R.id.refresh_news) as SwipeRefreshLayout
        // Swipe gestures are turned off while the spinner is forced on, so the spinner only
        // signals the initial load.
        refreshLayout.isEnabled = false
        refreshLayout.isRefreshing = true
        // This runs on every view creation, so returning to the fragment fetches the news again.
        model.loadNews(context)

        val adapter = NewsAdapter(context, newsList)
        newsActualList.adapter = adapter
        newsActualList.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val news = adapter.getItem(position)
                // Skipping the dialog while the activity is finishing avoids opening a window over
                // an activity that is closing.
                if (news != null && !activity.isFinishing) {
                    NewsDialog().showDialog(
                        context = context,
                        type = 0,
                        news = news,
                        image = null,
                        title = null,
                        content = null
                    )
                }
            }

        // The observer is bound to the view lifecycle, so it is removed on view destruction and
        // fires right away if the ViewModel already holds a list.
        model.news.observe(viewLifecycleOwner) { news ->
            adapter.clear()
            adapter.addAll(news)
            if(refreshLayout.isRefreshing)
                refreshLayout.isRefreshing = false
        }
    }
}

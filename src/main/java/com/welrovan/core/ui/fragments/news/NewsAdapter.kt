/*
 * Binds News items to ListView rows inflated from item_news. Each row's child views are looked up
 * once and cached in a ViewHolder kept in the row's tag, so recycled rows skip the lookups.
 * Binding shows or hides the date, sets the name and draws the bitmap as a rounded background.
 * Each of these steps has its own try block, so an exception in one still lets the others apply.
 */
package com.welrovan.core.ui.fragments.news

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.client.core.R

class NewsAdapter(context: Context, news: List<News?>) : ArrayAdapter<News?>(context, 0, news) {
    private class ViewHolder {
        lateinit var date: AppCompatTextView
        lateinit var name: AppCompatTextView
        lateinit var image: LinearLayoutCompat
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var listItemView = convertView
        val viewHolder: ViewHolder
        val news = getItem(position)
        // A null convertView means the ListView has no row to recycle, so a new row is inflated
        // without attaching it, because the ListView adds it itself.
        if (listItemView == null) {
            viewHolder = ViewHolder()
            listItemView = LayoutInflater.from(context).inflate(R.layout.item_news, parent, false)
            viewHolder.date = listItemView.findViewById(R.id.date_news)
            viewHolder.name = listItemView.findViewById(R.id.name_news)
            viewHolder.image = listItemView.findViewById(R.id.item_news)
            // Storing the holder in the tag is what lets the cast below succeed when this row
            // comes back as convertView.
            listItemView.tag = viewHolder
        } else viewHolder = listItemView.tag as ViewHolder
        if (news != null) {
            try {
                // GONE removes the date's space from the layout, so rows without a date close the
                // gap instead of leaving it blank.
                if(!news.date.isNullOrBlank()) {
                    viewHolder.date.text = news.date
                    viewHolder.date.visibility = View.VISIBLE
                } else
                    viewHolder.date.visibility = View.GONE
            } catch (e: Exception) {
            }
            try {
                viewHolder.name.text = news.name
            } catch (e: Exception) {
            }
            try {
                val bm = news.image
                val dr = RoundedBitmapDrawableFactory.create(context.resources, bm)
                // The radius is in pixels, not dp, so the visible rounding changes with screen
                // density.
                dr.cornerRadius = 65.0f
                viewHolder.image.background = dr
            } catch (e: Exception) {

            }
        }
        return listItemView!!
    }
}

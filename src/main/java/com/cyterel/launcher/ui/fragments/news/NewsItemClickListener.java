/*
 * Opens a NewsDialog for the tapped news item, which it looks up in the shared adapter by its list
 * position.
 */
package com.cyterel.launcher.ui.fragments.news;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.welrovan.core.ui.dialogs.NewsDialog;
import com.welrovan.core.ui.fragments.news.News;
import com.welrovan.core.ui.fragments.news.NewsAdapter;

public final class NewsItemClickListener implements AdapterView.OnItemClickListener {

    public final Context context;
    public final FragmentActivity activity;
    public final NewsAdapter adapter;

    public NewsItemClickListener(NewsAdapter adapter, FragmentActivity activity, Context context) {
        this.adapter = adapter;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        News news = adapter.getItem(position);

        // Nothing is shown when the adapter returns no item for the position or the activity is
        // finishing, so a late tap during teardown opens no dialog.
        if (news != null && !activity.isFinishing()) {
            new NewsDialog().showDialog(context, 0, news, null, null, null);
        }
    }
}

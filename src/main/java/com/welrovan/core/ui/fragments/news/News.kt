/*
 * Immutable news item rendered by NewsAdapter and shown in NewsDialog; image and imageID may be
 * null, and a blank date hides the date view.
 */
package com.welrovan.core.ui.fragments.news

import android.graphics.Bitmap

class News (val date: String,
            val name: String,
            val text: String,
            val image: Bitmap?,
            val imageID: String?
)

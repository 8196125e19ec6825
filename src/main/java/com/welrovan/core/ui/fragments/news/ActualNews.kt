/*
 * Immutable news record holding title, content, description, an optional bitmap and image ID, and
 * a visibility flag.
 */
package com.welrovan.core.ui.fragments.news

import android.graphics.Bitmap

class ActualNews (val title: String,
             val content: String,
             val description: String,
             val image: Bitmap?,
             val imageID: String?,
             val visibility: Boolean
)

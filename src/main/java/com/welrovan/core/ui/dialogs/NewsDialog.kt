/*
 * Shows a full-width news dialog whose content comes from one of two sources, chosen by type. Type
 * 0 reads a News object and its cached image file, and type 1 uses the drawable, title and text
 * passed in. Four when blocks in a row fill the background, date, name and body in turn; any other
 * type leaves the layout defaults. The body scrolls inside its text view, and the close button
 * only dismisses the dialog.
 */
package com.welrovan.core.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.client.core.R
import com.welrovan.core.ui.fragments.news.News
import com.welrovan.core.utils.Coroutines
import java.io.File

class NewsDialog {
	
	/**
	 * For type 0 a null news leaves all four fields at their layout defaults; image, title and
	 * content are read only for type 1.
	 */
	fun showDialog(context: Context, type: Int, news: News?, image: Drawable?, title: String?, content: String?) {
		val dialog = Dialog(context)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		dialog.setContentView(R.layout.dialog_news)
		val window = dialog.window
		window?.setDimAmount(0.85f)
		// Copies the current window attributes and overrides only the width, so the dialog spans
		// the screen while keeping its other settings.
		val layoutParams = WindowManager.LayoutParams()
		layoutParams.copyFrom(window?.attributes)
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
		window?.attributes = layoutParams
		val newsBackground: LinearLayoutCompat =
			dialog.findViewById(R.id.dialog_news_background)
		val newsDate: AppCompatTextView = dialog.findViewById(R.id.dialog_news_date)
		val newsName: AppCompatTextView = dialog.findViewById(R.id.dialog_news_name)
		val newsContent: AppCompatTextView = dialog.findViewById(R.id.dialog_news_text)
		val closeButton: AppCompatButton = dialog.findViewById(R.id.dialog_news_button_close)
		@Suppress("WHEN_ENUM_CAN_BE_NULL_IN_JAVA")
		when (type) {
			0 -> {
				// The image is looked up in the app cache directory as the news imageID plus
				// ".jpg"; if that file is absent, the layout background stays.
				news?.let {NonNullNews ->
					val imageFile = File(context.cacheDir, NonNullNews.imageID + ".jpg")
					if (imageFile.exists()) {
						newsBackground.background = BitmapDrawable(
							context.resources,
							BitmapFactory.decodeFile(imageFile.toString())
						)
					}
				}
			}
			1 -> {
				// The type 1 background is set through Coroutines.main, not directly; a null image
				// removes the background.
				Coroutines.main {
					newsBackground.background = image
				}
			}
		}
		@Suppress("WHEN_ENUM_CAN_BE_NULL_IN_JAVA")
		when (type) {
			0 -> {
				// A blank date hides the date view instead of showing empty text, and type 1
				// always hides it.
				news?.let {NonNullNews ->
					if (NonNullNews.date.isNotBlank()) {
						newsDate.text = NonNullNews.date
					} else {
						newsDate.visibility = View.GONE
					}
				}
			}
			1 -> { newsDate.visibility = View.GONE }
		}
		@Suppress("WHEN_ENUM_CAN_BE_NULL_IN_JAVA")
		when (type) {
			0 -> {
				news?.let {NonNullNews ->
					newsName.text = NonNullNews.name
				}
			}
			1 -> { newsName.text = title }
		}
		@Suppress("WHEN_ENUM_CAN_BE_NULL_IN_JAVA")
		when (type) {
			0 -> {
				news?.let {NonNullNews ->
					newsContent.text = NonNullNews.text
				}
			}
			1 -> { newsContent.text = content }
		}
		// Lets a long body scroll within the fixed-size text view.
		newsContent.movementMethod = ScrollingMovementMethod()
		closeButton.setOnClickListener {
			dialog.dismiss()
		}
		dialog.show()
	}
	
}

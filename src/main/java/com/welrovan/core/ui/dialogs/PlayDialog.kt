/*
 * Shows a confirmation dialog for joining a listed server: it tints a status icon by the online
 * flag and shows the server's name, address and player count. Join passes the server to
 * Utilities.connectToServer and then closes the dialog; cancel only closes it.
 */
package com.welrovan.core.ui.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.Window
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.client.core.R
import com.welrovan.core.ui.fragments.play.Server
import com.welrovan.core.utils.Utilities

class PlayDialog {
	
	fun showDialog(activity: Activity, server: Server) {
		val dialog = Dialog(activity)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		dialog.setContentView(R.layout.dialog_play)
		dialog.window?.setDimAmount(0.85f)
		val serverOnlineInfo: AppCompatImageView = dialog.findViewById(R.id.dialog_play_online)
		val serverName: AppCompatTextView = dialog.findViewById(R.id.dialog_play_name)
		val playText: AppCompatTextView = dialog.findViewById(R.id.dialog_play_text)
		val joinButton: AppCompatButton = dialog.findViewById(R.id.dialog_play_button_join)
		val cancelButton: AppCompatButton = dialog.findViewById(R.id.dialog_play_button_cancel)
		// The tint colour comes from the icon's own context; the online flag picks between the two
		// colour resources.
		if (server.online) serverOnlineInfo.setColorFilter(
			ContextCompat.getColor(
				serverOnlineInfo.context,
				R.color.color_online
			)
		)
		else serverOnlineInfo.setColorFilter(
			ContextCompat.getColor(
				serverOnlineInfo.context,
				R.color.color_offline
			)
		)
		// An empty host name falls back to example_server_name formatted with a fixed name, and
		// the same fallback is used if anything in this block throws.
		try {
			if (server.hostName == "") serverName.text =
				activity.resources.getString(
					R.string.example_server_name,
					"CyteRel Role Play"
				)
			else serverName.text = server.hostName
		} catch (e: Exception) {
			serverName.text = activity.resources.getString(
				R.string.example_server_name,
				"CyteRel Role Play"
			)
		}
		// dialog_play_text is formatted with the address first and the player count second, so the
		// string's placeholders must follow that order.
		playText.text =
			activity.resources.getString(
				R.string.dialog_play_text,
				server.address,
				server.playerCount
			)
		// The dialog is dismissed after connectToServer returns.
		joinButton.setOnClickListener {
			Utilities.connectToServer(activity, server)
			dialog.dismiss()
		}
		cancelButton.setOnClickListener {
			dialog.dismiss()
		}
		dialog.show()
	}
	
}

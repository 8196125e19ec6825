/*
 * Shows a dialog for joining a server by a typed address, prefilled with the last address saved in
 * the cyterel-settings preferences. On join an empty field shows a toast; any other text is saved
 * as last_ip and passed to Utilities.connectToServer inside a Server whose other fields are fixed
 * values. The dialog stays open after a join, and only cancel dismisses it.
 */
package com.welrovan.core.ui.dialogs

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.view.Gravity
import android.view.Window
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.client.core.R
import com.welrovan.core.ui.fragments.play.Server
import com.welrovan.core.utils.Utilities

class PlayToDialog {

        @SuppressLint("SetTextI18n", "ApplySharedPref")
        fun showDialog(activity: Activity) {
            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_play_to)
            dialog.window?.setDimAmount(0.85f);
            val sharedPreferences: SharedPreferences = activity.getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE)
            val iPAddress: AppCompatEditText = dialog.findViewById(R.id.dialog_play_to_input)
            val joinButton: AppCompatButton = dialog.findViewById(R.id.dialog_play_to_button_accept)
            val cancelButton: AppCompatButton = dialog.findViewById(R.id.dialog_play_to_button_cancel)
            // With nothing saved yet this gives an empty string, so the first opening shows an
            // empty field.
            iPAddress.setText(sharedPreferences.getString("last_ip", ""))
            joinButton.setOnClickListener {
                // Only a zero-length field is rejected; whitespace or any other text is used
                // exactly as typed.
                if (iPAddress.length() == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Toast.makeText(activity, "Введите IP-адрес", Toast.LENGTH_LONG).show()
                    } else {
                        // Before API 30 (R) the toast is centred; newer versions show it without a
                        // gravity.
                        val toast = Toast.makeText(activity, "Введите IP-адрес", Toast.LENGTH_LONG)
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                    }
                } else {
                    val pref = activity.getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE)
                    val editor = pref.edit()
                    // Saved before connecting, so the next opening of this dialog prefills this
                    // address.
                    editor.putString("last_ip", iPAddress.text.toString())
                    editor.apply()
                    // Only the address comes from the input; the other constructor arguments are
                    // the same on every call, and what they mean is defined by Server.
                    Utilities.connectToServer(activity, Server(iPAddress.text.toString(), false, "", "0 / 0", "", "", false));
                }
            }
            cancelButton.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }

}

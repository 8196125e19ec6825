/*
 * Client settings page: shows the saved nickname, opens dialogs to change it, reinstall the game
 * or reset settings, and toggles push notifications. The views and the context are captured in
 * onViewCreated, and onActivityCreated, which runs after it, fills in the nickname from an INI
 * file. The notifications switch starts from a boolean in shared preferences. Each user toggle
 * opens a confirmation dialog: confirming saves the choice and subscribes to or unsubscribes from
 * a messaging topic, while cancelling flips the switch back.
 */
package com.welrovan.core.ui.fragments.settings.client_settings

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

import com.client.core.R
import com.google.firebase.messaging.FirebaseMessaging
import com.welrovan.core.ui.dialogs.ChangeNicknameDialog
import com.welrovan.core.ui.dialogs.SettingsDialog
import com.welrovan.core.utils.Coroutines
import com.welrovan.core.utils.INIFile
import com.welrovan.core.utils.Utilities
import com.welrovan.core.utils.Utilities.isNetworkAvailable

class ClientSettingsFragment : Fragment(R.layout.fragment_client_settings) {
    private lateinit var mNickname : AppCompatTextView
    /**
     * Set in onViewCreated; the click listeners and onActivityCreated read it, so neither may run
     * before that.
     */
    internal lateinit var mValidContext : Context

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mValidContext = requireContext()
        val mActivity = requireActivity()
        mNickname = view.findViewById(R.id.text_nickname)
        val buttonChangeNickname = view.findViewById<AppCompatImageButton>(R.id.dialog_change_nickname_button)
        val buttonReinstallGame = view.findViewById<AppCompatButton>(R.id.button_reinstall_game)
        val buttonReset = view.findViewById<AppCompatButton>(R.id.button_reset_settings)
        val switchNotifications = view.findViewById<SwitchCompat>(R.id.switch_notifications_settings)
        buttonChangeNickname.setOnClickListener {
            // Skips the dialog once the activity is finishing.
            if (!mActivity.isFinishing) {
                ChangeNicknameDialog().showDialog(mActivity, false)
            }
        }
        buttonReinstallGame.setOnClickListener {
            // Reinstalling needs a connection; without one only a toast appears and no dialog
            // opens.
            if (!mValidContext.isNetworkAvailable()) {
                // From API 30 setGravity has no effect on text toasts, so the centred toast is
                // built only on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Toast.makeText(mValidContext, "Нет подключения к Интернету", Toast.LENGTH_LONG).show()
                } else {
                    val error = Toast.makeText(mValidContext, "Нет подключения к Интернету", Toast.LENGTH_LONG)
                    error.setGravity(Gravity.CENTER, 0, 0)
                    error.show()
                }
                return@setOnClickListener
            }
            if (!mActivity.isFinishing) {
                // Same dialog class as the reset button, told apart only by the integer argument
                // and the texts.
                SettingsDialog().showDialog(mActivity, 1, "Переустановить игру ?", "Вы уверены, что хотите переустановить игру ?")
            }
        }
        buttonReset.setOnClickListener {
            if (!mActivity.isFinishing) {
                SettingsDialog().showDialog(mActivity, 2, "Сбросить настройки ?", "Выберите вид настроек, которые хотите откатить к стандартному состоянию.")
            }
        }
        // A missing key counts as off. The state is set before the listener is attached, so
        // restoring it does not open the prompt.
        switchNotifications.isChecked = mValidContext.getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).getBoolean("notifications", false)
        switchNotifications.setOnCheckedChangeListener { buttonView, isChecked ->
            // A tagged switch is being reverted programmatically, so no prompt is shown
            if (buttonView.tag != null) return@setOnCheckedChangeListener
            Coroutines.io {
                val builder = AlertDialog.Builder(ContextThemeWrapper(mValidContext, R.style.CustomAlertDialog))
                // Nothing is written unless the positive button is pressed.
                val editor = mValidContext.getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).edit()
                if (isChecked) {
                    builder.setMessage("Разрешить лаунчеру присылать push-уведомления ?").setPositiveButton("Разрешить") { dialog, _ ->
                        editor.putBoolean("notifications", true)
                        editor.apply()
                        FirebaseMessaging.getInstance().subscribeToTopic("Global")
                        dialog.dismiss()
                    }
                } else {
                    builder.setMessage("Запретить лаунчеру присылать push-уведомления ?").setPositiveButton("Запретить") { dialog, _ ->
                        editor.putBoolean("notifications", false)
                        editor.apply()
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("Global")
                        dialog.dismiss()
                    }
                }
                // Puts the switch back to its state before the tap: turning it on and then
                // cancelling sets it back to off. The tag makes the listener return early for this
                // change and is cleared afterwards, so the next user tap prompts again.
                builder.setNegativeButton(R.string.cancel) { dialog, _ ->
                    buttonView.tag = "ignore"
                    buttonView.isChecked = !isChecked
                    buttonView.tag = null
                    dialog.dismiss()
                }
                // A back press or a touch outside reverts the switch in the same way; confirming
                // leaves it as the user set it.
                builder.setOnCancelListener {
                    buttonView.tag = "ignore"
                    buttonView.isChecked = !isChecked
                    buttonView.tag = null
                }
                // The dialog is created and shown inside Coroutines.main, since dialogs have to be
                // built on the UI thread.
                Coroutines.main {
                    val alertDialog = builder.create()
                    alertDialog.show()
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val file = INIFile(mValidContext, "${Environment.getExternalStorageDirectory()}/CyteRel/SAMP/settings.ini")
        // A blank or empty name keeps whatever text the layout gives the view.
        if (!file.getStringProperty("client", "name").isBlank())
            mNickname.text = file.getStringProperty("client", "name")
    }
}

/*
 * Builds and shows a confirmation dialog whose buttons depend on an integer type. Types 0, 1 and 3
 * restart SplashActivity with different install_type extras and finish the current activity. Type
 * 2 offers two resets: one downloads a settings file into external storage on a background
 * coroutine, the other rewrites default settings, clears the saved nickname and resets controls on
 * the host activity. Every button path ends by dismissing the dialog, and errors are written to
 * the local log and to Crashlytics.
 */
package com.welrovan.core.ui.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import co.ceryle.radiorealbutton.RadioRealButtonGroup
import com.client.core.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.welrovan.core.ui.activities.splash.SplashActivity
import com.welrovan.core.utils.Coroutines
import com.welrovan.core.utils.Utilities.LogLevel
import com.welrovan.core.utils.Utilities.URLS
import com.welrovan.core.utils.Utilities.getLinks
import com.welrovan.core.utils.Utilities.isNetworkAvailable
import com.welrovan.core.utils.Utilities.writeDefaultSettings
import com.welrovan.core.utils.Utilities.writeLog
import java.io.File
import java.net.URL

/**
 * Holds no state, so each showDialog call builds a new Dialog and its listeners.
 */
class SettingsDialog {
    /**
     * Only types 0 to 3 give the first button a listener; any other value leaves it with no click
     * handler, and the close button is the only one that does anything.
     */
    @SuppressLint("SetTextI18n")
    fun showDialog(
        activity: FragmentActivity,
        type: Int,
        name: String,
        info: String
    ) {
        val dialog = Dialog(activity)
        // The title feature has to be requested before setContentView, or the dialog throws when
        // the window feature is requested.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_settings_launcher)
        dialog.window?.setDimAmount(0.85f)
        // These casts fail immediately if the layout lacks one of these ids or uses another view
        // class for it.
        val title = dialog.findViewById(R.id.dialog_settings_name) as AppCompatTextView
        val text = dialog.findViewById(R.id.dialog_settings_text) as AppCompatTextView
        val firstAcceptButton = dialog.findViewById(R.id.dialog_settings_button_f_accept) as AppCompatButton
        val secondAcceptButton = dialog.findViewById(R.id.dialog_settings_button_s_accept) as AppCompatButton
        val close = dialog.findViewById(R.id.dialog_settings_button_cancel) as AppCompatButton
        title.text = name
        text.text = info
        // The first when wires the first button and the second when wires the second button, both
        // keyed on the same type, so one type can set up both.
        when (type) {
            0 -> {
                firstAcceptButton.setOnClickListener {
                    // The extra value is the only difference between the restart paths: first
                    // button of type 0 sends 2, type 1 sends 0, type 3 sends 4, and the second
                    // button of type 0 sends 1.
                    val intent = Intent(activity, SplashActivity::class.java)
                        .putExtra("install_type",2)
                    activity.startActivity(intent)
                    // Finishing after startActivity takes the current screen off the back stack,
                    // so the new SplashActivity replaces it.
                    activity.finish()
                    dialog.dismiss()
                }
            }
            1 -> {
                firstAcceptButton.setOnClickListener {
                    val intent = Intent(activity, SplashActivity::class.java)
                        .putExtra("install_type",0)
                    activity.startActivity(intent)
                    activity.finish()
                    dialog.dismiss()
                }
            }
            2 -> {
                // Only type 2 relabels the first button; the other types keep the layout's text.
                firstAcceptButton.text = "Настройки графики"
                firstAcceptButton.setOnClickListener {
                    // Connectivity is checked on the main thread before any background work
                    // starts; if it fails, the toast below is shown and nothing is downloaded.
                    if (activity.isNetworkAvailable()) {
                        // Network reads cannot run on the main thread, so the download and file
                        // write run in an IO coroutine.
                        Coroutines.io {
                            try {
                                val url: String
                                // Because of the short-circuit, getLinks is called only when
                                // GAME_SETTINGS is blank; the URL is read from GAME_SETTINGS only
                                // after that check.
                                if(URLS.GAME_SETTINGS.isNotBlank() || getLinks(activity)) {
                                        url = URLS.GAME_SETTINGS
                                        // readBytes loads the whole response into memory before
                                        // anything is written.
                                        val bytes = URL(url).readBytes()
                                        // writeBytes creates or overwrites gta_sa.set but cannot
                                        // create the CyteRel folder; if the folder is missing it
                                        // throws, and the catch below handles it.
                                        val file = File(Environment.getExternalStorageDirectory().toString() + "/CyteRel/gta_sa.set")
                                        file.writeBytes(bytes)
                                        // Toasts must be created on the main thread, so the result
                                        // is posted back from the IO coroutine.
                                        Coroutines.main {
                                            // From Android R on, setGravity has no effect on text
                                            // toasts, so gravity is only set on older versions.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                                Toast.makeText(activity, "Настройки графики были успешно сброшены", Toast.LENGTH_LONG).show()
                                            } else {
                                                val toast = Toast.makeText(activity, "Настройки графики были успешно сброшены", Toast.LENGTH_LONG)
                                                toast.setGravity(Gravity.CENTER, 0, 0)
                                                toast.show()
                                            }
                                        }
                                    }else Coroutines.main {
                                        // Reached when GAME_SETTINGS is blank and getLinks returns
                                        // false; the same toast as the offline case is shown.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                            Toast.makeText(activity.applicationContext, "Нет подключения к Интернету", Toast.LENGTH_LONG).show()
                                        } else {
                                            val toast = Toast.makeText(activity.applicationContext, "Нет подключения к Интернету", Toast.LENGTH_LONG)
                                            toast.setGravity(Gravity.CENTER, 0, 0)
                                            toast.show()
                                        }
                                    }
                            } catch (e: Exception) {
                                // The failure path shows no toast, so a failed download or write
                                // is visible only in the log and in Crashlytics.
                                writeLog(LogLevel.ERROR, e.toString())
                                FirebaseCrashlytics.getInstance().recordException(e)
                            }
                        }
                    }else{
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            Toast.makeText(activity.applicationContext, "Нет подключения к Интернету", Toast.LENGTH_LONG).show()
                        } else {
                            val toast = Toast.makeText(activity.applicationContext, "Нет подключения к Интернету", Toast.LENGTH_LONG)
                            toast.setGravity(Gravity.CENTER, 0, 0)
                            toast.show()
                        }
                    }
                    // This runs right after the coroutine is launched, so the dialog closes before
                    // the download finishes.
                    dialog.dismiss()
                }
            }
            3 -> {
                firstAcceptButton.setOnClickListener {
                    val intent = Intent(activity, SplashActivity::class.java)
                        .putExtra("install_type",4)
                    activity.startActivity(intent)
                    activity.finish()
                    dialog.dismiss()
                }
            }
        }
        // Only types 0 and 2 set up and show the second button.
        when (type) {
            0->{
                secondAcceptButton.text = "Переустановить клиент и файлы"
                secondAcceptButton.visibility = View.VISIBLE
                secondAcceptButton.setOnClickListener {
                    val intent = Intent(activity, SplashActivity::class.java)
                        .putExtra("install_type",1)
                    activity.startActivity(intent)
                    activity.finish()
                    dialog.dismiss()
                }
            }
            2->{
                secondAcceptButton.text = "Настройки клиента"
                secondAcceptButton.visibility = View.VISIBLE
                secondAcceptButton.setOnClickListener {
                    try {
                        // The steps run in order: defaults are written, then the nickname is
                        // removed, then the views are reset. An exception skips the remaining
                        // steps, but earlier ones stay applied.
                        writeDefaultSettings(activity)

                        val sharedPreferences = activity.getSharedPreferences("cyterel-settings", AppCompatActivity.MODE_PRIVATE)
                        sharedPreferences.edit().apply {
                            remove("nickname")
                            // Inside the apply block this resolves to the Editor's apply, which
                            // saves the removal asynchronously.
                            apply()
                        }
                        // These views are looked up on the host activity, not the dialog. If the
                        // activity's layout lacks one, the access throws and the catch below shows
                        // the failure toast.
                        activity.findViewById<AppCompatTextView>(R.id.text_nickname).text = "Имя_Фамилия"
                        activity.findViewById<AppCompatEditText>(R.id.donate_nickname_input).setText("")
                        activity.findViewById<SwitchCompat>(R.id.switch_bold_font_settings).isChecked = false
                        // The fps group is set to index 1 and the lines group below to index 0.
                        activity.findViewById<RadioRealButtonGroup>(R.id.radio_group_fps_settings).setPosition(1)
                        activity.findViewById<RadioRealButtonGroup>(R.id.radio_group_lines_settings).setPosition(0)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            Toast.makeText(activity, "Настройки клиента были успешно сброшены", Toast.LENGTH_LONG).show()
                        } else {
                            val toast = Toast.makeText(activity, "Настройки клиента были успешно сброшены", Toast.LENGTH_LONG)
                            toast.setGravity(Gravity.CENTER, 0, 0)
                            toast.show()
                        }
                    } catch (e: Exception) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            Toast.makeText(activity, "Настройки клиента не были сброшены", Toast.LENGTH_LONG).show()
                        } else {
                            val toast = Toast.makeText(activity, "Настройки клиента не были сброшены", Toast.LENGTH_LONG)
                            toast.setGravity(Gravity.CENTER, 0, 0)
                            toast.show()
                        }
                        // Logging happens after the toast, so the user sees the failure before it
                        // is recorded.
                        writeLog(LogLevel.ERROR, e.toString())
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                    dialog.dismiss()
                }
            }
        }
        // Close only dismisses the dialog and leaves the activity as it is.
        close.setOnClickListener { dialog.dismiss() }
        // Shown last, after every listener has been attached.
        dialog.show()
    }
}

/*
 * Binds a settings page to a game config INI file on external storage and to the app's shared
 * preferences. On view creation it reads the INI once to set the FPS radio group, the chat-size
 * radio group and the bold-font switch, writing defaults back when a stored value is not one of
 * the known options. Each control's listener opens the file again, writes its own keys and saves.
 * The modpack switch mirrors a shared-preferences flag. Toggling it asks for confirmation before
 * restarting into SplashActivity with an install_type extra, and declining reverts the switch. A
 * reinstall button, shown only when that flag is set, checks connectivity before opening
 * SettingsDialog.
 */
package com.welrovan.core.ui.fragments.settings.graphic_settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import co.ceryle.radiorealbutton.RadioRealButtonGroup
import com.client.core.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.welrovan.core.ui.activities.splash.SplashActivity
import com.welrovan.core.ui.dialogs.SettingsDialog
import com.welrovan.core.utils.Coroutines
import com.welrovan.core.utils.INIFile
import com.welrovan.core.utils.Utilities
import com.welrovan.core.utils.Utilities.LogLevel
import com.welrovan.core.utils.Utilities.isNetworkAvailable
import com.welrovan.core.utils.Utilities.writeLog

class GraphicSettingsFragment : Fragment(R.layout.fragment_graphic_settings) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireContext()
        val activity = requireActivity()
        val fpsRadioGroup = view.findViewById<RadioRealButtonGroup>(R.id.radio_group_fps_settings)
        val chatRadioGroup = view.findViewById<RadioRealButtonGroup>(R.id.radio_group_lines_settings)
        val boldFontSwitch = view.findViewById<SwitchCompat>(R.id.switch_bold_font_settings)
        val modpackSwitch = view.findViewById<SwitchCompat>(R.id.switch_modpack_settings)
        val reinstallModpackButton = view.findViewById<AppCompatButton>(R.id.button_reinstall_modpack)
        val reinstallModpackText = view.findViewById<AppCompatTextView>(R.id.text_reinstall_modpack)

        // This is the absolute path shared by the initial read below and by every listener, and
        // each of them builds its own INIFile from it.
        val iniPath = Environment.getExternalStorageDirectory().toString() + "/CyteRel/SAMP/settings.ini"
        // This instance serves only the initial reads and repairs in this method; the listeners
        // never use it.
        val iniFile = INIFile(context, iniPath)

        // Maps position to fps as index 0 to 30, 1 to 60 and 2 to 90; any other index falls back
        // to 30.
        fpsRadioGroup.setOnPositionChangedListener { _, index, _ ->
            // Read afresh: another screen may have written the file since this page was made.
            val iniFile = INIFile(context, iniPath)
            when (index) {
                0 -> iniFile.setIntegerProperty("gui", "fps", 30, null)
                1 -> iniFile.setIntegerProperty("gui", "fps", 60, null)
                2 -> iniFile.setIntegerProperty("gui", "fps", 90, null)
                else -> iniFile.setIntegerProperty("gui", "fps", 30, null)
            }
            iniFile.save()
        }

        try {
            // This is the reverse of the listener's mapping. A stored 45 matches no branch, so the
            // group shows position 1 and 60 is written back, which leaves the file holding one of
            // the three known values.
            val fps = iniFile.getIntegerProperty("gui", "fps")
            when (fps) {
                30 -> fpsRadioGroup.position = 0
                60 -> fpsRadioGroup.position = 1
                90 -> fpsRadioGroup.position = 2
                else -> {
                    fpsRadioGroup.position = 1
                    iniFile.setIntegerProperty("gui", "fps", 60, null)
                    iniFile.save()
                }
            }
        } catch (e: Exception) {
            // Any exception while reading the value takes this path: the group is set to 60, the
            // file is rewritten, and the error goes both to the local log and to Crashlytics.
            fpsRadioGroup.position = 1
            iniFile.setIntegerProperty("gui", "fps", 60, null)
            iniFile.save()
            writeLog(LogLevel.ERROR, e.toString())
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        // Each preset keeps ChatSizeY at 27.5 per message line (8 to 220, 12 to 330, 16 to 440),
        // so the two keys are always written as a pair.
        chatRadioGroup.setOnPositionChangedListener { _, index, _ ->
            // Read afresh: another screen may have written the file since this page was made.
            val iniFile = INIFile(context, iniPath)
            when (index) {
                0 -> {
                    iniFile.setIntegerProperty("gui", "ChatMaxMessages", 8, null)
                    iniFile.setIntegerProperty("gui", "ChatSizeY", 220, null)
                }
                1 -> {
                    iniFile.setIntegerProperty("gui", "ChatMaxMessages", 12, null)
                    iniFile.setIntegerProperty("gui", "ChatSizeY", 330, null)
                }
                2 -> {
                    iniFile.setIntegerProperty("gui", "ChatMaxMessages", 16, null)
                    iniFile.setIntegerProperty("gui", "ChatSizeY", 440, null)
                }
                else -> {
                    iniFile.setIntegerProperty("gui", "ChatMaxMessages", 8, null)
                    iniFile.setIntegerProperty("gui", "ChatSizeY", 220, null)
                }
            }
            iniFile.save()
        }

        try {
            // Only ChatMaxMessages picks the position and ChatSizeY is not read, so a file holding
            // 12 with any height still shows position 1. An unknown count resets both keys to the
            // 8/220 preset.
            when (iniFile.getIntegerProperty("gui", "ChatMaxMessages")) {
                8 -> chatRadioGroup.position = 0
                12 -> chatRadioGroup.position = 1
                16 -> chatRadioGroup.position = 2
                else -> {
                    chatRadioGroup.position = 0
                    iniFile.setIntegerProperty("gui", "ChatMaxMessages", 8, null)
                    iniFile.setIntegerProperty("gui", "ChatSizeY", 220, null)
                    iniFile.save()
                }
            }
        } catch (e: Exception) {
            chatRadioGroup.position = 0
            iniFile.setIntegerProperty("gui", "ChatMaxMessages", 8, null)
            iniFile.setIntegerProperty("gui", "ChatSizeY", 220, null)
            iniFile.save()
            writeLog(LogLevel.ERROR, e.toString())
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        // This is a substring test, so a value such as "fonts/arial-b.ttf" also counts as bold.
        val fontName = iniFile.getStringProperty("gui", "Font")
        // The checked state is set before the listener is attached, so restoring it here does not
        // rewrite the file.
        boldFontSwitch.isChecked = fontName.contains("arial-b.ttf")
        boldFontSwitch.setOnCheckedChangeListener { _, isChecked ->
            // Read afresh: another screen may have written the file since this page was made.
            val iniFile = INIFile(context, iniPath)
            if (isChecked) {
                iniFile.setStringProperty("gui", "Font", "arial-b.ttf", null)
                iniFile.save()
            } else {
                iniFile.setStringProperty("gui", "Font", "arial.ttf", null)
                iniFile.save()
            }
        }

        // The modpack flag lives in shared preferences rather than in the INI file; this screen
        // reads it but never writes it.
        val sharedPreferences = context.getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE)

        // This follows the same order as the font switch, state first and listener second, so the
        // initial value does not open a dialog.
        modpackSwitch.isChecked = sharedPreferences.getBoolean("modpack_is_installed", false)
        modpackSwitch.setOnCheckedChangeListener { mPackSwitch, isChecked ->
            // A tag marks a programmatic revert of the switch, which must not open the dialog again
            if (mPackSwitch.tag != null) return@setOnCheckedChangeListener

            // If either download URL is empty, the switch is flipped back and nothing else runs.
            if (Utilities.URLS.MODPACK == "" || Utilities.URLS.BACKUP == "") {
                val toast = Toast.makeText(context,
                    "Временно не доступно",
                    Toast.LENGTH_LONG
                )
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
                // Setting isChecked fires this listener again. The tag is set first and cleared
                // afterwards so that the nested call returns at the guard.
                mPackSwitch.tag = "ignore"
                mPackSwitch.isChecked = !isChecked
                mPackSwitch.tag = null
                return@setOnCheckedChangeListener
            }

            // The builder is configured inside Coroutines.io, while the dialog is created and
            // shown only inside Coroutines.main.
            Coroutines.io {
                val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.CustomAlertDialog))
                if (isChecked) {
                    builder.setMessage("Установить модпак ?")
                    builder.setPositiveButton("Установить") { dialog, _ ->
                        val splashActivityIntent = Intent(context, SplashActivity::class.java)
                        // The extra value 4 goes with the install prompt and 5 with the remove
                        // prompt, and finishing the current activity lets SplashActivity replace
                        // it.
                        splashActivityIntent.putExtra("install_type", 4)
                        activity.startActivity(splashActivityIntent)
                        activity.finish()
                        dialog.dismiss()
                    }
                } else {
                    builder.setMessage("Удалить модпак ?")
                    builder.setPositiveButton("Удалить") { dialog, _ ->
                        val splashActivityIntent = Intent(context, SplashActivity::class.java)
                        splashActivityIntent.putExtra("install_type", 5)
                        activity.startActivity(splashActivityIntent)
                        activity.finish()
                        dialog.dismiss()
                    }
                }

                // Both the negative button and cancelling the dialog (back press or outside touch)
                // undo the toggle with the same tag guard; only the positive button leaves the
                // switch in its new state.
                builder.setNegativeButton(R.string.cancel) { dialog, _ ->
                    mPackSwitch.tag = "ignore"
                    mPackSwitch.isChecked = !isChecked
                    mPackSwitch.tag = null
                    dialog.dismiss()
                }

                builder.setOnCancelListener {
                    mPackSwitch.tag = "ignore"
                    mPackSwitch.isChecked = !isChecked
                    mPackSwitch.tag = null
                }

                Coroutines.main {
                    val dialog = builder.create()
                    dialog.show()
                }
            }
        }

        // Visibility is decided once, when the view is created, from the same flag the switch
        // shows.
        if (sharedPreferences.getBoolean("modpack_is_installed", false)) {
            reinstallModpackText.visibility = View.VISIBLE
            reinstallModpackButton.visibility = View.VISIBLE
        }

        reinstallModpackButton.setOnClickListener {

            // Connectivity is checked before any confirmation, so the reinstall dialog is only
            // offered while a network is available.
            if (!context.isNetworkAvailable()) {
                val toast = Toast.makeText(context,
                    "Нет подключения к Интернету",
                    Toast.LENGTH_LONG
                )
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
                return@setOnClickListener
            }

            // Skips the dialog while the activity is finishing, so nothing is attached to a window
            // that is closing.
            if (!activity.isFinishing) {
                val settingsDialog = SettingsDialog()
                settingsDialog.showDialog(activity, 3,"Переустановить модпак ?",
                    "Вы уверены, что хотите переустановить модпак ?")
            }
        }
    }
}

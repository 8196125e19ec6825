/*
 * Shows a modal dialog for editing the player's nickname, prefilled from the client section of an
 * INI settings file on external storage. On accept the input is checked: accepted text is written
 * to the INI file, to shared preferences and to two views of the calling activity, and then the
 * dialog closes; rejected text keeps the dialog open and shows a toast about the Name_Surname
 * form. Any exception in the accept handler is logged, sent to Crashlytics and closes the dialog.
 */
package com.welrovan.core.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Environment
import android.view.Gravity
import android.view.Window
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import com.client.core.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.welrovan.core.utils.INIFile
import com.welrovan.core.utils.Utilities
import java.util.regex.Pattern

@Suppress("WHEN_ENUM_CAN_BE_NULL_IN_JAVA")
class ChangeNicknameDialog {
	
	fun showDialog(activity: FragmentActivity, isFirst: Boolean) {
		val dialog = Dialog(activity)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		dialog.setContentView(R.layout.dialog_change_nickname)
		dialog.window?.setDimAmount(0.85f)
		// The INI file is read when the dialog is built, so the prefilled name is the value stored
		// at that moment.
		val iniFile: INIFile =
			INIFile(
				activity,
				Environment.getExternalStorageDirectory().toString() + "/CyteRel/SAMP/settings.ini"
			)
		val nicknameEditText: AppCompatEditText =
			dialog.findViewById(R.id.dialog_change_nickname_input)
		val acceptButton: AppCompatButton = dialog.findViewById(R.id.dialog_change_nickname_accept)
		val cancelButton: AppCompatButton = dialog.findViewById(R.id.dialog_change_nickname_cancel)
		nicknameEditText.setText(iniFile.getStringProperty("client", "name"))
		acceptButton.setOnClickListener {
			try {
				// Allows only ASCII letters: two words, each starting with a capital, joined by
				// one underscore; "Ivan_Petrov" matches, while "ivan_petrov" and "Ivan Petrov" do
				// not.
				val regex = Pattern.compile("^([A-Z][a-z]*)_([A-Z][a-z]*)\$")
				// Input is rejected when it is blank, or when isFirst is true and it fails the
				// pattern. With isFirst false any non-blank text is saved, so "ivan" passes there
				// but is refused when isFirst is true.
				@Suppress("SENSELESS_COMPARISON")
				if (isFirst == true && !(isFirst == true && (regex.matcher(nicknameEditText.text.toString())
						.find()
				)) || !nicknameEditText.text.toString().isNotBlank()
				) {
					// From API 30 (R) on, the toast is shown without a centre gravity; older
					// versions centre it.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						Toast.makeText(
							activity, "Некорректно набран ник-нейм\n" +
									"Ник-нейм должен быть в формате Имя_Фамилия\n" +
									"Например, Ivan_Petrov или Oleg_Sidorov\n" +
									"\n" +
									"Пожалуйста, повторите попытку",
							Toast.LENGTH_LONG
						).show()
					} else {
						val toast = Toast.makeText(
							activity, "Некорректно набран ник-нейм\n" +
									"Ник-нейм должен быть в формате Имя_Фамилия\n" +
									"Например, Ivan_Petrov или Oleg_Sidorov\n" +
									"\n" +
									"Пожалуйста, повторите попытку",
							Toast.LENGTH_LONG
						)
						toast.setGravity(Gravity.CENTER, 0, 0)
						toast.show()
					}


				} else {
					// The same text goes to the INI file, then to the nickname preference, then to
					// the two views.
					iniFile.setStringProperty("client", "name", nicknameEditText.text.toString(), null)
					iniFile.save()
					val pref = activity.getSharedPreferences(
						"cyterel-settings",
						Context.MODE_PRIVATE
					)
					val editor = pref.edit()
					editor.putString("nickname", nicknameEditText.text.toString())
					editor.apply()
					// These lookups search the activity's own layout, so both ids must exist
					// there; a missing view throws here and is handled by the catch below, after
					// the INI file and the preference have already been written.
					activity.findViewById<AppCompatTextView>(R.id.text_nickname).text = nicknameEditText.text.toString()
					activity.findViewById<AppCompatEditText>(R.id.donate_nickname_input).setText(nicknameEditText.text.toString())
					dialog.dismiss()
				}
			} catch (e: Exception) {
				// Errors are logged, recorded and closed silently, with no message shown to the
				// user.
				Utilities.writeLog(Utilities.LogLevel.ERROR, e.toString())
				FirebaseCrashlytics.getInstance().recordException(e)
				dialog.dismiss()
			}
		}
		cancelButton.setOnClickListener {
			dialog.dismiss()
		}
		dialog.show()
	}
	
}

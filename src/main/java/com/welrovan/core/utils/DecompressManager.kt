/*
 * Unpacks a .7z or .zip archive into a target directory as a background task and shows its
 * progress in views of the calling activity. doInBackground first adds up the uncompressed sizes
 * of all entries. It then starts a once-a-second timer that turns the bytes written so far into a
 * percentage and publishes it, and extracts every entry through entryFile, which keeps each path
 * inside the target directory. Any exception stops the timer, shows a damaged-archive message with
 * a retry button, and returns false. On success onPostExecute records the installed version for
 * files, modpack and backup archives, offers to install the launcher for type 6, and deletes the
 * archive.
 */
package com.welrovan.core.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import com.client.core.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.welrovan.core.utils.Utilities.LogLevel
import com.welrovan.core.utils.Utilities.writeLog
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Enumeration
import java.util.Timer
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import kotlin.concurrent.fixedRateTimer
import org.apache.commons.compress.archivers.sevenz.SevenZFile
import org.json.JSONObject

// mType: 0 cache, 1 files, 2 client, 3 test client, 4 modpack, 5 backup, 6 launcher
class DecompressManager(
    activity: Activity,
    private val mType: Int,
    private val mVersion: Int
) : CoroutineAsyncTask<String, Int, Boolean>() {

    /**
     * Archive path, set from the first task parameter and later read by the retry listener and by
     * onPostExecute. Both lateinit values are assigned at the start of doInBackground, so
     * entryFile must not run before that.
     */
    private lateinit var mFile: String
    /**
     * Extraction root, set from the second parameter; entryFile resolves every entry name against
     * it.
     */
    private lateinit var mTargetLocation: String

    /**
     * Looked up once when the task is built, so the activity's layout must already hold these
     * views; a missing id makes construction throw, since the fields are non-null types.
     */
    private val mProgressBar: ProgressBar = activity.findViewById(R.id.progressbar_load)
    private val mProgressStatusText: AppCompatTextView = activity.findViewById(R.id.text_progress_status)
    private val mRetryButton: AppCompatButton = activity.findViewById(R.id.button_bad_archive)
    /**
     * Kept so that both the failure path and onPostExecute can cancel it; stays null if
     * doInBackground fails before the timer is started.
     */
    private var mUpdatePercentsTimer: Timer? = null
    val mActivity: Activity = activity

    /**
     * Sum of the entry sizes and the denominator of the percentage; stays 0 when the path names
     * neither a 7z nor a zip archive.
     */
    var mSizeFile: Long = 0
    /**
     * Bytes written so far across all entries, increased after each buffer write.
     */
    var mTotalCurUnpSize: Long = 0
    /**
     * Last computed percentage; onProgressUpdate reads this field rather than the published value.
     */
    var mPercents = 0

    /**
     * Puts the bar into determinate mode at 0 before any percentage arrives.
     */
    override fun onPreExecute() {
        mProgressBar.progress = 0
        mProgressBar.isIndeterminate = false
        mProgressStatusText.text = "Идёт подготовка к распаковке..."
    }

    /**
     * Expects the archive path and the target directory as params, and returns true once every
     * entry is written or false after any exception. The format is chosen by whether the path
     * contains .7z or .zip, checked in that order, so a path matching neither is skipped and still
     * counts as success.
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    override fun doInBackground(vararg params: String): Boolean {
        return try {

            mFile = params[0]
            mTargetLocation = params[1]

            // An archive that can't be opened goes on to the damaged-archive handling below.
            if (mFile.contains(".7z")) {
                val fName = File(mFile)
                val sevenZFile = SevenZFile(fName)

                // Sizes come from the archive headers, so the total is known before any byte is
                // unpacked.
                for (entry in sevenZFile.entries)
                    mSizeFile += entry.size

                sevenZFile.close()
            } else if (mFile.contains(".zip")) {
                try {
                    ZipFile(mFile).use { fName ->
                        val e: Enumeration<*> = fName.entries()

                        while (e.hasMoreElements()) {
                            val entry1 = e.nextElement() as ZipEntry
                            mSizeFile += entry1.size
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    // total size stays as counted so far, extraction still goes on
                }
            }

                // Fires at once and then every 1000 ms on its own non-daemon thread. Example: with
                // 200000 bytes in total and 50000 written, the percentage is 50000 * 100 / 200000
                // = 25; the multiplication comes first so integer division does not drop the
                // result to 0. When the total is 0, the previous value, initially 0, is published
                // again.
                mUpdatePercentsTimer = fixedRateTimer(null, false, 0L, 1000L) {
                    if (mSizeFile > 0)
                        mPercents = (mTotalCurUnpSize * 100 / mSizeFile).toInt()
                    publishProgress(mPercents)
                }

            // Shows the status string for this kind of archive at 0 percent, and types 1 to 4 also
            // pass mVersion. An mType outside 0 to 6 leaves the text unchanged here and in every
            // later update.
            when (mType) {
                0 -> {
                    Coroutines.main { mProgressStatusText.text = mActivity.resources.getString(R.string.decompress_cache, 0) }
                }
                1 -> {
                    Coroutines.main { mProgressStatusText.text = mActivity.resources.getString(R.string.decompress_files, mVersion, 0) }
                }
                2 -> {
                    Coroutines.main { mProgressStatusText.text = mActivity.resources.getString(R.string.decompress_client, mVersion, 0) }
                }
                3 -> {
                    Coroutines.main { mProgressStatusText.text = mActivity.resources.getString(R.string.decompress_test_client, mVersion, 0) }
                }
                4 -> {
                    Coroutines.main { mProgressStatusText.text = mActivity.resources.getString(R.string.decompress_modpack, mVersion, 0) }
                }
                5 -> {
                    Coroutines.main { mProgressStatusText.text = mActivity.resources.getString(R.string.decompress_backup, 0) }
                }
                6 -> {
                    Coroutines.main { mProgressStatusText.text = mActivity.resources.getString(R.string.decompress_launcher, 0) }
                }
            }

            if (mFile.contains(".7z")) {
                val fName = File(mFile)
                // use closes the archive even when an entry fails. nextEntry advances through the
                // entries, and read returns bytes of the current entry only, giving -1 at its end.
                SevenZFile(fName).use { sevenZFile ->
                    var entry = sevenZFile.nextEntry

                    while (entry != null) {
                        if (!entry.isDirectory) {
                            // entryFile throws IOException for a name that resolves outside the
                            // target, which ends extraction through the outer catch.
                            val curfile = entryFile(entry.name)
                            try {
                                // Parent folders are made first because an archive may list a file
                                // before its directory entry, or without one. A failure here is
                                // only logged, so the write below decides whether extraction goes
                                // on.
                                val dirs = File(curfile.parent)
                                dirs.mkdirs()
                            } catch (e: Exception) {
                                writeLog(LogLevel.ERROR, e.toString())
                                FirebaseCrashlytics.getInstance().recordException(e)
                            }

                            FileOutputStream(curfile).use { fileOutputStream ->
                                val content = ByteArray(32768)
                                var readed: Int
                                while ((sevenZFile.read(content).also { readed = it }) != -1) {
                                    fileOutputStream.write(content, 0, readed)
                                    mTotalCurUnpSize += readed.toLong()
                                }
                            }
                        } else {
                            // Directory entries become folders, so they exist even when the
                            // archive lists no file inside them.
                            entryFile(entry.name).mkdirs()
                        }
                        entry = sevenZFile.nextEntry
                    }
                }
            } else if (mFile.contains(".zip")) {
                // The zip is read as a stream in entry order, unlike the sizing pass, which
                // enumerated the entries through ZipFile.
                val fileInputStream = FileInputStream(mFile)
                ZipInputStream(fileInputStream).use { zipInputStream ->
                    var entry: ZipEntry?
                    while ((zipInputStream.nextEntry.also { entry = it }) != null) {
                        if (entry!!.isDirectory) {
                            entryFile(entry!!.name).mkdirs()
                        } else {
                            val curfile = entryFile(entry!!.name)

                            try {
                                val dirs = File(curfile.parent)
                                dirs.mkdirs()
                            } catch (e: Exception) {
                                writeLog(LogLevel.ERROR, e.toString())
                                FirebaseCrashlytics.getInstance().recordException(e)
                            }

                            FileOutputStream(curfile).use { fout ->
                                val content = ByteArray(32768)
                                var readed: Int
                                // read returns -1 at the end of the current entry, not at the end
                                // of the archive.
                                while ((zipInputStream.read(content).also { readed = it }) != -1) {
                                    fout.write(content, 0, readed)
                                    mTotalCurUnpSize += readed.toLong()
                                }
                                // Closes the current entry before nextEntry moves on to the next
                                // one.
                                zipInputStream.closeEntry()
                            }
                        }
                    }
                }
            }

            // Reached only when every entry was written.
            true
        } catch (e: Exception) {
            // Stopped first, so no later percent update overwrites the message below.
            mUpdatePercentsTimer?.cancel()
            Coroutines.main {
                mProgressStatusText.text = mActivity.getText(R.string.damaged_archive)
                // Bound on the main thread. The listener deletes the archive file, so the retry
                // fetches it again instead of reusing the damaged copy.
                mRetryButton.setOnClickListener {
                    val f = File(mFile)
                    if (f.exists())
                        f.delete()
                    mRetryButton.visibility = View.GONE
                    // Downloads it again through the splash's path for the saved resume_type.
                    mActivity.findViewById<View>(R.id.button_resume).performClick()
                }
                // The button is shown only after its listener is in place.
                mRetryButton.visibility = View.VISIBLE
            }

            // Logged and reported after the UI change is queued; false then reaches onPostExecute.
            writeLog(LogLevel.ERROR, e.toString())
            FirebaseCrashlytics.getInstance().recordException(e)
            false
        }
    }

    /**
     * Maps an entry name to a file under mTargetLocation by comparing canonical paths. Example:
     * root /data/x and name a/b.txt give /data/x/a/b.txt, which starts with /data/x/ and is
     * returned, while ../y gives /data/y and throws IOException. The separator in the prefix keeps
     * a sibling such as /data/xy from passing, and a name that resolves to the root itself, like
     * an empty name or ".", is let through.
     */
    private fun entryFile(name: String): File {
        val base = File(mTargetLocation + File.separator).canonicalFile
        val target = File(mTargetLocation + File.separator + name).canonicalFile
        // A root of / already ends with the separator; any other canonical path gets one appended.
        val prefix = if (base.path.endsWith(File.separator)) base.path else base.path + File.separator
        if (target != base && !target.path.startsWith(prefix))
            throw IOException("Entry is outside of the target dir: $name")
        return target
    }

    /**
     * Receives the result of doInBackground. The timer is cancelled first, so a later tick cannot
     * replace the final text or progress.
     */
    override fun onPostExecute(result: Boolean) {
        mUpdatePercentsTimer?.cancel()

        if (result) {
            // On success the status string is filled with the bar's max value as the final
            // percentage.
            when (mType) {
                0 -> {
                    mProgressStatusText.text = mActivity.resources.getString(R.string.decompress_cache, mProgressBar.max)
                }
                1 -> {
                    mProgressStatusText.text = mActivity.resources.getString(R.string.decompress_files, mVersion, mProgressBar.max)
                }
                2 -> {
                    mProgressStatusText.text = mActivity.resources.getString(R.string.decompress_client, mVersion, mProgressBar.max)
                }
                3 -> {
                    mProgressStatusText.text = mActivity.resources.getString(R.string.decompress_test_client, mVersion, mProgressBar.max)
                }
                4 -> {
                    mProgressStatusText.text = mActivity.resources.getString(R.string.decompress_modpack, mVersion, mProgressBar.max)
                }
                5 -> {
                    mProgressStatusText.text = mActivity.resources.getString(R.string.decompress_backup, mProgressBar.max)
                }
                6 -> {
                    mProgressStatusText.text = mActivity.resources.getString(R.string.decompress_launcher, mProgressBar.max)
                }
            }

            // The bar is filled to its max whatever the last timer tick showed.
            mProgressBar.progress = mProgressBar.max

            // Files, modpack and backup archives update the version record vrs.json in a folder at
            // the root of external storage, and the folder and file are created if they are
            // absent. Type 1 sets the files key. Type 4 sets modpack and the modpack_is_installed
            // preference to true. Type 5 removes modpack and sets that preference to false.
            if (mType == 1 || mType == 4 || mType == 5) {
                try {
                    val folderName = Environment.getExternalStorageDirectory()
                        .toString() + File.separator + "CyteRel"

                    val folder = File(folderName)

                    if (!folder.exists())
                        folder.mkdirs()

                    val file = File(folder, "vrs.json")
                    if (file.exists()) {
                        val temp = file.readText()
                        // Text that is not a JSON object makes JSONObject throw; the catch below
                        // logs it, and the record is left as it was.
                        val jsonData = JSONObject(temp)

                        when (mType) {
                            1 -> {
                                jsonData.put("files", mVersion)
                            }
                            4 -> {
                                jsonData.put("modpack", mVersion)
                                val sP = mActivity.getSharedPreferences("cyterel-settings", Activity.MODE_PRIVATE)
                                val sPEdit = sP.edit()
                                sPEdit.putBoolean("modpack_is_installed", true)
                                sPEdit.apply()
                            }
                            5 -> {
                                jsonData.remove("modpack")
                                val sP = mActivity.getSharedPreferences("cyterel-settings", Activity.MODE_PRIVATE)
                                val sPEdit = sP.edit()
                                sPEdit.putBoolean("modpack_is_installed", false)
                                sPEdit.apply()
                            }
                        }

                        val temp2 = jsonData.toString()
                        file.writeText(temp2)
                    } else {
                        // A new record holds only the key for the current type; for type 5 the
                        // remove does nothing, so an empty object is written.
                        val jsonData = JSONObject()

                        when (mType) {
                            1 -> {
                                jsonData.put("files", mVersion)
                            }
                            4 -> {
                                jsonData.put("modpack", mVersion)
                                val sP = mActivity.getSharedPreferences("cyterel-settings", Activity.MODE_PRIVATE)
                                val sPEdit = sP.edit()
                                sPEdit.putBoolean("modpack_is_installed", true)
                                sPEdit.apply()
                            }
                            5 -> {
                                jsonData.remove("modpack")
                                val sP = mActivity.getSharedPreferences("cyterel-settings", Activity.MODE_PRIVATE)
                                val sPEdit = sP.edit()
                                sPEdit.putBoolean("modpack_is_installed", false)
                                sPEdit.apply()
                            }
                        }

                        val temp2 = jsonData.toString()
                        file.writeText(temp2)
                    }
                } catch (e: Exception) {
                    // Failures are only logged and reported, so the archive is still deleted
                    // below.
                    writeLog(LogLevel.ERROR, e.toString())
                    FirebaseCrashlytics.getInstance().recordException(e)
                }

                // Runs whether or not the record could be written.
                if (mType == 5)
                    Utilities.CLIENT_DATA.MODPACK_VERSION = 0
            }

            // The archive is deleted after a successful extraction, once the install dialog for
            // type 6 has been queued.
            val f = File(mFile)
            if (f.exists()) {

                if (mType == 6) {
                    // Type 6 asks the user to confirm installing launcher.apk from the app's
                    // external files directory.
                    val contextThemeWrapper: Context = ContextThemeWrapper(mActivity, R.style.CustomAlertDialog)
                    val builder = AlertDialog.Builder(contextThemeWrapper)
                    builder.setMessage("Лаунчер был скачан, подтвердите установку.")
                        .setPositiveButton("Установить") { dialog, _ ->
                            val toInstall = File(mActivity.getExternalFilesDir(null), "launcher.apk")

                            // Above API 23 the file is shared through a FileProvider content URI
                            // with the given authority; older versions use a plain file URI.
                            val apkURI: Uri = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                FileProvider.getUriForFile(mActivity.applicationContext,
                                    "com.cyterel.launcher.provider", toInstall)
                            } else {
                                Uri.fromFile(toInstall)
                            }

                            val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
                            intent.data = apkURI

                            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

                            // The activity receives the installer's outcome under
                            // APP_INSTALL_LAUNCHER_REQUEST.
                            mActivity.startActivityForResult(intent, Utilities.APP_INSTALL_LAUNCHER_REQUEST)
                            dialog.dismiss()
                        }
                        .setNegativeButton(R.string.cancel) { dialog: DialogInterface, _: Int ->
                            mActivity.findViewById<AppCompatTextView>(R.id.text_progress_status).text =
                                "Не удалось установить лаунчер"

                            // Cancelling hides the progress views and shows button_bad, whose
                            // click reopens a dialog created from the same builder; the button
                            // hides itself when clicked.
                            writeLog(LogLevel.WARNING, "Launcher was not installed, cancelled")
                            mActivity.findViewById<ProgressBar>(R.id.progressbar_load).visibility =
                                View.GONE
                            mActivity.findViewById<AppCompatTextView>(R.id.text_loading).visibility =
                                View.GONE

                            mActivity.findViewById<AppCompatButton>(R.id.button_bad).apply {
                                setOnClickListener {
                                    Coroutines.main {
                                        if(!mActivity.isFinishing) {
                                            // Checking isFinishing avoids showing a dialog for an
                                            // activity that is closing.
                                            val alert1: AlertDialog = builder.create()
                                            alert1.show()
                                        }
                                    }
                                    visibility = View.GONE
                                }

                                visibility = View.VISIBLE
                            }
                            dialog.dismiss()
                        }
                        .setOnCancelListener {
                            // Dismissing the dialog any other way leads to the same state as
                            // pressing cancel, without the explicit dismiss.
                            mActivity.findViewById<AppCompatTextView>(R.id.text_progress_status).text =
                                "Не удалось установить лаунчер"

                            writeLog(LogLevel.WARNING, "Launcher was not installed, cancelled")
                            mActivity.findViewById<ProgressBar>(R.id.progressbar_load).visibility =
                                View.GONE
                            mActivity.findViewById<AppCompatTextView>(R.id.text_loading).visibility =
                                View.GONE

                            mActivity.findViewById<AppCompatButton>(R.id.button_bad).apply {
                                setOnClickListener {
                                    Coroutines.main {
                                        if(!mActivity.isFinishing) {
                                            val alert1: AlertDialog = builder.create()
                                            alert1.show()
                                        }
                                    }
                                    visibility = View.GONE
                                }

                                visibility = View.VISIBLE
                            }
                        }

                    // First showing of the dialog, on the main thread, skipped if the activity is
                    // finishing.
                    Coroutines.main {
                        if(!mActivity.isFinishing) {
                            val alert: AlertDialog = builder.create()
                            alert.show()
                        }
                    }
                }

                f.delete()
            }
        } else {
            // The failure UI was already set in the catch of doInBackground, so only a log line is
            // written here.
            writeLog(LogLevel.ERROR, "Failed to decompress")
        }
    }

    /**
     * Ignores the published values and reads mPercents, which the timer set just before
     * publishing. Types 1 to 4 also show mVersion.
     */
    override fun onProgressUpdate(vararg values: Int?) {
        mProgressBar.progress = mPercents

        when (mType) {
            0 -> {
                mProgressStatusText.text = mActivity.resources.getString(R.string.decompress_cache, mPercents)
            }
            1 -> {
                mProgressStatusText.text = mActivity.resources.getString(R.string.decompress_files, mVersion, mPercents)
            }
            2 -> {
                mProgressStatusText.text = mActivity.resources.getString(R.string.decompress_client, mVersion, mPercents)
            }
            3 -> {
                mProgressStatusText.text = mActivity.resources.getString(R.string.decompress_test_client, mVersion, mPercents)
            }
            4 -> {
                mProgressStatusText.text = mActivity.resources.getString(R.string.decompress_modpack, mVersion, mPercents)
            }
            5 -> {
                mProgressStatusText.text = mActivity.resources.getString(R.string.decompress_backup, mPercents)
            }
            6 -> {
                mProgressStatusText.text = mActivity.resources.getString(R.string.decompress_launcher, mPercents)
            }
        }
    }
}

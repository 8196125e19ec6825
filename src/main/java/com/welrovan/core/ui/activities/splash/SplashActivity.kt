/*
 * Runs the startup screen: it saves settings, refreshes remote config, asks for storage write
 * permission and, once that is granted, loads the server version list and either opens
 * MainActivity or first downloads and unpacks content. The work is chosen from the launch extras
 * install_type and update_type, or from a resume_type saved in preferences. startDownloading picks
 * the path, resumeDownloading replays a saved job, and startDownload runs one numbered job.
 * getLinks and getServerVersionsFile must fill the shared Utilities objects URLS, DATA and
 * VERSIONS before any download starts.
 */
package com.welrovan.core.ui.activities.splash

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.core.content.edit
import com.client.core.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.welrovan.core.ui.activities.main.MainActivity
import com.welrovan.core.utils.Coroutines
import com.welrovan.core.utils.DecompressManager
import com.welrovan.core.utils.DownloadManager
import com.welrovan.core.utils.Utilities
import com.welrovan.core.utils.Utilities.DATA
import com.welrovan.core.utils.Utilities.URLS
import com.welrovan.core.utils.Utilities.VERSIONS
import com.welrovan.core.utils.Utilities.getFilenameExtension
import com.welrovan.core.utils.Utilities.getLinks
import com.welrovan.core.utils.Utilities.isNetworkAvailable
import com.welrovan.core.utils.Utilities.registerNetworkCallback
import java.io.File
import org.json.JSONObject

/**
 * The lateinit view fields are bound only inside the remote-config continuation in onCreate, so no
 * code may touch them before that task completes.
 */
class SplashActivity : AppCompatActivity(R.layout.activity_splash) {
    lateinit var mTextLoading: AppCompatTextView
    lateinit var mProgressBarLoad: ProgressBar
    lateinit var mProgressStatus: AppCompatTextView
    lateinit var mTextWarning: AppCompatTextView
    private lateinit var mButtonResume: AppCompatButton
    /**
     * Snapshot of the launch intent; startDownloading reads install_type and update_type from it.
     */
    private lateinit var mIntent: Intent

    override fun onCreate(savedInstanceState: Bundle?) {
        // The build details are fixed in the string, while SDK level, manufacturer and model are
        // read at runtime.
        Utilities.writeLog(Utilities.LogLevel.INFO, """
                Starting com.cyterel.launcher
                Version name: 0.1.43-st-build22.08.240101
                Version code: 10000
                Build type: release
                Version SDK: ${Build.VERSION.SDK_INT}
                Manufacturer: ${Build.MANUFACTURER}
                Model: ${Build.MODEL}
                """.trimIndent())

        super.onCreate(savedInstanceState)

        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        // The network callback is registered only on Lollipop and later; older devices rely on the
        // isNetworkAvailable check made after permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) registerNetworkCallback()

        // The core links URL is rewritten on every launch, so any stored value is replaced each
        // time.
        getSharedPreferences("cyterel-settings", MODE_PRIVATE).edit {
            putString("url_core", "https://updates.example/s/v13_urls.json")
        }

        val mRemoteConfig = FirebaseRemoteConfig.getInstance()
        // The subreferral URL is stored only when the fetch succeeds and the value is non-blank,
        // so a failed fetch keeps the previously saved one.
        mRemoteConfig.fetchAndActivate()
            .addOnCompleteListener {
                if (it.isSuccessful and it.isComplete) {
                    val url = mRemoteConfig.getString("subreferal_url")
                    if (url.isNotBlank()) {
                        getSharedPreferences("cyterel-settings", MODE_PRIVATE).edit {
                            putString("url_subreferal", mRemoteConfig.getString("subreferal_url"))
                        }
                    }
                }
            }
            .continueWith {
                // Runs after the config task finishes, whether it succeeded or not. The topic
                // subscription happens only on the first launch, while the notifications key is
                // still absent.
                if (!getSharedPreferences("cyterel-settings", MODE_PRIVATE).contains("notifications")) {
                    getSharedPreferences("cyterel-settings", MODE_PRIVATE).edit {
                        putBoolean("notifications", true)
                    }
                    FirebaseMessaging.getInstance().subscribeToTopic("Global")
                }

                // Views are bound here rather than straight after super.onCreate. The permission
                // request below comes last, so onRequestPermissionsResult always finds the fields
                // set.
                mIntent = intent
                mTextLoading = findViewById(R.id.text_loading)
                mProgressBarLoad = findViewById(R.id.progressbar_load)
                mProgressStatus = findViewById(R.id.text_progress_status)

                mTextWarning = findViewById(R.id.warning_text)
                Utilities.stripUnderlines(mTextWarning)
                mTextWarning.movementMethod = LinkMovementMethod.getInstance()

                // The resume button replays the job stored in resume_type, or falls back to
                // startDownloading when none is stored.
                mButtonResume = findViewById<AppCompatButton>(R.id.button_resume).also {
                    it.setOnClickListener { resumeDownloading() }
                }

                // This request is where startup continues; every later step is driven from
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), Utilities.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)
            }
    }

    /**
     * Handles only the storage request code. The retry button is rebound on every result, so after
     * a denial the user can ask again and come back here.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == Utilities.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            val mButton: AppCompatButton = findViewById(R.id.button_request_permission)
            mButton.setOnClickListener {
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), Utilities.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)
            }

            // grantResults can be empty when the request is interrupted, so emptiness is treated
            // the same as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mButton.visibility = View.GONE
                mProgressStatus.text = resources.getString(R.string.example_progress_status)

                // The network status is cached globally for other screens to read.
                Utilities.NETWORK_STATUS = isNetworkAvailable()
                // The && chain keeps the order: getLinks must fill URLS before
                // getServerVersionsFile reads URLS.VERSIONS. Any false result skips downloads and
                // opens MainActivity.
                if (Utilities.NETWORK_STATUS &&
                    getLinks(this) &&
                    getServerVersionsFile()) {
                    // Int.MAX_VALUE is the "not set" value for all three keys. For example, a
                    // launch with no extras but a saved resume_type of 1 still goes to
                    // startDownloading.
                    if ((intent.getIntExtra("install_type", Int.MAX_VALUE) != Int.MAX_VALUE) or
                        (intent.getIntExtra("update_type", Int.MAX_VALUE) != Int.MAX_VALUE) or
                        (getSharedPreferences("cyterel-settings", MODE_PRIVATE).getInt(
                            "resume_type", Int.MAX_VALUE) != Int.MAX_VALUE)) {
                        startDownloading()
                    } else {
                        val intent = Intent(this, MainActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                } else {
                    val intent = Intent(this, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            } else {
                // On denial the status text and retry button stay on screen and nothing navigates
                // away.
                mProgressStatus.text = resources.getString(R.string.permission_denied)
                mButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Returns true only when the server file has content and all three keys parse. Any exception
     * is logged and reported to Crashlytics, and the method then returns false.
     */
    private fun getServerVersionsFile(): Boolean {
        try {
            Utilities.writeLog(Utilities.LogLevel.INFO, "Getting a file from a server with assembly versions")
            // Throws NullPointerException when getLinks has not set URLS.VERSIONS; the catch below
            // handles that case.
            val mContent: String = Utilities.getPageContent(this, Utilities.URLS.VERSIONS!!)

            if (mContent.isNotBlank()) {
                val root: JSONObject = JSONObject(mContent)

                Utilities.DATA.FILES = root.getJSONArray("files")
                // Server versions are entry counts, not version numbers. A files array of 7 URLs
                // gives VERSIONS.SERVER.FILES = 7, and entry n is later read at index n - 1.
                Utilities.VERSIONS.SERVER.FILES = Utilities.DATA.FILES!!.length()

                Utilities.DATA.MODPACK = root.getJSONArray("modpack")
                Utilities.VERSIONS.SERVER.MODPACK = Utilities.DATA.MODPACK!!.length()

                // Unlike the two arrays, the launcher value is kept as a string.
                Utilities.VERSIONS.SERVER.LAUNCHER = root.getString("launcher")
                return true
            }
        } catch (e: Exception) {
            Utilities.writeLog(Utilities.LogLevel.ERROR, e.toString())
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        return false
    }

    /**
     * Reacts only to a failed or cancelled launcher install started with
     * APP_INSTALL_LAUNCHER_REQUEST. It replaces the progress views with a reinstall button that
     * opens a confirmation dialog.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == Utilities.APP_INSTALL_LAUNCHER_REQUEST && resultCode != Activity.RESULT_OK) {
            val mTextSplashState = findViewById<AppCompatTextView>(R.id.text_progress_status)
            mTextSplashState.text = "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u043b\u0430\u0443\u043d\u0447\u0435\u0440"
            Utilities.writeLog(
                Utilities.LogLevel.WARNING,
                "Launcher was not installed, resultCode = $resultCode"
            )

            // Local lookups are used here instead of the lateinit fields, so this path does not
            // depend on onCreate's continuation having run.
            val mProgressBarLoad = findViewById<ProgressBar>(R.id.progressbar_load)
            mProgressBarLoad.visibility = View.GONE

            val mTextLoading = findViewById<AppCompatTextView>(R.id.text_loading)
            mTextLoading.visibility = View.GONE

            val mReinstall = findViewById<AppCompatButton>(R.id.button_bad)
            // Each tap builds a new dialog builder. The button is hidden while the dialog is up
            // and shown again by the cancel action.
            mReinstall.setOnClickListener {
                val dialogBuilder = AlertDialog.Builder(
                    ContextThemeWrapper(
                        this,
                        R.style.CustomAlertDialog
                    )
                )
                dialogBuilder
                    .setPositiveButton("\u0423\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c") { dialog, _ ->
                        val file = File(getExternalFilesDir(null), "launcher.apk")
                        var uri: Uri? = null
                        // Above Marshmallow the file is shared through a FileProvider content URI,
                        // because file URIs cannot be passed to other apps on newer Android
                        // versions; older devices get a plain file URI.
                        uri = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            FileProvider.getUriForFile(
                                this,
                                "com.cyterel.launcher.provider", file
                            )
                        } else Uri.fromFile(file)

                        val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
                        intent.data = uri
                        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                        // EXTRA_RETURN_RESULT makes the installer report a result code, so another
                        // failure comes back to this method and repeats the same flow.
                        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

                        startActivityForResult(intent, Utilities.APP_INSTALL_LAUNCHER_REQUEST)
                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.cancel) { dialog, _ ->
                        mTextSplashState.text = "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u043b\u0430\u0443\u043d\u0447\u0435\u0440"
                        Utilities.writeLog(
                            Utilities.LogLevel.WARNING,
                            "Launcher was not installed, cancelled")
                        mProgressBarLoad.visibility = View.GONE
                        mTextLoading.visibility = View.GONE

                        // After a cancel, the button is rebound to reopen the same builder
                        // directly, and the install action stays attached to it.
                        mReinstall.setOnClickListener {
                            Coroutines.main {
                                val mDialog = dialogBuilder.create()
                                mDialog.show()
                            }
                            mReinstall.visibility = View.GONE
                        }
                        mReinstall.visibility = View.VISIBLE
                        dialog.dismiss()
                    }
                dialogBuilder.setMessage("\u041b\u0430\u0443\u043d\u0447\u0435\u0440 \u0431\u044b\u043b \u0441\u043a\u0430\u0447\u0430\u043d, \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u0435 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0443.")

                // Dialog creation and display are posted to the main thread through
                // Coroutines.main.
                Coroutines.main {
                    val mDialog = dialogBuilder.create()
                    mDialog.show()
                }
                mReinstall.visibility = View.GONE
            }
            // Until the user taps, the button is the only way to retry the install.
            mReinstall.visibility = View.VISIBLE
        }
    }

    /**
     * Replays the job saved in resume_type on an IO coroutine. Values outside 0..6, including the
     * Int.MAX_VALUE default, fall through to startDownloading.
     */
    private fun resumeDownloading() {
        val mDefaultPreferences = getSharedPreferences("cyterel-settings", MODE_PRIVATE)

        val resumeType: Int = mDefaultPreferences.getInt("resume_type", Int.MAX_VALUE)
        if (resumeType in 0..6) {
            Coroutines.io {
                // The preference is read again inside the coroutine, so the job that runs is
                // whatever is stored when the coroutine starts.
                val currentResumeType: Int = mDefaultPreferences.getInt(
                    "resume_type",
                    Int.MAX_VALUE
                )
                startDownload(currentResumeType)
            }
        } else {
            startDownloading()
        }
    }

    /**
     * Entry point for the download path. A saved resume_type takes priority over install_type,
     * which takes priority over update_type.
     */
    private fun startDownloading() {
        val resumeType = getSharedPreferences("cyterel-settings", MODE_PRIVATE).getInt(
            "resume_type",
            Int.MAX_VALUE
        )
        // Sending a saved job to resumeDownloading does not loop, because that method calls
        // startDownload directly for the same 0..6 range.
        if (resumeType in 0..6) {
            resumeDownloading()
            return
        }

        val mInstallType: Int = mIntent.getIntExtra("install_type", Int.MAX_VALUE)
        // An install_type in 0..6 is passed unchanged to startDownload as the job number.
        if (mInstallType in 0..6) {
            Coroutines.io {
                val installType: Int = mIntent.getIntExtra(
                    "install_type",
                    Int.MAX_VALUE
                )
                startDownload(installType)
            }
        } else if (mIntent.getIntExtra("update_type", Int.MAX_VALUE) != Int.MAX_VALUE) {
            when (mIntent.getIntExtra("update_type", Int.MAX_VALUE)) {
                // Update 0 refreshes files. A gap of 1 to 3 entries downloads each missing archive
                // one by one; any other gap, including zero or negative, runs the full files job.
                0 -> {
                    val mDifferenceFilesVersions: Int =
                        (VERSIONS.SERVER.FILES - VERSIONS.LOCAL.FILES)
                    // Example: local 5, server 7 gives a gap of 2, so archives 6 and 7 are fetched
                    // from DATA.FILES indexes 5 and 6.
                    if (mDifferenceFilesVersions in 1..3) {
                        // This branch sets the views directly, without Coroutines.main, because it
                        // runs on the caller's thread.
                        mProgressStatus.text = "\u0418\u0434\u0451\u0442 \u043f\u043e\u0434\u0433\u043e\u0442\u043e\u0432\u043a\u0430 \u043a \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0435\u2026"
                        mProgressStatus.visibility = View.VISIBLE
                        mProgressBarLoad.visibility = View.VISIBLE
                        mTextWarning.visibility = View.VISIBLE
                        mTextLoading.visibility = View.VISIBLE
                        Utilities.writeLog(
                            Utilities.LogLevel.INFO,
                            "The difference in versions is less than three, download files"
                        )

                        Coroutines.io {
                            // number begins at the local count and is incremented before use, so
                            // the first archive fetched is the first one the device lacks.
                            var number = VERSIONS.LOCAL.FILES
                            var element = 0
                            // The remaining difference is re-read on every pass
                            while (element < VERSIONS.SERVER.FILES - VERSIONS.LOCAL.FILES) {
                                number++
                                val filenameCache = "files"
                                val mDownloadObject = DownloadManager(
                                    this,
                                    1,
                                    number
                                ).hide()
                                try {
                                    // Indexing past the end of the array throws; the catch only
                                    // logs it, and the result check below then stops the loop.
                                    val downloadingFileUrl: String =
                                        DATA.FILES!!.getString(number - 1)
                                    mDownloadObject.execute(
                                        downloadingFileUrl,
                                        (getExternalFilesDir(null)
                                            .toString() + File.separator + filenameCache + getFilenameExtension(
                                            URLS.FILES!!
                                        ))
                                    )
                                } catch (e: Exception) {
                                    Utilities.writeLog(Utilities.LogLevel.ERROR, e.toString())
                                    FirebaseCrashlytics.getInstance().recordException(e)
                                }
                                // A failed download abandons the rest of the update and opens
                                // MainActivity at once.
                                if (mDownloadObject.result != true) {
                                    val intent = Intent(this, MainActivity::class.java)
                                    startActivity(intent)
                                    finish()
                                    return@io
                                }

                                // Every archive reuses the same cache path, so it must be unpacked
                                // before the next pass overwrites it.
                                val mDecompressObject = DecompressManager(
                                    this,
                                    1,
                                    number
                                )
                                mDecompressObject.execute(
                                    getExternalFilesDir(null)
                                        .toString() + File.separator + filenameCache + getFilenameExtension(
                                        URLS.FILES!!
                                    ),
                                    Environment.getExternalStorageDirectory()
                                        .toString() + "/CyteRel/"
                                )
                                element++
                            }

                            // Reached only when every missing archive was downloaded; the return
                            // above skips it on failure.
                            val intent = Intent(this, MainActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    } else {
                        Utilities.writeLog(
                            Utilities.LogLevel.INFO,
                            "The difference in versions is more than three, download files"
                        )
                        // A full files download replaces the incremental steps when the gap is
                        // outside 1..3.
                        Coroutines.io {
                            startDownload(1)
                        }
                    }
                }

                // Update 2 works like update 0 but on modpack archives, falls back to job 4, and
                // handles failure differently, as noted below.
                2 -> {
                    val mDifferenceModpackVersions: Int =
                        (VERSIONS.SERVER.MODPACK - VERSIONS.LOCAL.MODPACK)
                    if (mDifferenceModpackVersions in 1..3) {
                        Coroutines.main {
                            mProgressStatus.text = "\u0418\u0434\u0451\u0442 \u043f\u043e\u0434\u0433\u043e\u0442\u043e\u0432\u043a\u0430 \u043a \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0435\u2026"
                            mProgressStatus.visibility = View.VISIBLE
                            mProgressBarLoad.visibility = View.VISIBLE
                            mTextWarning.visibility = View.VISIBLE
                            mTextLoading.visibility = View.VISIBLE
                        }
                        Utilities.writeLog(
                            Utilities.LogLevel.INFO,
                            "The difference in versions is less than three, download modpack"
                        )

                        Coroutines.io {
                            // Example: local 2, server 4 fetches modpack archives 3 and 4 from
                            // DATA.MODPACK indexes 2 and 3.
                            var number = VERSIONS.LOCAL.MODPACK
                            var element = 0
                            // The remaining difference is re-read on every pass
                            while (element < VERSIONS.SERVER.MODPACK - VERSIONS.LOCAL.MODPACK) {
                                number++
                                val filenameCache = "modpack"
                                val mDownloadObject = DownloadManager(
                                    this,
                                    4,
                                    number
                                ).hide()
                                try {
                                    val downloadingFileUrl: String =
                                        DATA.MODPACK!!.getString(number - 1)
                                    // The cache file extension comes from each archive's own URL,
                                    // not from URLS.MODPACK as in the files branch.
                                    mDownloadObject.execute(
                                        downloadingFileUrl,
                                        (getExternalFilesDir(null)
                                            .toString() + File.separator + filenameCache + getFilenameExtension(
                                            DATA.MODPACK!!.getString(number - 1)
                                        ))
                                    )
                                } catch (e: Exception) {
                                    Utilities.writeLog(Utilities.LogLevel.ERROR, e.toString())
                                    FirebaseCrashlytics.getInstance().recordException(e)
                                }
                                // On failure the loop breaks instead of returning, so the progress
                                // views are reset and MainActivity still opens below.
                                if (mDownloadObject.result != true) {
                                    Coroutines.main {
                                        mProgressStatus.text = "\u0418\u0434\u0451\u0442 \u043f\u043e\u0434\u0433\u043e\u0442\u043e\u0432\u043a\u0430\u2026"
                                        mProgressStatus.visibility = View.VISIBLE
                                        mTextLoading.visibility = View.GONE
                                        mTextWarning.visibility = View.GONE
                                        mProgressBarLoad.visibility = View.GONE
                                    }
                                    break
                                }

                                val mDecompressObject = DecompressManager(
                                    this,
                                    4,
                                    number
                                )
                                mDecompressObject.execute(
                                    getExternalFilesDir(null)
                                        .toString() + File.separator + filenameCache + getFilenameExtension(
                                        DATA.MODPACK!!.getString(number - 1)
                                    ),
                                    Environment.getExternalStorageDirectory()
                                        .toString() + "/CyteRel/"
                                )
                                element++
                            }

                            val intent = Intent(this, MainActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    } else {
                        Utilities.writeLog(
                            Utilities.LogLevel.INFO,
                            "The difference in versions is more than three, download modpack"
                        )
                        // Job 4 downloads the whole modpack from URLS.MODPACK.
                        Coroutines.io {
                            startDownload(4)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs one job on the calling thread, which callers place on an IO coroutine. Each job fetches
     * a URL from URLS into the app's external files directory and then unpacks it. Returns true
     * only when job 4 or 5 finishes.
     */
    private fun startDownload(type: Int): Boolean {
        // Only the view updates are posted to the main thread; the rest of the method stays on the
        // IO thread.
        Coroutines.main {
            mProgressStatus.text = "\u0418\u0434\u0451\u0442 \u043f\u043e\u0434\u0433\u043e\u0442\u043e\u0432\u043a\u0430 \u043a \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0435\u2026"
            mProgressStatus.visibility = View.VISIBLE
            mProgressBarLoad.visibility = View.VISIBLE
            mTextWarning.visibility = View.VISIBLE
            mTextLoading.visibility = View.VISIBLE
        }

        // Each job stores its number in resume_type before starting, so an interrupted job is
        // resumed on the next launch.
        when (type) {
            0 -> {
                // A blank link triggers a second getLinks call; if the link is still blank after
                // that, the download gets an empty URL.
                if (URLS.LITE_CACHE!!.isBlank()) getLinks(this)
                val mDefaultPreferences = getSharedPreferences("cyterel-settings", MODE_PRIVATE)
                mDefaultPreferences.edit {
                    putInt("resume_type", 0)
                }

                // Remove old storage
                val storageDir = File(Environment.getExternalStorageDirectory().toString() + "/CyteRel")
                // A fresh lite-cache install begins by removing the whole shared storage folder.
                storageDir.deleteRecursively()

                val filenameCache = "cache"
                Utilities.writeLog(Utilities.LogLevel.INFO, "Download the lite cache")
                val mDownloadObject = DownloadManager(this, 0, 0)
                mDownloadObject.execute(
                    URLS.LITE_CACHE!!,
                    (getExternalFilesDir(null).toString() + File.separator + filenameCache + getFilenameExtension(
                        URLS.LITE_CACHE!!
                    ))
                )

                // Each step reads result right after execute and goes on only when it is true; on
                // failure resume_type keeps its value.
                if (mDownloadObject.result == true) {
                    try {
                        val externalFilesDir = File(
                            Environment.getExternalStorageDirectory().toString() + "/CyteRel/"
                        )
                        if (externalFilesDir.exists().not()) externalFilesDir.mkdirs()

                        val localFile = File(externalFilesDir, "vrs.json")
                        // When a vrs.json is present, its modpack key is dropped so the stored
                        // versions no longer list a modpack.
                        if (localFile.exists()) {
                            var jsonString: String = localFile.readText()
                            val root: JSONObject = JSONObject(jsonString)

                            root.remove("modpack")
                            jsonString = root.toString()

                            localFile.writeText(jsonString)
                        }
                    } catch (e: Exception) {
                        Utilities.writeLog(Utilities.LogLevel.ERROR, e.toString())
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }

                    // The modpack is marked as not installed both in memory and in preferences, to
                    // match the modpack entry removed from vrs.json.
                    Utilities.CLIENT_DATA.MODPACK_VERSION = Int.MAX_VALUE
                    mDefaultPreferences.edit { putBoolean("modpack_is_installed", false) }

                    Utilities.writeLog(Utilities.LogLevel.INFO, "Decompress the lite cache")
                    val mDecompressObject = DecompressManager(this, 0, 0)
                    mDecompressObject.execute(
                        (getExternalFilesDir(null).toString() + File.separator + filenameCache + getFilenameExtension(
                            URLS.LITE_CACHE!!
                        )),
                        (Environment.getExternalStorageDirectory().toString() + "/CyteRel/")
                    )

                    if (mDecompressObject.result == true) {
                        // Job 0 chains into job 1, which overwrites resume_type with 1, so an
                        // interruption after this point resumes with the files and not with the
                        // cache.
                        startDownload(1)
                    }
                }
            }

            1 -> {
                if (URLS.FILES!!.isBlank()) getLinks(this)
                val mDefaultPreferences = getSharedPreferences("cyterel-settings", MODE_PRIVATE)
                mDefaultPreferences.edit {
                    putInt("resume_type", 1)
                }

                val filenameCache = "files"
                Utilities.writeLog(Utilities.LogLevel.INFO, "Download the files")
                // The archive count is passed along with the job number; the files job uses the
                // server count.
                val mDownloadObject = DownloadManager(
                    this,
                    1,
                    VERSIONS.SERVER.FILES
                )
                mDownloadObject.execute(
                    URLS.FILES!!,
                    (getExternalFilesDir(null).toString() + File.separator + filenameCache + getFilenameExtension(
                        URLS.FILES!!
                    ))
                )

                if (mDownloadObject.result == true) {
                    Utilities.writeLog(Utilities.LogLevel.INFO, "Decompress the files")
                    val mDecompressObject = DecompressManager(
                        this,
                        1,
                        VERSIONS.SERVER.FILES
                    )
                    mDecompressObject.execute(
                        (getExternalFilesDir(null).toString() + File.separator + filenameCache + getFilenameExtension(
                            URLS.FILES!!
                        )),
                        (Environment.getExternalStorageDirectory().toString() + "/CyteRel/")
                    )

                    // Only a successful unpack clears resume_type and opens MainActivity; any
                    // failure leaves this screen up with the job still saved.
                    if (mDecompressObject.result == true) {
                        mDefaultPreferences.edit {
                            putInt("resume_type", Int.MAX_VALUE)
                        }
                        val intent = Intent(this, MainActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }
            }

            4 -> {
                if (URLS.MODPACK!!.isBlank()) getLinks(this)
                val mDefaultPreferences = getSharedPreferences("cyterel-settings", MODE_PRIVATE)
                mDefaultPreferences.edit {
                    putInt("resume_type", 4)
                }

                val filenameCache = "modpack"
                Utilities.writeLog(Utilities.LogLevel.INFO, "Download the modpack")
                val mDownloadObject = DownloadManager(
                    this,
                    4,
                    VERSIONS.SERVER.MODPACK
                )
                mDownloadObject.execute(
                    URLS.MODPACK!!,
                    (getExternalFilesDir(null).toString() + File.separator + filenameCache + getFilenameExtension(
                        URLS.MODPACK!!
                    ))
                )

                if (mDownloadObject.result == true) {
                    Utilities.writeLog(Utilities.LogLevel.INFO, "Decompress the modpack")

                    val mDecompressObject = DecompressManager(
                        this,
                        4,
                        VERSIONS.SERVER.MODPACK
                    )
                    mDecompressObject.execute(
                        getExternalFilesDir(null).toString() + File.separator + filenameCache + getFilenameExtension(
                            URLS.MODPACK!!
                        ),
                        Environment.getExternalStorageDirectory().toString() + "/CyteRel/"
                    )

                    if (mDecompressObject.result == true) {
                        mDefaultPreferences.edit {
                            putInt("resume_type", Int.MAX_VALUE)
                        }
                        // The local modpack count is raised to the server count, so a later update
                        // 2 sees a gap of zero.
                        VERSIONS.LOCAL.MODPACK = VERSIONS.SERVER.MODPACK

                        val intent = Intent(this, MainActivity::class.java)
                        startActivity(intent)
                        finish()

                        // One of only two paths that return true; callers on IO coroutines ignore
                        // the value.
                        return true
                    }
                }
            }

            5 -> {
                if (URLS.BACKUP!!.isBlank()) getLinks(this)
                val mDefaultPreferences = getSharedPreferences("cyterel-settings", MODE_PRIVATE)
                mDefaultPreferences.edit {
                    putInt("resume_type", 5)
                }

                val filenameCache = "backup"
                // The backup job passes -1 where other jobs pass a count, and it writes no log
                // lines.
                val mDownloadObject = DownloadManager(this, 5, -1)
                mDownloadObject.execute(
                    URLS.BACKUP!!,
                    (getExternalFilesDir(null).toString() + File.separator + filenameCache + getFilenameExtension(
                        URLS.BACKUP!!
                    ))
                )

                if (mDownloadObject.result == true) {
                    val mDecompressObject = DecompressManager(this, 5, -1)
                    mDecompressObject.execute(
                        (getExternalFilesDir(null).toString() + File.separator + filenameCache + getFilenameExtension(
                            URLS.BACKUP!!
                        )),
                        (Environment.getExternalStorageDirectory().toString() + "/CyteRel/")
                    )

                    if (mDecompressObject.result == true) {
                        mDefaultPreferences.edit {
                            putInt("resume_type", Int.MAX_VALUE)
                        }
                        // After a backup restore the local modpack count is set to Int.MAX_VALUE
                        // rather than a real count.
                        VERSIONS.LOCAL.MODPACK = Int.MAX_VALUE

                        val intent = Intent(this, MainActivity::class.java)
                        startActivity(intent)
                        finish()

                        return true
                    }
                }
            }

            // The launcher job unpacks into the app's own external files directory, not the shared
            // folder, and does not open MainActivity when it finishes.
            6 -> {
                if (URLS.LAUNCHER!!.isBlank()) getLinks(this)

                getSharedPreferences("cyterel-settings", MODE_PRIVATE).edit {
                    putInt("resume_type", 6)
                }

                val filenameCache = "launcher"
                Utilities.writeLog(Utilities.LogLevel.INFO, "Download the launcher")
                val mDownloadObject = DownloadManager(this, 6, Int.MAX_VALUE)
                mDownloadObject.execute(
                    URLS.LAUNCHER!!,
                    (getExternalFilesDir(null).toString() + File.separator + filenameCache + getFilenameExtension(
                        URLS.LAUNCHER!!
                    ))
                )

                if (mDownloadObject.result == true) {
                    Utilities.writeLog(Utilities.LogLevel.INFO, "Decompress the launcher")

                    val mDecompressObject = DecompressManager(this, 6, Int.MAX_VALUE)
                    mDecompressObject.execute(
                        getExternalFilesDir(null).toString() + File.separator + filenameCache + getFilenameExtension(
                            URLS.LAUNCHER!!
                        ),
                        getExternalFilesDir(null).toString() + File.separator
                    )

                    // Success only clears resume_type; the screen stays where it is.
                    if (mDecompressObject.result == true) {
                        getSharedPreferences("cyterel-settings", MODE_PRIVATE).edit {
                            putInt("resume_type", Int.MAX_VALUE)
                        }
                    }
                }
            }
        }
        // Reached by every job that fails, by jobs 0, 1 and 6 even after success, and by job
        // numbers with no branch.
        return false
    }
}

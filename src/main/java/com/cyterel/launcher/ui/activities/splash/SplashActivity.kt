/*
 * Runs the launcher's start screen. It asks for storage permission, fetches the server's version
 * manifest, and then either opens MainActivity or drives a chain of download-and-unpack stages for
 * the game cache, file patches, client, test client, modpack, backup or launcher. startDownload is
 * the core: each numbered type downloads one archive with DownloadManager and unpacks it with
 * DecompressManager. Before that, it records the type as resume_type in the shared preferences so
 * a later start can continue, and it may call itself for the next stage. Click listeners and
 * startDownloading run that chain on IO coroutines and post view changes to the Main dispatcher.
 * onActivityResult handles the system installer's answer, writing vrs.json and pre-upgrade before
 * leaving for MainActivity.
 */
package com.cyterel.launcher.ui.activities.splash

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.LOLLIPOP
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode.ThreadPolicy
import android.os.StrictMode.setThreadPolicy
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.welrovan.core.utils.DecompressManager
import com.welrovan.core.utils.DownloadManager
import com.welrovan.core.utils.Utilities
import com.welrovan.core.utils.Utilities.CLIENT_DATA
import com.welrovan.core.utils.Utilities.DATA
import com.welrovan.core.utils.Utilities.LogLevel
import com.welrovan.core.utils.Utilities.URLS
import com.welrovan.core.utils.Utilities.VERSIONS
import com.welrovan.core.utils.Utilities.getLinks
import com.welrovan.core.utils.Utilities.getPageContent
import com.welrovan.core.utils.Utilities.isNetworkAvailable
import com.welrovan.core.utils.Utilities.registerNetworkCallback

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.client.core.R
import com.cyterel.launcher.ui.activities.main.MainActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

import java.io.File

/**
 * The lateinit view fields are assigned only in onCreate, so every method and companion accessor
 * that reads them must run after onCreate; touching one earlier throws
 * UninitializedPropertyAccessException.
 */
class SplashActivity : AppCompatActivity(R.layout.activity_splash) {

    // Кнопки и прочие UI элементы
    lateinit var mIntent: Intent
    /**
     * Made link-clickable in onCreate and shown whenever startDownload or an update branch begins.
     */
    lateinit var mTextWarning: AppCompatTextView
    /**
     * Hidden again by the cancel path and by onActivityResult when an install fails.
     */
    lateinit var mTextLoading: AppCompatTextView
    /**
     * Overwritten by startDownload, the cancel listener, onActivityResult and downloadModpack with
     * preparation or failure messages.
     */
    lateinit var mProgressStatus: AppCompatTextView
    /**
     * Holds the lite/full choice buttons; every download path sets it to GONE before work starts.
     */
    lateinit var mButtons: RelativeLayout
    /**
     * Starts the lite cache chain through LiteGameClickListener.
     */
    lateinit var liteGameButton: AppCompatButton
    /**
     * Starts the full cache chain through FullGameClickListener.
     */
    lateinit var fullGameButton: AppCompatButton
    /**
     * Calls resumeDownloading, which continues a saved resume_type or falls back to the intent's
     * install or update request.
     */
    lateinit var resumeButton: AppCompatButton
    /**
     * Also exposed through getProgressBar for callers that hold only the activity.
     */
    lateinit var mProgressBarLoad: ProgressBar

    /**
     * Keeps a reference to the activity rather than being an inner class, so it reaches
     * startDownloadFor through that reference.
     */
    class LiteGameClickListener(private val activity: SplashActivity) :
        View.OnClickListener {
        override fun onClick(view: View?) {
            // startDownload reads each task's result right after calling execute, so the whole
            // chain is launched on the IO dispatcher instead of the click thread.
            CoroutineScope(Dispatchers.IO).launch {
                // Type 0 with game version 0 selects the lite cache branch of startDownload, which
                // on success continues with type 1 and then the client or test client.
                activity.startDownloadFor(0, 0)
            }
        }
    }

    /**
     * Same as LiteGameClickListener except for the game version passed on.
     */
    class FullGameClickListener(private val activity: SplashActivity) :
        View.OnClickListener {
        override fun onClick(view: View?) {
            CoroutineScope(Dispatchers.IO).launch {
                // Game version 1 selects the full cache branch, which unpacks into Android/obb/
                // rather than Android/data/.
                activity.startDownloadFor(0, 1)
            }
        }
    }

    /**
     * Attached to the retry button only after the installer returned a non-OK result. apkType is
     * that request code: 0 is the client, 1 the test client, 2 the launcher. It chooses the dialog
     * message, the APK file and the request code of the next prompt. The three views are the ones
     * onActivityResult hid or reused, so the cancel path can restore them.
     */
    class InstallClickListener(
        private val activity: SplashActivity,
        private val apkType: Int,
        private val progressStatus: AppCompatTextView,
        private val progressBar: ProgressBar,
        private val loadingText: AppCompatTextView,
        private val badClientButton: AppCompatButton
    ) :
        View.OnClickListener {

        /**
         * Positive button of the confirmation dialog; it opens the system package installer for
         * the downloaded APK.
         */
        class InstallDialogListener(private val installClickListener: InstallClickListener) :
            DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                val activity = installClickListener.activity
                // Types 0 and 1 both install client.apk; only type 2 switches to launcher.apk.
                // Both files sit in the app's external files directory, where the client and
                // launcher stages of startDownload unpack their archives.
                var file = File(activity.getExternalFilesDir(null), "client.apk")
                if (installClickListener.apkType == 2) {
                    file = File(activity.getExternalFilesDir(null), "launcher.apk")
                }
                val fileUri: Uri = if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M)
                        FileProvider.getUriForFile(activity, "com.cyterel.launcher.provider", file)
                else
                    Uri.fromFile(file)
                // EXTRA_RETURN_RESULT makes the installer report back, which is what delivers
                // RESULT_OK or a failure to onActivityResult.
                val promptInstall = Intent(Intent.ACTION_INSTALL_PACKAGE)
                promptInstall.setData(fileUri)
                promptInstall.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                promptInstall.putExtra(Intent.EXTRA_RETURN_RESULT, true)
                promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                promptInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The request code is the apk type
                when (installClickListener.apkType) {
                    // An apkType outside 0..2 starts no installer, yet the dialog is still
                    // dismissed below.
                    0 -> activity.startActivityForResult(promptInstall, 0)
                    1 -> activity.startActivityForResult(promptInstall, 1)
                    2 -> activity.startActivityForResult(promptInstall, 2)
                }

                dialog.dismiss()
            }

        }

        /**
         * Negative button of the confirmation dialog. It keeps the builder so the retry button can
         * rebuild the same dialog later.
         */
        class CancelDialogListener(
            private val installClickListener: InstallClickListener,
            private val builder: AlertDialog.Builder
        ) :
            DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                val activity = installClickListener.activity
                // Each apkType sets its own failure text and warning log; any other value changes
                // neither.
                when (installClickListener.apkType) {
                    0 -> {
                        installClickListener.progressStatus.text =
                            "Не удалось установить клиент"
                        Utilities.writeLog(
                            Utilities.LogLevel.WARNING,
                            "Client was not installed, cancelled"
                        )
                    }
                    1 -> {
                        installClickListener.progressStatus.text =
                            activity.resources.getString(R.string.test_client_not_installed)
                        Utilities.writeLog(
                            Utilities.LogLevel.WARNING,
                            "Test client was not installed, cancelled"
                        )
                    }
                    2 -> {
                        installClickListener.progressStatus.text =
                            "Не удалось установить лаунчер"
                        Utilities.writeLog(
                            Utilities.LogLevel.WARNING,
                            "Launcher was not installed, cancelled"
                        )
                    }
                }
                // Hides the progress views and rewires badClientButton to a RetryClickListener
                // holding this listener. This replaces the InstallClickListener that
                // onActivityResult had put on the same button.
                installClickListener.progressBar.visibility = View.GONE
                installClickListener.loadingText.visibility = View.GONE
                installClickListener.badClientButton.setOnClickListener(
                    RetryClickListener(
                        this
                    )
                )
                // Leaving the button visible is the only way back to the installer once the dialog
                // is cancelled.
                installClickListener.badClientButton.visibility = View.VISIBLE
                dialog.dismiss()
            }

            /**
             * Re-creates the dialog from the stored builder, so the message and both buttons stay
             * as InstallClickListener.onClick set them. Each press builds a new AlertDialog.
             */
            class RetryClickListener(private val cancelDialogListener: CancelDialogListener) :
                View.OnClickListener {
                override fun onClick(view: View?) {
                    // With Dispatchers.Main (not immediate) the show is queued and runs after this
                    // click handler returns; the button below is hidden first.
                    CoroutineScope(Dispatchers.Main).launch {
                        cancelDialogListener.builder.create().show()
                    }
                    cancelDialogListener.installClickListener.badClientButton.visibility =
                        View.GONE
                }
            }
        }

        /**
         * Builds and shows the confirmation dialog for the APK named by apkType, then hides the
         * retry button until the dialog is cancelled again.
         */
        override fun onClick(view: View?) {
            // The ContextThemeWrapper applies the custom dialog style without changing the
            // activity's own theme.
            val builder = AlertDialog.Builder(ContextThemeWrapper(activity, R.style.CustomAlertDialog))
            builder.setPositiveButton(
                "Установить",
                InstallDialogListener(
                    this
                )
            )
            // The builder is passed along so that CancelDialogListener and RetryClickListener can
            // show an identical dialog again.
            builder.setNegativeButton(R.string.cancel, CancelDialogListener(this, builder))

            // Values outside 0..2 leave the dialog without a message.
            when (apkType) {
                0 -> builder.setMessage("Клиент был скачан, подтвердите установку.")
                1 -> builder.setMessage("Тестовый клиент был скачан, подтвердите установку.")
                2 -> builder.setMessage("Лаунчер был скачан, подтвердите установку.")
            }

            // Posted to the Main dispatcher, so the dialog appears after this handler finishes;
            // badClientButton is hidden before that.
            CoroutineScope(Dispatchers.Main).launch {
                builder.create().show()
            }
            badClientButton.visibility = View.GONE
        }
    }

    //
    // ****************************************************************
    //
    // * Нативные функции
    //
    // ****************************************************************
    //

    // Получение ссылки на ядро
    external fun getCoreUrl(): String

    // Загружаем нужную нам нативную либу (core) при загрузке активности
    companion object {

        /**
         * A companion init block compiles into SplashActivity's static initializer, so the native
         * library is loaded before any instance can call getCoreUrl. If the library is missing,
         * class loading fails with an error.
         */
        init {
            System.loadLibrary("core")
        }

        /**
         * Static entry point that forwards to the instance's startDownload. It is true only when a
         * stage that ends the chain (client, test client, modpack or backup) unpacked
         * successfully. It blocks for as long as the stages run, so callers use an IO coroutine.
         */
        @JvmStatic
        fun startDownloadFor(
            activity: SplashActivity,
            type: Int,
            version: Int,
        ): Boolean {
            return activity.startDownload(type, version)
        }

        /**
         * Plain getter for the lateinit field; it throws if called before onCreate assigned it.
         */
        @JvmStatic
        fun getProgressBar(activity: SplashActivity): ProgressBar {
            return activity.mProgressBarLoad
        }

        /**
         * Same rule as getProgressBar: only valid after onCreate.
         */
        @JvmStatic
        fun getProgressStatus(activity: SplashActivity): AppCompatTextView {
            return activity.mProgressStatus
        }

        /**
         * Returns the loading label that the failure paths hide.
         */
        @JvmStatic
        fun getLoadingText(activity: SplashActivity): AppCompatTextView {
            return activity.mTextLoading
        }

        /**
         * Returns the warning text that download paths make visible.
         */
        @JvmStatic
        fun getWarningText(activity: SplashActivity): AppCompatTextView {
            return activity.mTextWarning
        }

        /**
         * Static wrapper used by the resume button's lambda in onCreate.
         */
        @JvmStatic
        fun resumeDownloadingClick(activity: SplashActivity) {
            activity.resumeDownloading()
        }
    }

    //
    // ****************************************************************
    //
    // * Методы жизненого цикла
    //
    // ****************************************************************
    //

    // При создании активности
    override fun onCreate(savedInstanceState: Bundle?) {
        // The log is written before super.onCreate, so it appears even if view setup later fails.
        Utilities.writeLog(LogLevel.INFO, """
                Starting com.cyterel.launcher
                Version name: 4.0.9
                Version code: 10000
                Build type: release
                Version SDK: ${Build.VERSION.SDK_INT}
                Manufacturer: ${Build.MANUFACTURER}
                Model: ${Build.MODEL}
                """.trimIndent())
        super.onCreate(savedInstanceState)
        // permitAll turns off StrictMode thread checks. onRequestPermissionsResult runs on the
        // main thread and calls getLinks and getPageContent there, so StrictMode would otherwise
        // reject the manifest fetch.
        val policy = ThreadPolicy.Builder().permitAll().build()
        setThreadPolicy(policy)

        // Проверяем наличие интернет подключения
        if (SDK_INT >= LOLLIPOP) {
            // The network callback API exists only from API 21, hence the guard above.
            registerNetworkCallback()
        }

        // Проверяем, открыл ли пользователь приложение впервые
        if (!getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).contains("notifications")) {
            // The notifications key is missing only until the first run stores it. So the default
            // value true is written and the Global topic subscription happens once; later starts
            // skip both.
            val sharedPreferences = getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putBoolean("notifications", true)
            editor.apply()
            FirebaseMessaging.getInstance().subscribeToTopic("Global")
        }

        // Получаем параметры лаунчера
        mIntent = intent

        // Обнаруживаем вью
        mTextLoading = findViewById(R.id.text_loading)
        // These lookups must finish before any listener or companion accessor touches the fields.
        mProgressBarLoad = findViewById(R.id.progressbar_load)
        mProgressStatus = findViewById(R.id.text_progress_status)
        mTextWarning = findViewById(R.id.warning_text)
        // Underlines are stripped first, then LinkMovementMethod makes the remaining link spans in
        // the warning text respond to taps.
        Utilities.stripUnderlines(mTextWarning)
        mTextWarning.movementMethod = LinkMovementMethod.getInstance()
        mButtons = findViewById(R.id.buttons)
        liteGameButton = findViewById(R.id.button_lite_game)
        // Both game buttons share the startDownloadFor path and differ only in the game version
        // argument.
        liteGameButton.setOnClickListener(LiteGameClickListener(this))
        fullGameButton = findViewById(R.id.button_full_game)
        fullGameButton.setOnClickListener(FullGameClickListener(this))
        resumeButton = findViewById(R.id.button_resume)
        // Uses the companion wrapper, so the resume logic lives only in resumeDownloading.
        resumeButton.setOnClickListener { resumeDownloadingClick(this) }

        // Устанавливаем ядро
        getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).edit().putString("url_core", getCoreUrl()).apply()

        // Проверяем и запрашиваем доступ к хранилищу
        ActivityCompat.requestPermissions(this, arrayOf(WRITE_EXTERNAL_STORAGE), 0)
    }

    // При возвращении к активности
    override fun onResume() {
        // Re-reading intent keeps mIntent in step with whatever intent the activity currently
        // holds.
        super.onResume()
        mIntent = intent
        // The game starts only when the intent carries minimize=true and
        // Utilities.pendingGameLaunch is set. Clearing the flag afterwards stops a later resume
        // from launching it again.
        if (mIntent.getBooleanExtra("minimize", false) && Utilities.pendingGameLaunch) {
            val gameIntent = Intent(Intent.ACTION_MAIN)
            // In a flattened component name, a class starting with a dot is relative to the
            // package before the slash, so this resolves to the game package's activity.
            gameIntent.component = ComponentName.unflattenFromString("com.cyterel.game/.GTASA")
            gameIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            startActivity(gameIntent)
            Utilities.pendingGameLaunch = false
        }
    }

    //
    // ****************************************************************
    //
    // * Методы получения разрешений
    //
    // ****************************************************************
    //

    // При получении результата запроса разрешений
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        // Request code 0 is the one used both in onCreate and by the retry button wired below, so
        // repeated grants and denials come back here.
        if (requestCode == 0) {
            var status = true
            val progressStatus = findViewById<AppCompatTextView>(R.id.text_progress_status)
            val requestPermissionsButton = findViewById<AppCompatButton>(R.id.button_request_permission)
            // Rewired on every result, so the button always asks again with the same request code.
            requestPermissionsButton.setOnClickListener {
                ActivityCompat.requestPermissions(this, arrayOf(WRITE_EXTERNAL_STORAGE), 0)
            }
            // An empty grantResults means the request was interrupted, and it is treated as a
            // denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestPermissionsButton.visibility = View.GONE
                progressStatus.text = resources.getString(R.string.example_progress_status)
                // Stored globally so other code can see whether the network was available when the
                // launcher started.
                Utilities.NETWORK_STATUS = isNetworkAvailable()
                // If the network is down or getLinks fails, no manifest is read and control falls
                // through to MainActivity below.
                if (Utilities.NETWORK_STATUS && getLinks(this)) {
                    try {
                        Utilities.writeLog(LogLevel.INFO, "Getting a file from a server with assembly versions")
                        val result = getPageContent(this, URLS.VERSIONS)
                        // A blank response marks the manifest as failed; a pending install or
                        // update is then not started.
                        if (result.isNotBlank()) {
                            // files and modpack are arrays of per-version archive URLs, and their
                            // lengths serve as the server versions. Five entries in files means
                            // version 5. The incremental loops fetch version v from index v-1.
                            val serverUpdateJsonData = JSONObject(result)
                            DATA.FILES = serverUpdateJsonData.getJSONArray("files")
                            VERSIONS.SERVER.FILES = DATA.FILES.length()
                            DATA.MODPACK = serverUpdateJsonData.getJSONArray("modpack")
                            VERSIONS.SERVER.MODPACK = DATA.MODPACK.length()
                            VERSIONS.SERVER.CLIENT = serverUpdateJsonData.getInt("client")
                            VERSIONS.SERVER.TEST_CLIENT = serverUpdateJsonData.getInt("testclient")
                            // A missing key makes getJSONArray, getInt or getString throw
                            // JSONException. That lands in the catch below, leaving the fields
                            // already assigned in place and status false.
                            VERSIONS.SERVER.LAUNCHER = serverUpdateJsonData.getString("launcher")
                        }
                        else {
                            status = false
                        }
                    }
                    catch (e : Exception) {
                        Utilities.writeLog(LogLevel.ERROR, e.toString())
                        FirebaseCrashlytics.getInstance().recordException(e)
                        status = false
                    }
                    // Int.MAX_VALUE means no request. Only a good manifest plus an install_type
                    // extra, an update_type extra or a saved resume_type keeps the splash screen
                    // open.
                    if (status) {
                        val intent = intent
                        val preferences = getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE)
                        if (intent.getIntExtra("install_type", Int.MAX_VALUE) != Int.MAX_VALUE ||
                            intent.getIntExtra("update_type", Int.MAX_VALUE) != Int.MAX_VALUE ||
                            preferences.getInt("resume_type", Int.MAX_VALUE) != Int.MAX_VALUE) {
                            startDownloading()
                            // Returning here skips the MainActivity start below, so the splash
                            // stays visible while the download coroutines run.
                            return
                        }
                    }
                }
                // Reached when offline, when links or the manifest failed, or when nothing is
                // pending.
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
            else {
                // A denial keeps the activity open with the request button visible.
                progressStatus.text = resources.getString(R.string.permission_denied)
                requestPermissionsButton.visibility = View.VISIBLE
            }
        }
    }

    //
    // ****************************************************************
    //
    // * Методы утановки / обновления клиента и мода
    //
    // ****************************************************************
    //

    // Продолжение скачивания
    fun resumeDownloading() {
        // resume_type holds the last stage startDownload began; Int.MAX_VALUE, the default, means
        // no stage is pending.
        val sharedPreferences = getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE)
        val resumeType = sharedPreferences.getInt("resume_type", Int.MAX_VALUE)
        // Only types 0..6 exist in startDownload; any other stored value is treated as nothing to
        // resume.
        if (resumeType in 0..6) {
            CoroutineScope(Dispatchers.IO).launch {
                // game_version matters only for type 0, where it chooses the lite (0) or full (1)
                // cache; the default is 0.
                startDownloadFor(
                    this@SplashActivity,
                    sharedPreferences.getInt("resume_type", Int.MAX_VALUE),
                    sharedPreferences.getInt("game_version", 0)
                )
            }
            return
        }
        // With nothing to resume, the intent extras decide. startDownloading calls back here only
        // when resume_type is in 0..6, so the two methods do not call each other in a loop.
        startDownloading()
    }

    // Скачивание и распаковка выбранной части игры; true, если установка завершена
    fun startDownload(type: Int, gameVersion: Int): Boolean {
        // This method runs on an IO coroutine, so view changes are posted to the Main dispatcher
        // and may appear after the download below has started.
        CoroutineScope(Dispatchers.Main).launch {
            mButtons.visibility = View.GONE
            mProgressStatus.text = "Идёт подготовка к загрузке…"
            mProgressStatus.visibility = View.VISIBLE
            mProgressBarLoad.visibility = View.VISIBLE
            mTextWarning.visibility = View.VISIBLE
            mTextLoading.visibility = View.VISIBLE
        }
        // 0 game cache, 1 files archive, 2 client, 3 test client, 4 modpack, 5 backup, 6 launcher.
        // The version passed to DownloadManager and DecompressManager is the server version, -1
        // for the backup, or Int.MAX_VALUE for the launcher.
        when (type) {
            0 -> {
                if (gameVersion == 0) {
                    // A blank URL means the links are not loaded yet, so they are fetched again
                    // before use.
                    if (URLS.LITE_CACHE.isBlank()) {
                        getLinks(this)
                    }
                    // The resume state is written before the download, so an interruption resumes
                    // the same cache on the next start.
                    val editor = getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).edit()
                    editor.putInt("resume_type", 0)
                    editor.putInt("game_version", 0)
                    editor.apply()
                    Utilities.writeLog(LogLevel.INFO, "Download the lite cache")
                    val downloadTask = DownloadManager(this, 0, 0)
                    // The target is "cache" plus the URL's last four characters as an extension. A
                    // URL ending in ".zip" gives files/cache.zip; a URL of four characters or
                    // fewer gives plain "cache". Decompression below rebuilds the same path.
                    downloadTask.execute(
                        URLS.LITE_CACHE,
                        getExternalFilesDir(null).toString() + File.separator + "cache" + if (URLS.LITE_CACHE.length <= 4) "" else URLS.LITE_CACHE.substring(
                            URLS.LITE_CACHE.length - 4
                        )
                    )
                    // result is compared with true, so both false and null count as failure.
                    // resume_type then stays 0 for a later resume.
                    if (downloadTask.result != true) {
                        return false
                    }
                    // Both of the game package's directories are wiped before unpacking, so no
                    // files from an earlier install remain.
                    File(Environment.getExternalStorageDirectory().toString(), "Android/data/com.cyterel.game").deleteRecursively()
                    File(Environment.getExternalStorageDirectory().toString(), "Android/obb/com.cyterel.game").deleteRecursively()
                    try {
                        // If vrs.json is present, only its modpack key is removed, so the modpack
                        // no longer counts as installed.
                        val vrsFilePath = File(Environment.getExternalStorageDirectory(), "Android/data/com.cyterel.game/files")
                        if (!vrsFilePath.exists()) {
                            vrsFilePath.mkdirs()
                        }
                        val vrsFileCache = File(vrsFilePath, "vrs.json")
                        if (vrsFileCache.exists()) {
                            val vrsJsonData = JSONObject(vrsFileCache.readText())
                            vrsJsonData.remove("modpack")
                            vrsFileCache.writeText(vrsJsonData.toString())
                        }
                    }
                    catch (exception: Exception) {
                        Utilities.writeLog(LogLevel.ERROR, exception.toString())
                        FirebaseCrashlytics.getInstance().recordException(exception)
                    }
                    // Int.MAX_VALUE together with modpack_is_installed=false marks the modpack as
                    // absent after a cache reinstall.
                    CLIENT_DATA.MODPACK_VERSION = Int.MAX_VALUE
                    // The same editor is reused; this second apply commits only the modpack flag,
                    // since resume_type and game_version were already applied.
                    editor.putBoolean("modpack_is_installed", false)
                    editor.apply()
                    Utilities.writeLog(LogLevel.INFO, "Decompress the lite cache")
                    // The lite cache is unpacked into Android/data/.
                    val decompressTask = DecompressManager(this, 0, 0)
                    decompressTask.execute(
                        getExternalFilesDir(null).toString() + File.separator + "cache" + if (URLS.LITE_CACHE.length <= 4) "" else URLS.LITE_CACHE.substring(
                            URLS.LITE_CACHE.length - 4
                        ),
                        Environment.getExternalStorageDirectory().toString() + File.separator + "Android/data/"
                    )
                    if (decompressTask.result != true) {
                        return false
                    }
                }
                else if (gameVersion == 1) {
                    // Same steps as the lite branch, except that the full cache is unpacked under
                    // Android/obb/.
                    if (URLS.FULL_CACHE.isBlank()) {
                        getLinks(this)
                    }
                    val editor = getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).edit()
                    editor.putInt("resume_type", 0)
                    editor.putInt("game_version", 1)
                    editor.apply()
                    Utilities.writeLog(LogLevel.INFO, "Download the full cache")
                    val downloadTask = DownloadManager(this, 0, 0)
                    downloadTask.execute(
                        URLS.FULL_CACHE,
                        getExternalFilesDir(null).toString() + File.separator + "cache" + if (URLS.FULL_CACHE.length <= 4) "" else URLS.FULL_CACHE.substring(
                            URLS.FULL_CACHE.length - 4
                        )
                    )
                    if (downloadTask.result != true) {
                        return false
                    }
                    File(Environment.getExternalStorageDirectory().toString(), "Android/data/com.cyterel.game").deleteRecursively()
                    File(Environment.getExternalStorageDirectory().toString(), "Android/obb/com.cyterel.game").deleteRecursively()
                    try {
                        val vrsFilePath = File(Environment.getExternalStorageDirectory(), "Android/data/com.cyterel.game/files")
                        if (!vrsFilePath.exists()) {
                            vrsFilePath.mkdirs()
                        }
                        val vrsFileCache = File(vrsFilePath, "vrs.json")
                        if (vrsFileCache.exists()) {
                            val vrsJsonData = JSONObject(vrsFileCache.readText())
                            vrsJsonData.remove("modpack")
                            vrsFileCache.writeText(vrsJsonData.toString())
                        }
                    }
                    catch (exception: Exception) {
                        Utilities.writeLog(LogLevel.ERROR, exception.toString())
                        FirebaseCrashlytics.getInstance().recordException(exception)
                    }
                    CLIENT_DATA.MODPACK_VERSION = Int.MAX_VALUE
                    editor.putBoolean("modpack_is_installed", false)
                    editor.apply()
                    Utilities.writeLog(LogLevel.INFO, "Decompress the full cache")
                    val decompressTask = DecompressManager(this, 0, 0)
                    decompressTask.execute(
                        getExternalFilesDir(null).toString() + File.separator + "cache" + if (URLS.FULL_CACHE.length <= 4) "" else URLS.FULL_CACHE.substring(
                            URLS.FULL_CACHE.length - 4
                        ),
                        Environment.getExternalStorageDirectory().toString() + File.separator + "Android/obb/"
                    )
                    if (decompressTask.result != true) {
                        return false
                    }
                }
                else {
                    // An unknown game version returns false without saving any resume state, but
                    // the progress views posted above stay visible.
                    return false
                }
                // Chains to the files stage. The result of this call is not used, so type 0 ends
                // in the final return false.
                startDownload(1, Int.MAX_VALUE)
            }
            1 -> {
                // Downloads the complete files archive; startDownloading handles small version
                // gaps with per-version patches instead.
                if (URLS.FILES.isBlank()) {
                    getLinks(this)
                }
                val editor = getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).edit()
                // game_version is left as it is, so a resume of type 1 passes whatever version is
                // stored.
                editor.putInt("resume_type", 1)
                editor.apply()
                Utilities.writeLog(LogLevel.INFO, "Download the files")
                val downloadTask = DownloadManager(this, 1, VERSIONS.SERVER.FILES)
                downloadTask.execute(
                    URLS.FILES,
                    getExternalFilesDir(null).toString() + File.separator + "files" + if (URLS.FILES.length <= 4) "" else URLS.FILES.substring(
                        URLS.FILES.length - 4
                    )
                )
                // On a failed download or unpack, control reaches the final return false with
                // resume_type still 1.
                if (downloadTask.result == true) {
                    Utilities.writeLog(LogLevel.INFO, "Decompress the files")
                    val decompressTask = DecompressManager(this, 1, VERSIONS.SERVER.FILES)
                    decompressTask.execute(
                        getExternalFilesDir(null).toString() + File.separator + "files" + if (URLS.FILES.length <= 4) "" else URLS.FILES.substring(
                            URLS.FILES.length - 4
                        ),
                        Environment.getExternalStorageDirectory().toString() + File.separator + "Android/data/com.cyterel.game/files/"
                    )
                    if (decompressTask.result == true) {
                        // pre-upgrade is set by onActivityResult when a test client or launcher
                        // was installed; it sends the chain to the test client instead of the
                        // client.
                        if (getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).getBoolean("pre-upgrade", false)) {
                            startDownload(3, Int.MAX_VALUE)
                        }
                        else {
                            startDownload(2, Int.MAX_VALUE)
                        }
                    }
                }
            }
            2 -> {
                if (URLS.CLIENT.isBlank()) {
                    getLinks(this)
                }
                val editor = getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).edit()
                editor.putInt("resume_type", 2)
                editor.apply()
                Utilities.writeLog(LogLevel.INFO, "Download the client")
                // The client archive is unpacked into the app's external files directory, where
                // InstallDialogListener later looks for client.apk.
                val downloadTask = DownloadManager(this, 2, VERSIONS.SERVER.CLIENT)
                downloadTask.execute(
                    URLS.CLIENT,
                    getExternalFilesDir(null).toString() + File.separator + "client" + if (URLS.CLIENT.length <= 4) "" else URLS.CLIENT.substring(
                        URLS.CLIENT.length - 4
                    )
                )
                if (downloadTask.result == true) {
                    Utilities.writeLog(LogLevel.INFO, "Decompress the client")
                    val decompressTask = DecompressManager(this, 2, VERSIONS.SERVER.CLIENT)
                    decompressTask.execute(
                        getExternalFilesDir(null).toString() + File.separator + "client" + if (URLS.CLIENT.length <= 4) "" else URLS.CLIENT.substring(
                            URLS.CLIENT.length - 4
                        ),
                        getExternalFilesDir(null).toString() + File.separator
                    )
                    if (decompressTask.result == true) {
                        // Clearing resume_type stops the next start from repeating a finished
                        // stage.
                        editor.putInt("resume_type", Int.MAX_VALUE)
                        editor.apply()
                        // One of the stages that ends the chain; true travels back through
                        // startDownloadFor.
                        return true
                    }
                }
            }
            3 -> {
                if (URLS.TEST_CLIENT.isBlank()) {
                    getLinks(this)
                }
                val editor = getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).edit()
                editor.putInt("resume_type", 3)
                editor.apply()
                Utilities.writeLog(LogLevel.INFO, "Download the test client")
                // Same flow as the client stage, but for the test client archive.
                val downloadTask = DownloadManager(this, 3, VERSIONS.SERVER.TEST_CLIENT)
                downloadTask.execute(
                    URLS.TEST_CLIENT,
                    getExternalFilesDir(null).toString() + File.separator + "testclient" + if (URLS.TEST_CLIENT.length <= 4) "" else URLS.TEST_CLIENT.substring(
                        URLS.TEST_CLIENT.length - 4
                    )
                )
                if (downloadTask.result == true) {
                    Utilities.writeLog(LogLevel.INFO, "Decompress the test client")
                    val decompressTask = DecompressManager(this, 3, VERSIONS.SERVER.TEST_CLIENT)
                    decompressTask.execute(
                        getExternalFilesDir(null).toString() + File.separator + "testclient" + if (URLS.TEST_CLIENT.length <= 4) "" else URLS.TEST_CLIENT.substring(
                            URLS.TEST_CLIENT.length - 4
                        ),
                        getExternalFilesDir(null).toString() + File.separator
                    )
                    if (decompressTask.result == true) {
                        // resume_type is cleared only after both download and unpack succeed.
                        editor.putInt("resume_type", Int.MAX_VALUE)
                        editor.apply()
                        return true
                    }
                }
            }
            4 -> {
                if (URLS.MODPACK.isBlank()) {
                    getLinks(this)
                }
                val editor = getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).edit()
                editor.putInt("resume_type", 4)
                editor.apply()
                Utilities.writeLog(LogLevel.INFO, "Download the modpack")
                // Full modpack archive, used when no modpack is installed or the gap to the server
                // is outside 1..3.
                val downloadTask = DownloadManager(this, 4, VERSIONS.SERVER.MODPACK)
                downloadTask.execute(
                    URLS.MODPACK,
                    getExternalFilesDir(null).toString() + File.separator + "modpack" + if (URLS.MODPACK.length <= 4) "" else URLS.MODPACK.substring(
                        URLS.MODPACK.length - 4
                    )
                )
                if (downloadTask.result == true) {
                    Utilities.writeLog(LogLevel.INFO, "Decompress the modpack")
                    val decompressTask = DecompressManager(this, 4, VERSIONS.SERVER.MODPACK)
                    decompressTask.execute(
                        getExternalFilesDir(null).toString() + File.separator + "modpack" + if (URLS.MODPACK.length <= 4) "" else URLS.MODPACK.substring(
                            URLS.MODPACK.length - 4
                        ),
                        Environment.getExternalStorageDirectory().toString() + File.separator + "Android/data/com.cyterel.game/files/"
                    )
                    if (decompressTask.result == true) {
                        editor.putInt("resume_type", Int.MAX_VALUE)
                        editor.apply()
                        // The local modpack version jumps straight to the server's, since the full
                        // archive holds the latest state.
                        VERSIONS.LOCAL.MODPACK = VERSIONS.SERVER.MODPACK
                        // This stage opens MainActivity and finishes the splash itself, unlike the
                        // client stages.
                        startActivity(Intent(this, MainActivity::class.java))
                        finish()
                        return true
                    }
                }
            }
            5 -> {
                if (URLS.BACKUP.isBlank()) {
                    getLinks(this)
                }
                val editor = getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).edit()
                editor.putInt("resume_type", 5)
                editor.apply()
                // The backup passes -1 as its version and writes no log lines.
                val downloadTask = DownloadManager(this, 5, -1)
                downloadTask.execute(
                    URLS.BACKUP,
                    getExternalFilesDir(null).toString() + File.separator + "backup" + if (URLS.BACKUP.length <= 4) "" else URLS.BACKUP.substring(
                        URLS.BACKUP.length - 4
                    )
                )
                if (downloadTask.result == true) {
                    val decompressTask = DecompressManager(this, 5, -1)
                    decompressTask.execute(
                        getExternalFilesDir(null).toString() + File.separator + "backup" + if (URLS.BACKUP.length <= 4) "" else URLS.BACKUP.substring(
                            URLS.BACKUP.length - 4
                        ),
                        Environment.getExternalStorageDirectory().toString() + File.separator + "Android/data/com.cyterel.game/files/"
                    )
                    if (decompressTask.result == true) {
                        editor.putInt("resume_type", Int.MAX_VALUE)
                        editor.apply()
                        // Int.MAX_VALUE marks the local modpack version as unknown after a backup
                        // is restored.
                        VERSIONS.LOCAL.MODPACK = Int.MAX_VALUE
                        startActivity(Intent(this, MainActivity::class.java))
                        finish()
                        return true
                    }
                }
            }
            6 -> {
                if (URLS.LAUNCHER.isBlank()) {
                    getLinks(this)
                }
                val editor = getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).edit()
                editor.putInt("resume_type", 6)
                editor.apply()
                Utilities.writeLog(LogLevel.INFO, "Download the launcher")
                // The launcher archive is unpacked next to client.apk; InstallDialogListener looks
                // for launcher.apk there with apkType 2.
                val downloadTask = DownloadManager(this, 6, Int.MAX_VALUE)
                downloadTask.execute(
                    URLS.LAUNCHER,
                    getExternalFilesDir(null).toString() + File.separator + "launcher" + if (URLS.LAUNCHER.length <= 4) "" else URLS.LAUNCHER.substring(
                        URLS.LAUNCHER.length - 4
                    )
                )
                if (downloadTask.result == true) {
                    Utilities.writeLog(LogLevel.INFO, "Decompress the launcher")
                    val decompressTask = DecompressManager(this, 6, Int.MAX_VALUE)
                    decompressTask.execute(
                        getExternalFilesDir(null).toString() + File.separator + "launcher" + if (URLS.LAUNCHER.length <= 4) "" else URLS.LAUNCHER.substring(
                            URLS.LAUNCHER.length - 4
                        ),
                        getExternalFilesDir(null).toString() + File.separator
                    )
                    if (decompressTask.result == true) {
                        // resume_type is cleared on success, yet control still reaches the final
                        // return false.
                        editor.putInt("resume_type", Int.MAX_VALUE)
                        editor.apply()
                    }
                }
            }
        }
        // false covers failed downloads, failed unpacks, unknown types, type 6, and type 1 after
        // it has chained on.
        return false
    }

    // Получен итент из настроек обновлений/установок
    fun startDownloading() {
        // Priority order: a saved resume_type, then the install_type extra, then the update_type
        // extra; missing values read as Int.MAX_VALUE.
        val sharedPreferences = getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE)
        val resumeType = sharedPreferences.getInt("resume_type", Int.MAX_VALUE)
        val installType = mIntent.getIntExtra("install_type", Int.MAX_VALUE)
        val updateType = mIntent.getIntExtra("update_type", Int.MAX_VALUE)

        // A pending resume wins even if the intent asks for a different install or update.
        if (resumeType in 0..6) {
            resumeDownloading()
            return
        }
        // install_type is used directly as the startDownload type, with game_version from the
        // preferences for the cache stage.
        if (installType in 0..6) {
            CoroutineScope(Dispatchers.IO).launch {
                startDownloadFor(
                    this@SplashActivity,
                    mIntent.getIntExtra("install_type", Int.MAX_VALUE),
                    sharedPreferences.getInt("game_version", 0)
                )
            }
            return
        }
        // With no update requested, nothing starts, and the splash stays on screen showing its
        // buttons.
        if (updateType == Int.MAX_VALUE) {
            return
        }
        // update_type 0 updates files, 1 the client or test client, 2 the modpack.
        when (mIntent.getIntExtra("update_type", Int.MAX_VALUE)) {
            0 -> {
                // A gap of 1..3 versions is patched one version at a time; any other gap,
                // including zero or negative, downloads the full archive. Example: local 4 and
                // server 6 give a difference of 2, so versions 5 and 6 are fetched from DATA.FILES
                // indices 4 and 5.
                val difference = VERSIONS.SERVER.FILES - VERSIONS.LOCAL.FILES
                if (difference !in 1..3) {
                    Utilities.writeLog(LogLevel.INFO, "The difference in versions is more than three, download files")
                    CoroutineScope(Dispatchers.IO).launch {
                        startDownloadFor(
                            this@SplashActivity,
                            1,
                            Int.MAX_VALUE
                        )
                    }
                }
                else {
                    // These view changes run on the caller's thread, before the IO coroutine
                    // starts.
                    mButtons.visibility = View.GONE
                    mProgressStatus.text = "Идёт подготовка к загрузке…"
                    mProgressStatus.visibility = View.VISIBLE
                    mProgressBarLoad.visibility = View.VISIBLE
                    mTextWarning.visibility = View.VISIBLE
                    mTextLoading.visibility = View.VISIBLE
                    Utilities.writeLog(LogLevel.INFO, "The difference in versions is less than three, download files")
                    CoroutineScope(Dispatchers.IO).launch {
                        // i starts at the local version and is raised before each download, so the
                        // first version fetched is local + 1.
                        var i = VERSIONS.LOCAL.FILES
                        var step = 0
                        // The bound re-reads both versions on every pass; step counts only
                        // successful downloads.
                        while (step < VERSIONS.SERVER.FILES - VERSIONS.LOCAL.FILES) {
                            i++
                            val downloadTask = DownloadManager(
                                this@SplashActivity,
                                1,
                                i
                            )
                            downloadTask.hide()
                            // An index past the end of DATA.FILES, or any other exception, is
                            // logged, and the result check below decides what happens next.
                            try {
                                downloadTask.execute(
                                    DATA.FILES.getString(i - 1),
                                    this@SplashActivity.getExternalFilesDir(null)
                                        .toString() + File.separator + "files" + if (URLS.FILES.length <= 4) "" else URLS.FILES.substring(
                                        URLS.FILES.length - 4
                                    )
                                )
                            }
                            catch (t: Exception) {
                                Utilities.writeLog(LogLevel.ERROR, t.toString())
                                FirebaseCrashlytics.getInstance().recordException(t)
                            }
                            // step advances after a successful download once the unpack call
                            // returns.
                            if (downloadTask.result == true) {
                                val decompressTask = DecompressManager(
                                    this@SplashActivity,
                                    1,
                                    i
                                )
                                decompressTask.execute(
                                    this@SplashActivity.getExternalFilesDir(null)
                                        .toString() + File.separator + "files" + if (URLS.FILES.length <= 4) "" else URLS.FILES.substring(
                                        URLS.FILES.length - 4
                                    ),
                                    Environment.getExternalStorageDirectory().toString() + File.separator + "Android/data/com.cyterel.game/files/"
                                )
                                step++
                            }
                            else {
                                // One failed download abandons the remaining patches and the
                                // client stage and opens MainActivity; return@launch ends the
                                // coroutine.
                                val intent = Intent(this@SplashActivity, MainActivity::class.java)
                                startActivity(intent)
                                finish()
                                return@launch
                            }
                        }
                        // After all patches, the client or test client follows, chosen by
                        // pre-upgrade just as in the files stage.
                        if (!sharedPreferences.getBoolean("pre-upgrade", false)) {
                            Utilities.writeLog(LogLevel.INFO, "The local version of the client does not match the server version of the client, download the client")
                            startDownloadFor(
                                this@SplashActivity,
                                2,
                                Int.MAX_VALUE
                            )
                        }
                        else {
                            Utilities.writeLog(LogLevel.INFO, "The local version of the test client does not match the server version of the test client, download the test client")
                            startDownloadFor(
                                this@SplashActivity,
                                3,
                                Int.MAX_VALUE
                            )
                        }
                    }
                }
            }
            1 -> {
                // An update of type 1 reinstalls the full client or test client directly; no
                // per-version patches are used.
                if (!sharedPreferences.getBoolean("pre-upgrade", false)) {
                    Utilities.writeLog(LogLevel.INFO, "The local version of the client does not match the server version of the client, download the client")
                    CoroutineScope(Dispatchers.IO).launch {
                        startDownloadFor(
                            this@SplashActivity,
                            2,
                            Int.MAX_VALUE
                        )
                    }
                }
                else {
                    Utilities.writeLog(LogLevel.INFO, "The local version of the test client does not match the server version of the test client, download the test client")
                    CoroutineScope(Dispatchers.IO).launch {
                        startDownloadFor(
                            this@SplashActivity,
                            3,
                            Int.MAX_VALUE
                        )
                    }
                }
            }

            2 -> {
                // Same 1..3 rule as the files update. Local 2 and server 3 gives a difference of
                // 1, so downloadModpack installs version 3.
                val difference = VERSIONS.SERVER.MODPACK - VERSIONS.LOCAL.MODPACK
                if (difference !in 1..3) {
                    Utilities.writeLog(LogLevel.INFO, "The difference in versions is more than three, download modpack")
                    CoroutineScope(Dispatchers.IO).launch {
                        startDownloadFor(
                            this@SplashActivity,
                            4,
                            Int.MAX_VALUE
                        )
                    }
                }
                else {
                    // Unlike the files branch, these view changes are posted to the Main
                    // dispatcher.
                    CoroutineScope(Dispatchers.Main).launch {
                        mButtons.visibility = View.GONE
                        mProgressStatus.text = "Идёт подготовка к загрузке…"
                        mProgressStatus.visibility = View.VISIBLE
                        mProgressBarLoad.visibility = View.VISIBLE
                        mTextWarning.visibility = View.VISIBLE
                        mTextLoading.visibility = View.VISIBLE
                    }
                    Utilities.writeLog(LogLevel.INFO, "The difference in versions is less than three, download modpack")
                    CoroutineScope(Dispatchers.IO).launch {
                        // downloadModpack starts its own IO coroutine, so this outer coroutine
                        // ends almost at once.
                        downloadModpack()
                    }
                }
            }
        }
    }

    // Обработка данных из установщика
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes 0, 1 and 2 match the apkType values that InstallDialogListener passes as
        // its request code.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0 || requestCode == 1 || requestCode == 2) {
            // A successful install clears resume_type. pre-upgrade becomes false only for the
            // client (code 0); codes 1 and 2 set it true.
            if (resultCode == Activity.RESULT_OK) {
                val sharedPreferences = getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                editor.putInt("resume_type", Int.MAX_VALUE)
                if (requestCode == 0) {
                    editor.putBoolean("pre-upgrade", false)
                }
                else {
                    editor.putBoolean("pre-upgrade", true)
                }
                editor.apply()
                // vrs.json keeps only one of client and testclient. If the file holds modpack 2,
                // client 5 and the test client (server version 7) was installed, the file then
                // holds modpack 2 and testclient 7. Code 2 leaves an existing file unchanged and
                // writes an empty object to a new one.
                try {
                    val vrsFilePath = File(Environment.getExternalStorageDirectory(), "Android/data/com.cyterel.game/files")
                    if (!vrsFilePath.exists()) {
                        vrsFilePath.mkdirs()
                    }
                    val vrsFileCache = File(vrsFilePath, "vrs.json")
                    // The argument is evaluated before writeText runs, so exists() still reflects
                    // the file as it was before this write.
                    vrsFileCache.writeText(
                        if (vrsFileCache.exists()) {
                            val vrsJsonData = JSONObject(vrsFileCache.readText())
                            when (requestCode) {
                                0 -> {
                                    vrsJsonData.put("client", VERSIONS.SERVER.CLIENT)
                                    vrsJsonData.remove("testclient")
                                }
                                1 -> {
                                    vrsJsonData.put("testclient", VERSIONS.SERVER.TEST_CLIENT)
                                    vrsJsonData.remove("client")
                                }
                            }
                            vrsJsonData.toString()
                        }
                        else {
                            val vrsJsonData = JSONObject()
                            when (requestCode) {
                                0 -> {
                                    vrsJsonData.put("client", VERSIONS.SERVER.CLIENT)
                                }
                                1 -> {
                                    vrsJsonData.put("testclient", VERSIONS.SERVER.TEST_CLIENT)
                                }
                            }
                            vrsJsonData.toString()
                        }
                    )
                }
                catch (exception: Exception) {
                    Utilities.writeLog(LogLevel.ERROR, exception.toString())
                    FirebaseCrashlytics.getInstance().recordException(exception)
                }
                // Only client.apk is removed here, whichever request code arrived.
                val apkFilePath = File(this.getExternalFilesDir(null), "client.apk")
                if (apkFilePath.exists()) {
                    apkFilePath.delete()
                }
                // After a successful install, the splash always hands over to MainActivity.
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
            else {
                // On failure the views are looked up again by id rather than through the lateinit
                // fields, with a message chosen by request code.
                val progressStatus = findViewById<AppCompatTextView>(R.id.text_progress_status)
                when (requestCode) {
                    0 -> {
                        progressStatus.text = "Не удалось установить клиент"
                        Utilities.writeLog(LogLevel.WARNING, "Client was not installed, resultCode = $resultCode")
                    }
                    1 -> {
                        progressStatus.text = resources.getString(R.string.test_client_not_installed)
                        Utilities.writeLog(LogLevel.WARNING, "Test client was not installed, resultCode = $resultCode")
                    }
                    2 -> {
                        progressStatus.text = "Не удалось установить лаунчер"
                        Utilities.writeLog(LogLevel.WARNING, "Launcher was not installed, resultCode = $resultCode")
                    }
                }
                val progressBar = findViewById<ProgressBar>(R.id.progressbar_load)
                progressBar.visibility = View.GONE
                val loadingText = findViewById<AppCompatTextView>(R.id.text_loading)
                loadingText.visibility = View.GONE
                val installButton = findViewById<AppCompatButton>(R.id.button_bad)
                // The retry button gets an InstallClickListener whose apkType is this request
                // code, so a retry reopens the installer for the same package.
                installButton.setOnClickListener(InstallClickListener(this, requestCode, progressStatus, progressBar, loadingText, installButton))
                installButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Instance shortcut for the companion startDownloadFor; its Boolean result is dropped.
     */
    private fun startDownloadFor(mode: Int, target: Int) {
        startDownloadFor(this, mode, target)
    }

    /**
     * Starts its own IO coroutine, so the call returns at once and the work continues in the
     * background.
     */
    private fun downloadModpack() {
        CoroutineScope(Dispatchers.IO).launch {
            // Downloads and installs every modpack version between the local and the server one
            var currentVrs = VERSIONS.LOCAL.MODPACK
            var i = 0
            // Loops over the version gap, re-reading both values on each pass. Version v comes
            // from DATA.MODPACK index v-1: local 2 and server 4 fetch versions 3 and 4 from
            // indices 2 and 3.
            while (i < VERSIONS.SERVER.MODPACK - VERSIONS.LOCAL.MODPACK) {
                currentVrs++
                val downloader = DownloadManager(this@SplashActivity, 4, currentVrs).hide()
                try {
                    // The extension is the URL's last four characters, or empty for URLs of four
                    // characters or fewer, matching the naming used in startDownload.
                    val modpackUrl = Utilities.DATA.MODPACK.getString(currentVrs - 1)
                    val extension =
                        if (modpackUrl.length <= 4) "" else modpackUrl.substring(modpackUrl.length - 4)
                    downloader.execute(
                        modpackUrl,
                        getExternalFilesDir(null).toString() + File.separator + "modpack" + extension
                    )
                } catch (e: Exception) {
                    Utilities.writeLog(Utilities.LogLevel.ERROR, e.toString())
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
                // A failed download stops the loop and resets the status views; MainActivity is
                // still opened below.
                if (downloader.result != true) {
                    CoroutineScope(Dispatchers.Main).launch {
                        mProgressStatus.text = "Идёт подготовка…"
                        mProgressStatus.visibility = View.VISIBLE
                        mProgressBarLoad.visibility = View.GONE
                        mTextLoading.visibility = View.GONE
                        mButtons.visibility = View.GONE
                    }
                    break
                }
                val installer = DecompressManager(this@SplashActivity, 4, currentVrs)
                // The name is read again so that the unpack source path matches the file just
                // downloaded.
                val modpackName = Utilities.DATA.MODPACK.getString(currentVrs - 1)
                val extension =
                    if (modpackName.length <= 4) "" else modpackName.substring(modpackName.length - 4)
                // Each version is unpacked into the game's files directory. The unpack result is
                // not checked before i advances.
                installer.execute(
                    getExternalFilesDir(null).toString() + File.separator + "modpack" + extension,
                    Environment.getExternalStorageDirectory().toString() + File.separator +
                            "Android/data/com.cyterel.game/files/"
                )
                i++
            }
            // Reached after the loop completes or breaks, so the splash always ends here.
            val intent = Intent(this@SplashActivity, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
    }
}

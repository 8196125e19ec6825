package com.cyterel.launcher.ui.activities.splash

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.LOLLIPOP
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode.ThreadPolicy
import android.os.StrictMode.setThreadPolicy
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat

import com.welrovan.core.utils.ConnectivityCallback
import com.welrovan.core.utils.DecompressTask
import com.welrovan.core.utils.DownloadFileTask
import com.welrovan.core.utils.InstalledVersions
import com.welrovan.core.utils.Utils
import com.welrovan.core.utils.Utils.GameData
import com.welrovan.core.utils.Utils.LogLevel
import com.welrovan.core.utils.Utils.UrlSpan
import com.welrovan.core.utils.Utils.Urls
import com.welrovan.core.utils.Utils.VersionData
import com.welrovan.core.utils.Versions

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.cyterel.launcher.R
import com.cyterel.launcher.ui.activities.main.MainActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

import java.io.File

class SplashActivity : AppCompatActivity(R.layout.activity_splash) {

    // Кнопки и прочие UI элементы
    lateinit var mIntent: Intent
    lateinit var mTextWarning: AppCompatTextView
    lateinit var mTextLoading: AppCompatTextView
    lateinit var mProgressStatus: AppCompatTextView
    lateinit var mButtons: RelativeLayout
    lateinit var liteGameButton: AppCompatButton
    lateinit var fullGameButton: AppCompatButton
    lateinit var resumeButton: AppCompatButton
    lateinit var mProgressBarLoad: ProgressBar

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

        init {
            System.loadLibrary("core")
        }

        @JvmStatic
        fun startDownloadFor(
            activity: SplashActivity,
            type: Int,
            version: Int,
        ): Boolean {
            return activity.startDownload(type, version)
        }

        @JvmStatic
        fun getProgressBar(activity: SplashActivity): ProgressBar {
            return activity.mProgressBarLoad
        }

        @JvmStatic
        fun getProgressStatus(activity: SplashActivity): AppCompatTextView {
            return activity.mProgressStatus
        }

        @JvmStatic
        fun getLoadingText(activity: SplashActivity): AppCompatTextView {
            return activity.mTextLoading
        }

        @JvmStatic
        fun getWarningText(activity: SplashActivity): AppCompatTextView {
            return activity.mTextWarning
        }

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
        Utils.log(this, LogLevel.INFO, """
                Starting com.cyterel.launcher
                Version name: 4.0.9
                Version code: 10000
                Build type: release
                Version SDK: ${Build.VERSION.SDK_INT}
                Manufacturer: ${Build.MANUFACTURER}
                Model: ${Build.MODEL}
                """.trimIndent())
        super.onCreate(savedInstanceState)
        val policy = ThreadPolicy.Builder().permitAll().build()
        setThreadPolicy(policy)

        // Проверяем наличие интернет подключения
        if (SDK_INT >= LOLLIPOP) {
            val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkRequest = NetworkRequest.Builder().build()
            connectivityManager.registerNetworkCallback(networkRequest, ConnectivityCallback(this))
        }

        // Проверяем, открыл ли пользователь приложение впервые
        if (!getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).contains("notifications")) {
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
        mProgressBarLoad = findViewById(R.id.progressbar_load)
        mProgressStatus = findViewById(R.id.text_progress_status)
        mTextWarning = findViewById(R.id.warning_text)
        val warningTextSpannable = SpannableString(mTextWarning.text)
        warningTextSpannable.getSpans(0, warningTextSpannable.length, URLSpan::class.java).forEach {
            val start = warningTextSpannable.getSpanStart(it)
            val end = warningTextSpannable.getSpanEnd(it)
            warningTextSpannable.removeSpan(it)
            val span = UrlSpan(it.url)
            warningTextSpannable.setSpan(span, start, end, 0)
        }
        mTextWarning.text = warningTextSpannable
        mTextWarning.movementMethod = LinkMovementMethod.getInstance()
        mButtons = findViewById(R.id.buttons)
        liteGameButton = findViewById(R.id.button_lite_game)
        liteGameButton.setOnClickListener(DownloadClickListener(this))
        fullGameButton = findViewById(R.id.button_full_game)
        fullGameButton.setOnClickListener(UpdateClickListener(this))
        resumeButton = findViewById(R.id.button_resume)
        resumeButton.setOnClickListener { resumeDownloadingClick(this) }

        // Устанавливаем ядро
        Urls.core = getCoreUrl()

        // Проверяем и запрашиваем доступ к хранилищу
        ActivityCompat.requestPermissions(this, arrayOf(WRITE_EXTERNAL_STORAGE), 0)
    }

    // При возвращении к активности
    override fun onResume() {
        super.onResume()
        mIntent = intent
        if (mIntent.getBooleanExtra("minimize", false) && Utils.pendingGameLaunch) {
            val gameIntent = Intent(Intent.ACTION_MAIN)
            gameIntent.component = ComponentName.unflattenFromString("com.cyterel.game/.GTASA")
            gameIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            startActivity(gameIntent)
            Utils.pendingGameLaunch = false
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
        if (requestCode == 0) {
            var status = true
            val progressStatus = findViewById<AppCompatTextView>(R.id.text_progress_status)
            val requestPermissionsButton = findViewById<AppCompatButton>(R.id.button_request_permission)
            requestPermissionsButton.setOnClickListener {
                ActivityCompat.requestPermissions(this, arrayOf(WRITE_EXTERNAL_STORAGE), 0)
            }
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestPermissionsButton.visibility = View.GONE
                progressStatus.text = resources.getString(R.string.example_progress_status)
                Utils.storageReady = Utils.hasStorageAccess(this)
                if (Utils.storageReady && Utils.checkInstallation(this)) {
                    try {
                        Utils.log(this, LogLevel.INFO, "Getting a file from a server with assembly versions")
                        val result = Utils.fetchText(this, Urls.updateJson)
                        if (result.isNotBlank()) {
                            val serverUpdateJsonData = JSONObject(result)
                            VersionData.files = serverUpdateJsonData.getJSONArray("files")
                            Versions.fileVersion = VersionData.files.length()
                            VersionData.modpack = serverUpdateJsonData.getJSONArray("modpack")
                            Versions.modpackVersion = VersionData.modpack.length()
                            Versions.clientVersion = serverUpdateJsonData.getInt("client")
                            Versions.testClientVersion = serverUpdateJsonData.getInt("testclient")
                            Versions.launcherVersion = serverUpdateJsonData.getString("launcher")
                        }
                        else {
                            status = false
                        }
                    }
                    catch (eee : Exception) {
                        Utils.log(this, LogLevel.ERROR, eee.toString())
                        FirebaseCrashlytics.getInstance().recordException(eee)
                        status = false
                    }
                    if (status) {
                        val intent = intent
                        val preferences = getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE)
                        if (intent.getIntExtra("install_type", Int.MAX_VALUE) != Int.MAX_VALUE ||
                            intent.getIntExtra("update_type", Int.MAX_VALUE) != Int.MAX_VALUE ||
                            preferences.getInt("resume_type", Int.MAX_VALUE) != Int.MAX_VALUE) {
                            startDownloading()
                            return
                        }
                    }
                }
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
            else {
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
        val sharedPreferences = getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE)
        val resumeType = sharedPreferences.getInt("resume_type", Int.MAX_VALUE)
        if (resumeType in 0..6) {
            CoroutineScope(Dispatchers.IO).launch {
                startDownloadFor(
                    this@SplashActivity,
                    sharedPreferences.getInt("resume_type", Int.MAX_VALUE),
                    sharedPreferences.getInt("game_version", 0)
                )
            }
            return
        }
        startDownloading()
    }

    // Скачивание и распаковка выбранной части игры; true, если установка завершена
    fun startDownload(type: Int, gameVersion: Int): Boolean {
        CoroutineScope(Dispatchers.Main).launch {
            mButtons.visibility = View.GONE
            mProgressStatus.text = "Идёт подготовка к загрузке…"
            mProgressStatus.visibility = View.VISIBLE
            mProgressBarLoad.visibility = View.VISIBLE
            mTextWarning.visibility = View.VISIBLE
            mTextLoading.visibility = View.VISIBLE
        }
        when (type) {
            0 -> {
                if (gameVersion == 0) {
                    if (Urls.cacheLite.isBlank()) {
                        Utils.checkInstallation(this)
                    }
                    val editor = getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).edit()
                    editor.putInt("resume_type", 0)
                    editor.putInt("game_version", 0)
                    editor.apply()
                    Utils.log(this, LogLevel.INFO, "Download the lite cache")
                    val downloadTask = DownloadFileTask(this, 0, 0)
                    downloadTask.execute(
                        Urls.cacheLite,
                        getExternalFilesDir(null).toString() + File.separator + "cache" + if (Urls.cacheLite.length <= 4) "" else Urls.cacheLite.substring(
                            Urls.cacheLite.length - 4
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
                        Utils.log(this, LogLevel.ERROR, exception.toString())
                        FirebaseCrashlytics.getInstance().recordException(exception)
                    }
                    GameData.modpackVersion = Int.MAX_VALUE
                    editor.putBoolean("modpack_is_installed", false)
                    editor.apply()
                    Utils.log(this, LogLevel.INFO, "Decompress the lite cache")
                    val decompressTask = DecompressTask(this, 0, 0)
                    decompressTask.execute(
                        getExternalFilesDir(null).toString() + File.separator + "cache" + if (Urls.cacheLite.length <= 4) "" else Urls.cacheLite.substring(
                            Urls.cacheLite.length - 4
                        ),
                        Environment.getExternalStorageDirectory().toString() + File.separator + "Android/data/"
                    )
                    if (decompressTask.result != true) {
                        return false
                    }
                }
                else if (gameVersion == 1) {
                    if (Urls.cacheFull.isBlank()) {
                        Utils.checkInstallation(this)
                    }
                    val editor = getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).edit()
                    editor.putInt("resume_type", 0)
                    editor.putInt("game_version", 1)
                    editor.apply()
                    Utils.log(this, LogLevel.INFO, "Download the full cache")
                    val downloadTask = DownloadFileTask(this, 0, 0)
                    downloadTask.execute(
                        Urls.cacheFull,
                        getExternalFilesDir(null).toString() + File.separator + "cache" + if (Urls.cacheFull.length <= 4) "" else Urls.cacheFull.substring(
                            Urls.cacheFull.length - 4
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
                        Utils.log(this, LogLevel.ERROR, exception.toString())
                        FirebaseCrashlytics.getInstance().recordException(exception)
                    }
                    GameData.modpackVersion = Int.MAX_VALUE
                    editor.putBoolean("modpack_is_installed", false)
                    editor.apply()
                    Utils.log(this, LogLevel.INFO, "Decompress the full cache")
                    val decompressTask = DecompressTask(this, 0, 0)
                    decompressTask.execute(
                        getExternalFilesDir(null).toString() + File.separator + "cache" + if (Urls.cacheFull.length <= 4) "" else Urls.cacheFull.substring(
                            Urls.cacheFull.length - 4
                        ),
                        Environment.getExternalStorageDirectory().toString() + File.separator + "Android/obb/"
                    )
                    if (decompressTask.result != true) {
                        return false
                    }
                }
                else {
                    return false
                }
                startDownload(1, Int.MAX_VALUE)
            }
            1 -> {
                if (Urls.files.isBlank()) {
                    Utils.checkInstallation(this)
                }
                val editor = getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).edit()
                editor.putInt("resume_type", 1)
                editor.apply()
                Utils.log(this, LogLevel.INFO, "Download the files")
                val downloadTask = DownloadFileTask(this, 1, Versions.fileVersion)
                downloadTask.execute(
                    Urls.files,
                    getExternalFilesDir(null).toString() + File.separator + "files" + if (Urls.files.length <= 4) "" else Urls.files.substring(
                        Urls.files.length - 4
                    )
                )
                if (downloadTask.result == true) {
                    Utils.log(this, LogLevel.INFO, "Decompress the files")
                    val decompressTask = DecompressTask(this, 1, Versions.fileVersion)
                    decompressTask.execute(
                        getExternalFilesDir(null).toString() + File.separator + "files" + if (Urls.files.length <= 4) "" else Urls.files.substring(
                            Urls.files.length - 4
                        ),
                        Environment.getExternalStorageDirectory().toString() + File.separator + "Android/data/com.cyterel.game/files/"
                    )
                    if (decompressTask.result == true) {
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
                if (Urls.client.isBlank()) {
                    Utils.checkInstallation(this)
                }
                val editor = getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).edit()
                editor.putInt("resume_type", 2)
                editor.apply()
                Utils.log(this, LogLevel.INFO, "Download the client")
                val downloadTask = DownloadFileTask(this, 2, Versions.clientVersion)
                downloadTask.execute(
                    Urls.client,
                    getExternalFilesDir(null).toString() + File.separator + "client" + if (Urls.client.length <= 4) "" else Urls.client.substring(
                        Urls.client.length - 4
                    )
                )
                if (downloadTask.result == true) {
                    Utils.log(this, LogLevel.INFO, "Decompress the client")
                    val decompressTask = DecompressTask(this, 2, Versions.clientVersion)
                    decompressTask.execute(
                        getExternalFilesDir(null).toString() + File.separator + "client" + if (Urls.client.length <= 4) "" else Urls.client.substring(
                            Urls.client.length - 4
                        ),
                        getExternalFilesDir(null).toString() + File.separator
                    )
                    if (decompressTask.result == true) {
                        editor.putInt("resume_type", Int.MAX_VALUE)
                        editor.apply()
                        return true
                    }
                }
            }
            3 -> {
                if (Urls.testClient.isBlank()) {
                    Utils.checkInstallation(this)
                }
                val editor = getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).edit()
                editor.putInt("resume_type", 3)
                editor.apply()
                Utils.log(this, LogLevel.INFO, "Download the test client")
                val downloadTask = DownloadFileTask(this, 3, Versions.testClientVersion)
                downloadTask.execute(
                    Urls.testClient,
                    getExternalFilesDir(null).toString() + File.separator + "testclient" + if (Urls.testClient.length <= 4) "" else Urls.testClient.substring(
                        Urls.testClient.length - 4
                    )
                )
                if (downloadTask.result == true) {
                    Utils.log(this, LogLevel.INFO, "Decompress the test client")
                    val decompressTask = DecompressTask(this, 3, Versions.testClientVersion)
                    decompressTask.execute(
                        getExternalFilesDir(null).toString() + File.separator + "testclient" + if (Urls.testClient.length <= 4) "" else Urls.testClient.substring(
                            Urls.testClient.length - 4
                        ),
                        getExternalFilesDir(null).toString() + File.separator
                    )
                    if (decompressTask.result == true) {
                        editor.putInt("resume_type", Int.MAX_VALUE)
                        editor.apply()
                        return true
                    }
                }
            }
            4 -> {
                if (Urls.modpack.isBlank()) {
                    Utils.checkInstallation(this)
                }
                val editor = getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).edit()
                editor.putInt("resume_type", 4)
                editor.apply()
                Utils.log(this, LogLevel.INFO, "Download the modpack")
                val downloadTask = DownloadFileTask(this, 4, Versions.modpackVersion)
                downloadTask.execute(
                    Urls.modpack,
                    getExternalFilesDir(null).toString() + File.separator + "modpack" + if (Urls.modpack.length <= 4) "" else Urls.modpack.substring(
                        Urls.modpack.length - 4
                    )
                )
                if (downloadTask.result == true) {
                    Utils.log(this, LogLevel.INFO, "Decompress the modpack")
                    val decompressTask = DecompressTask(this, 4, Versions.modpackVersion)
                    decompressTask.execute(
                        getExternalFilesDir(null).toString() + File.separator + "modpack" + if (Urls.modpack.length <= 4) "" else Urls.modpack.substring(
                            Urls.modpack.length - 4
                        ),
                        Environment.getExternalStorageDirectory().toString() + File.separator + "Android/data/com.cyterel.game/files/"
                    )
                    if (decompressTask.result == true) {
                        editor.putInt("resume_type", Int.MAX_VALUE)
                        editor.apply()
                        InstalledVersions.modpack = Versions.modpackVersion
                        startActivity(Intent(this, MainActivity::class.java))
                        finish()
                        return true
                    }
                }
            }
            5 -> {
                if (Urls.backup.isBlank()) {
                    Utils.checkInstallation(this)
                }
                val editor = getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).edit()
                editor.putInt("resume_type", 5)
                editor.apply()
                val downloadTask = DownloadFileTask(this, 5, -1)
                downloadTask.execute(
                    Urls.backup,
                    getExternalFilesDir(null).toString() + File.separator + "backup" + if (Urls.backup.length <= 4) "" else Urls.backup.substring(
                        Urls.backup.length - 4
                    )
                )
                if (downloadTask.result == true) {
                    val decompressTask = DecompressTask(this, 5, -1)
                    decompressTask.execute(
                        getExternalFilesDir(null).toString() + File.separator + "backup" + if (Urls.backup.length <= 4) "" else Urls.backup.substring(
                            Urls.backup.length - 4
                        ),
                        Environment.getExternalStorageDirectory().toString() + File.separator + "Android/data/com.cyterel.game/files/"
                    )
                    if (decompressTask.result == true) {
                        editor.putInt("resume_type", Int.MAX_VALUE)
                        editor.apply()
                        InstalledVersions.modpack = Int.MAX_VALUE
                        startActivity(Intent(this, MainActivity::class.java))
                        finish()
                        return true
                    }
                }
            }
            6 -> {
                if (Urls.launcher.isBlank()) {
                    Utils.checkInstallation(this)
                }
                val editor = getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).edit()
                editor.putInt("resume_type", 6)
                editor.apply()
                Utils.log(this, LogLevel.INFO, "Download the launcher")
                val downloadTask = DownloadFileTask(this, 6, Int.MAX_VALUE)
                downloadTask.execute(
                    Urls.launcher,
                    getExternalFilesDir(null).toString() + File.separator + "launcher" + if (Urls.launcher.length <= 4) "" else Urls.launcher.substring(
                        Urls.launcher.length - 4
                    )
                )
                if (downloadTask.result == true) {
                    Utils.log(this, LogLevel.INFO, "Decompress the launcher")
                    val decompressTask = DecompressTask(this, 6, Int.MAX_VALUE)
                    decompressTask.execute(
                        getExternalFilesDir(null).toString() + File.separator + "launcher" + if (Urls.launcher.length <= 4) "" else Urls.launcher.substring(
                            Urls.launcher.length - 4
                        ),
                        getExternalFilesDir(null).toString() + File.separator
                    )
                    if (decompressTask.result == true) {
                        editor.putInt("resume_type", Int.MAX_VALUE)
                        editor.apply()
                    }
                }
            }
        }
        return false
    }

    // Получен итент из настроек обновлений/установок
    fun startDownloading() {
        val sharedPreferences = getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE)
        val resumeType = sharedPreferences.getInt("resume_type", Int.MAX_VALUE)
        val installType = mIntent.getIntExtra("install_type", Int.MAX_VALUE)
        val updateType = mIntent.getIntExtra("update_type", Int.MAX_VALUE)

        if (resumeType in 0..6) {
            resumeDownloading()
            return
        }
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
        if (updateType == Int.MAX_VALUE) {
            return
        }
        when (mIntent.getIntExtra("update_type", Int.MAX_VALUE)) {
            0 -> {
                val difference = Versions.fileVersion - InstalledVersions.files
                if (difference !in 1..3) {
                    Utils.log(this, LogLevel.INFO, "The difference in versions is more than three, download files")
                    CoroutineScope(Dispatchers.IO).launch {
                        startDownloadFor(
                            this@SplashActivity,
                            1,
                            Int.MAX_VALUE
                        )
                    }
                }
                else {
                    mButtons.visibility = View.GONE
                    mProgressStatus.text = "Идёт подготовка к загрузке…"
                    mProgressStatus.visibility = View.VISIBLE
                    mProgressBarLoad.visibility = View.VISIBLE
                    mTextWarning.visibility = View.VISIBLE
                    mTextLoading.visibility = View.VISIBLE
                    Utils.log(this, LogLevel.INFO, "The difference in versions is less than three, download files")
                    CoroutineScope(Dispatchers.IO).launch {
                        var i = InstalledVersions.files
                        var step = 0
                        while (step < Versions.fileVersion - InstalledVersions.files) {
                            i++
                            val downloadTask = DownloadFileTask(
                                this@SplashActivity,
                                1,
                                i
                            )
                            downloadTask.silent = true
                            try {
                                downloadTask.execute(
                                    VersionData.files.getString(i - 1),
                                    this@SplashActivity.getExternalFilesDir(null)
                                        .toString() + File.separator + "files" + if (Urls.files.length <= 4) "" else Urls.files.substring(
                                        Urls.files.length - 4
                                    )
                                )
                            }
                            catch (t: Exception) {
                                Utils.log(this@SplashActivity, LogLevel.ERROR, t.toString())
                                FirebaseCrashlytics.getInstance().recordException(t)
                            }
                            if (downloadTask.result == true) {
                                val decompressTask = DecompressTask(
                                    this@SplashActivity,
                                    1,
                                    i
                                )
                                decompressTask.execute(
                                    this@SplashActivity.getExternalFilesDir(null)
                                        .toString() + File.separator + "files" + if (Urls.files.length <= 4) "" else Urls.files.substring(
                                        Urls.files.length - 4
                                    ),
                                    Environment.getExternalStorageDirectory().toString() + File.separator + "Android/data/com.cyterel.game/files/"
                                )
                                step++
                            }
                            else {
                                val intent = Intent(this@SplashActivity, MainActivity::class.java)
                                startActivity(intent)
                                finish()
                                return@launch
                            }
                        }
                        if (!sharedPreferences.getBoolean("pre-upgrade", false)) {
                            Utils.log(this@SplashActivity, LogLevel.INFO, "The local version of the client does not match the server version of the client, download the client")
                            startDownloadFor(
                                this@SplashActivity,
                                2,
                                Int.MAX_VALUE
                            )
                        }
                        else {
                            Utils.log(this@SplashActivity, LogLevel.INFO, "The local version of the test client does not match the server version of the test client, download the test client")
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
                if (!sharedPreferences.getBoolean("pre-upgrade", false)) {
                    Utils.log(this, LogLevel.INFO, "The local version of the client does not match the server version of the client, download the client")
                    CoroutineScope(Dispatchers.IO).launch {
                        startDownloadFor(
                            this@SplashActivity,
                            2,
                            Int.MAX_VALUE
                        )
                    }
                }
                else {
                    Utils.log(this, LogLevel.INFO, "The local version of the test client does not match the server version of the test client, download the test client")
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
                val difference = Versions.modpackVersion - InstalledVersions.modpack
                if (difference !in 1..3) {
                    Utils.log(this, LogLevel.INFO, "The difference in versions is more than three, download modpack")
                    CoroutineScope(Dispatchers.IO).launch {
                        startDownloadFor(
                            this@SplashActivity,
                            4,
                            Int.MAX_VALUE
                        )
                    }
                }
                else {
                    CoroutineScope(Dispatchers.Main).launch {
                        mButtons.visibility = View.GONE
                        mProgressStatus.text = "Идёт подготовка к загрузке…"
                        mProgressStatus.visibility = View.VISIBLE
                        mProgressBarLoad.visibility = View.VISIBLE
                        mTextWarning.visibility = View.VISIBLE
                        mTextLoading.visibility = View.VISIBLE
                    }
                    Utils.log(this, LogLevel.INFO, "The difference in versions is less than three, download modpack")
                    CoroutineScope(Dispatchers.IO).launch {
                        DownloadModpackContinuation(
                            this@SplashActivity
                        ).invoke()
                    }
                }
            }
        }
    }

    // Обработка данных из установщика
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0 || requestCode == 1 || requestCode == 2) {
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
                try {
                    val vrsFilePath = File(Environment.getExternalStorageDirectory(), "Android/data/com.cyterel.game/files")
                    if (!vrsFilePath.exists()) {
                        vrsFilePath.mkdirs()
                    }
                    val vrsFileCache = File(vrsFilePath, "vrs.json")
                    vrsFileCache.writeText(
                        if (vrsFileCache.exists()) {
                            val vrsJsonData = JSONObject(vrsFileCache.readText())
                            when (requestCode) {
                                0 -> {
                                    vrsJsonData.put("client", Versions.clientVersion)
                                    vrsJsonData.remove("testclient")
                                }
                                1 -> {
                                    vrsJsonData.put("testclient", Versions.testClientVersion)
                                    vrsJsonData.remove("client")
                                }
                            }
                            vrsJsonData.toString()
                        }
                        else {
                            val vrsJsonData = JSONObject()
                            when (requestCode) {
                                0 -> {
                                    vrsJsonData.put("client", Versions.clientVersion)
                                }
                                1 -> {
                                    vrsJsonData.put("testclient", Versions.testClientVersion)
                                }
                            }
                            vrsJsonData.toString()
                        }
                    )
                }
                catch (exception: Exception) {
                    Utils.log(this, LogLevel.ERROR, exception.toString())
                    FirebaseCrashlytics.getInstance().recordException(exception)
                }
                val apkFilePath = File(this.getExternalFilesDir(null), "client.apk")
                if (apkFilePath.exists()) {
                    apkFilePath.delete()
                }
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
            else {
                val progressStatus = findViewById<AppCompatTextView>(R.id.text_progress_status)
                when (requestCode) {
                    0 -> {
                        progressStatus.text = "Не удалось установить клиент"
                        Utils.log(this, LogLevel.WARNING, "Client was not installed, resultCode = $resultCode")
                    }
                    1 -> {
                        progressStatus.text = resources.getString(R.string.test_client_not_installed)
                        Utils.log(this, LogLevel.WARNING, "Test client was not installed, resultCode = $resultCode")
                    }
                    2 -> {
                        progressStatus.text = "Не удалось установить лаунчер"
                        Utils.log(this, LogLevel.WARNING, "Launcher was not installed, resultCode = $resultCode")
                    }
                }
                val progressBar = findViewById<ProgressBar>(R.id.progressbar_load)
                progressBar.visibility = View.GONE
                val loadingText = findViewById<AppCompatTextView>(R.id.text_loading)
                loadingText.visibility = View.GONE
                val installButton = findViewById<AppCompatButton>(R.id.button_bad)
                installButton.setOnClickListener(InstallClickListener(this, requestCode, progressStatus, progressBar, loadingText, installButton))
                installButton.visibility = View.VISIBLE
            }
        }
    }
}

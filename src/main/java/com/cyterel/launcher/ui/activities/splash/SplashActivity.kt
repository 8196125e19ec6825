package com.cyterel.launcher.ui.activities.splash

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import com.cyterel.launcher.R
import com.cyterel.launcher.ui.activities.main.MainActivity
import core.launcher.common.utils.BackgroundTask
import core.launcher.common.utils.LocalData
import core.launcher.common.utils.ModpackDownloader
import core.launcher.common.utils.ModpackInstaller
import core.launcher.common.utils.ServerData
import core.launcher.common.utils.Utilities
import e.a.l0
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File

class SplashActivity : AppCompatActivity() {
    private lateinit var progressStatus: AppCompatTextView
    private lateinit var loadingText: AppCompatTextView
    private lateinit var startButton: AppCompatButton
    private lateinit var progressBar: ProgressBar

    class DownloadClickListener(private val activity: SplashActivity) :
        View.OnClickListener {
        override fun onClick(p0: View?) {
            CoroutineScope(l0.b).launch {
                activity.startDownloadFor(0, 0)
            }
        }
    }

    class UpdateClickListener(private val activity: SplashActivity) :
        View.OnClickListener {
        override fun onClick(p0: View?) {
            CoroutineScope(l0.b).launch {
                activity.startDownloadFor(0, 1)
            }
        }
    }

    class InstallClickListener(
        private val activity: SplashActivity,
        private val apkType: Int,
        private val progressStatus: AppCompatTextView,
        private val progressBar: ProgressBar,
        private val loadingText: AppCompatTextView,
        private val badClientButton: AppCompatButton
    ) :
        View.OnClickListener {

        class InstallDialogListener(private val installClickListener: InstallClickListener) :
            DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface, p1: Int) {
                val activity = installClickListener.activity
                var file = File(activity.getExternalFilesDir(null), "client.apk")
                if (installClickListener.apkType == 2) {
                    file = File(activity.getExternalFilesDir(null), "launcher.apk")
                }
                val fileUri: Uri = if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M)
                        FileProvider.getUriForFile(activity, "com.cyterel.launcher.provider", file)
                else
                    Uri.fromFile(file)
                val promptInstall = Intent(Intent.ACTION_INSTALL_PACKAGE)
                promptInstall.setData(fileUri)
                promptInstall.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                promptInstall.putExtra(Intent.EXTRA_RETURN_RESULT, true)
                promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                promptInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The request code is the apk type
                when (installClickListener.apkType) {
                    0 -> activity.startActivityForResult(promptInstall, 0)
                    1 -> activity.startActivityForResult(promptInstall, 1)
                    2 -> activity.startActivityForResult(promptInstall, 2)
                }

                p0.dismiss()
            }

        }

        class CancelDialogListener(
            private val installClickListener: InstallClickListener,
            private val builder: AlertDialog.Builder
        ) :
            DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface, p1: Int) {
                val activity = installClickListener.activity
                when (installClickListener.apkType) {
                    0 -> {
                        installClickListener.progressStatus.text =
                            "Не удалось установить клиент"
                        Utilities.log(
                            activity,
                            Utilities.LogLevel.WARNING,
                            "Client was not installed, cancelled"
                        )
                    }
                    1 -> {
                        installClickListener.progressStatus.text =
                            activity.resources.getString(R.string.test_client_not_installed)
                        Utilities.log(
                            activity,
                            Utilities.LogLevel.WARNING,
                            "Test client was not installed, cancelled"
                        )
                    }
                    2 -> {
                        installClickListener.progressStatus.text =
                            "Не удалось установить лаунчер"
                        Utilities.log(
                            activity,
                            Utilities.LogLevel.WARNING,
                            "Launcher was not installed, cancelled"
                        )
                    }
                }
                installClickListener.progressBar.visibility = View.GONE
                installClickListener.loadingText.visibility = View.GONE
                installClickListener.badClientButton.setOnClickListener(
                    RetryClickListener(
                        this
                    )
                )
                installClickListener.badClientButton.visibility = View.VISIBLE
                p0.dismiss()
            }

            class RetryClickListener(private val cancelDialogListener: CancelDialogListener) :
                View.OnClickListener {
                override fun onClick(p0: View?) {
                    CoroutineScope(l0.a()).launch {
                        cancelDialogListener.builder.create().show()
                    }
                    cancelDialogListener.installClickListener.badClientButton.visibility =
                        View.GONE
                }
            }
        }

        override fun onClick(p0: View?) {
            val builder = AlertDialog.Builder(ContextThemeWrapper(activity, R.style.CustomAlertDialog))
            builder.setPositiveButton(
                "Установить",
                InstallDialogListener(
                    this
                )
            )
            builder.setNegativeButton(R.string.cancel, CancelDialogListener(this, builder))

            when (apkType) {
                0 -> builder.setMessage("Клиент был скачан, подтвердите установку.")
                1 -> builder.setMessage("Тестовый клиент был скачан, подтвердите установку.")
                2 -> builder.setMessage("Лаунчер был скачан, подтвердите установку.")
            }

            CoroutineScope(l0.a()).launch {
                builder.create().show()
            }
            badClientButton.visibility = View.GONE
        }
    }

    private fun startDownloadFor(mode: Int, target: Int) {

    }

    private fun startDownloading() {
        CoroutineScope(l0.b).launch {
            // Downloads and installs every modpack version between the local and the server one
            var currentVrs = LocalData.modpackVersion
            var i = 0
            while (i < ServerData.modpackVersion - LocalData.modpackVersion) {
                currentVrs++
                val downloader = ModpackDownloader(this@SplashActivity, 4, currentVrs)
                downloader.synchronous = true
                try {
                    val modpackUrl = Utilities.DATA.MODPACK.getString(currentVrs - 1)
                    val extension =
                        if (modpackUrl.length <= 4) "" else modpackUrl.substring(modpackUrl.length - 4)
                    downloader.execute(
                        arrayOf(
                            modpackUrl,
                            getExternalFilesDir(null).toString() + File.separator + "modpack" + extension
                        )
                    )
                } catch (e: Exception) {
                    Utilities.log(this@SplashActivity, Utilities.LogLevel.ERROR, e.toString())
                    c.c.b.h.d.a().b(e)
                }
                if (downloader.result != true) {
                    CoroutineScope(l0.a()).launch {
                        progressStatus.text = "Идёт подготовка…"
                        progressStatus.visibility = View.VISIBLE
                        progressBar.visibility = View.GONE
                        loadingText.visibility = View.GONE
                        startButton.visibility = View.GONE
                    }
                    break
                }
                val installer: BackgroundTask<String, Int, Boolean> =
                    ModpackInstaller(this@SplashActivity, 4, currentVrs)
                val modpackName = Utilities.DATA.MODPACK.getString(currentVrs - 1)
                val extension =
                    if (modpackName.length <= 4) "" else modpackName.substring(modpackName.length - 4)
                installer.execute(
                    arrayOf(
                        getExternalFilesDir(null).toString() + File.separator + "modpack" + extension,
                        Environment.getExternalStorageDirectory().toString() + File.separator +
                                "Android/data/com.cyterel.game/files/"
                    )
                )
                i++
            }
            val intent = Intent(this@SplashActivity, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
    }
}

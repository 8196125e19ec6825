/*
 * Gathers the launcher's shared helpers and process-wide state in one singleton. It fetches the
 * link manifest and page text over HTTP, reads the local version file, writes default game
 * settings and a log file under CyteRel on external storage, and caches news, server and donate
 * data as JSON files in the app cache directory. The nested objects CLIENT_DATA, URLS, VERSIONS
 * and DATA are mutable globals: getLinks fills URLS, getLocalVersionsFile fills VERSIONS.LOCAL and
 * CLIENT_DATA.MODPACK_VERSION, and connectToServer packs CLIENT_DATA into the intent that starts
 * the game activity. Most functions catch their own exceptions, pass them to writeLog and
 * Crashlytics, and return "", false, an empty list or leave fields unchanged, so callers see
 * failure only through those values. The save* methods and downloadImage instead let IOException
 * reach the caller.
 */
package com.welrovan.core.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Environment
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.Gravity
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView

import com.client.core.GTASA
import com.client.core.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.welrovan.core.ui.fragments.donate.Config
import com.welrovan.core.ui.fragments.news.ActualNews
import com.welrovan.core.ui.fragments.news.News
import com.welrovan.core.ui.fragments.play.Server

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.delay

import org.json.JSONArray
import org.json.JSONObject

/**
 * [Object] Служебные функции/объекты
 *
 */
object Utilities {

    /**
     * Константы для разрешений
     *
     */
    var REQUEST_PERMISSION                  = false
    /**
     * Request codes for permission and install results. WRITE_EXTERNAL_STORAGE and
     * APP_INSTALL_LAUNCHER_REQUEST share the value 0, so a result handler cannot tell them apart
     * by code alone.
     */
    const val PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE      = 0
    const val PERMISSIONS_REQUEST_RECORD_AUDIO                = 1
    const val APP_INSTALL_LAUNCHER_REQUEST                    = 0

    /**
     * Written by the callback that registerNetworkCallback installs, so it only tracks changes
     * after that call has run. Until then it keeps its initial false.
     */
    var NETWORK_STATUS = false

    // Set when the game is to start once the launcher comes back to the front
    var pendingGameLaunch = false

    /**
     * A Server instance with an empty address, "0 / 0" players and the last constructor flag true.
     * connectToServer would reject it, because splitting "" on ':' yields one part, not two.
     */
    var PERMISSION_ALLOW_SERVER: Server = Server("", false, "", "0 / 0", "", "", true)




    /**
     * Берем локальный файл с версиями, используя функцию readtext()
     *
     * Он находится в папке CyteRel/
     *
     * @param context
     * @see readText
     * @see getLinks
     */
    fun getLocalVersionsFile(context: Context) {
        // Failures fall into layers. A missing or unreadable vrs.json, or text that is not a JSON
        // object, hits the outer catch before any field changes. A missing key only skips its own
        // assignment.
        try {
            writeLog(LogLevel.INFO, "Getting a local file with the versions of the assemblies")

            // The path is built from the external storage root, so the same file is read whatever
            // context is passed.
            val vrs_json_file = File(Environment.getExternalStorageDirectory()
                .toString() + "/CyteRel/vrs.json").readText()
            val jsonLocalVersions = JSONObject(vrs_json_file)

            // Each key sits in its own try so that a file with "modpack" but no "files" still
            // updates MODPACK.
            try {
                VERSIONS.LOCAL.FILES = jsonLocalVersions.getInt("files")
            }
            catch (e: java.lang.Exception) {
                writeLog(LogLevel.ERROR, e.toString())
            }

            try {
                VERSIONS.LOCAL.MODPACK = jsonLocalVersions.getInt("modpack")
            }
            catch (e: java.lang.Exception) {
                writeLog(LogLevel.ERROR, e.toString())
            }

            // Copied even when "modpack" failed to parse. In that case CLIENT_DATA receives
            // whatever VERSIONS.LOCAL.MODPACK already held, which is Int.MAX_VALUE if it was never
            // set.
            CLIENT_DATA.MODPACK_VERSION = VERSIONS.LOCAL.MODPACK
        }
        catch (e: Exception) {
            writeLog(LogLevel.ERROR, e.toString())
        }
    }

    /**
     * Пишем файл settings.ini с дефолтными значениями
     *
     * @param context
     */
    fun writeDefaultSettings(context: Context) {
        // writeText truncates, so every call replaces any existing settings.ini, including values
        // the user has edited.
        try {
            val path = File(Environment.getExternalStorageDirectory()
                .toString() + "/CyteRel/SAMP")
            // mkdirs creates CyteRel and SAMP together when either is missing.
            if (!path.exists()) {
                path.mkdirs()
            }

            // The [client] section written below has only a commented-out password and no name
            // key. connectToServer reads client/name from this file, so with these defaults alone
            // its nickname check refuses to launch.
            val samp_settings_file = File(path, "settings.ini")
            samp_settings_file.writeText("" +
                    "# Строки в начале которых стоит знак '#' - комментарии\n" +
                    "# Для того, чтобы раскомментировать строку - удалите знак '#'\n" +
                    "\n" +
                    "[client]\n" +
                    "\n" +
                    "# Server password / Пароль сервера\n" +
                    "#password = changeme\n" +
                    "\n" +
                    "[debug]\n" +
                    "debug = false\n" +
                    "online = true\n" +
                    "\n" +
                    "[gui]\n" +
                    "##### !!! ######\n" +
                    "# Все координаты/размеры GUI элементов\n" +
                    "# задаются относительно разрешения 1920x1080\n" +
                    "################\n" +
                    "\n" +
                    "# Font / Шрифт\n" +
                    "# Файл !обязательно! должен находится в папке fonts\n" +
                    "Font = Arial.ttf\n" +
                    "\n" +
                    "# Font Size / Размер шрифта\n" +
                    "# Важный параметр. Многие GUI элементы масштабируются исходя\n" +
                    "# из значения данного параметра\n" +
                    "FontSize = 30.0\n" +
                    "\n" +
                    "# Размер обводки текста / Font outline size\n" +
                    "FontOutline = 2\n" +
                    "\n" +
                    "# Chat window position / Позиция окна чата\n" +
                    "ChatPosX = 325.0\n" +
                    "ChatPosY = 25.0\n" +
                    "\n" +
                    "# Chat window size / размер окна чата\n" +
                    "ChatSizeX = 1150.0\n" +
                    "ChatSizeY = 220.0\n" +
                    "\n" +
                    "# 'samp' pagesize analog / кол-во строк выводимых на экран\n" +
                    "ChatMaxMessages = 8\n" +
                    "\n" +
                    "# NameTag's HealthBar size / Размер полосы ХП других игроков\n" +
                    "HealthBarWidth = 60.0\n" +
                    "HealthBarHeight = 10.0\n" +
                    "")
        }
        catch (e: Exception) {
            writeLog(LogLevel.ERROR, e.toString())
            // Only the error path reports to Crashlytics. A successful write logs nothing.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Берем json файл с ссылками с сайта
     *
     * @param context
     * @return
     */
    fun getLinks(context: Context): Boolean {
        // With no usable transport the method skips the request and returns false without logging
        // anything.
        if (context.isNetworkAvailable()) {
            try {
                writeLog(LogLevel.INFO, "Getting a file from the server with links to files")

                // The manifest address comes from the "url_core" preference. If it was never
                // stored, the empty default reaches getPageContent, URL("") throws there, the ""
                // result fails isNotBlank, and the method returns false.
                val sharedPreferences = context.getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE)
                val url = sharedPreferences.getString("url_core", "")

                val text = getPageContent(context, url.toString())

                // A blank body, whether the server sent nothing or getPageContent failed, leaves
                // every URLS field unchanged.
                if (text.isNotBlank()) {
                    val jsonObject = JSONObject(text)

                    // getString throws JSONException on the first missing key. Fields assigned
                    // before that key keep their new values and the rest keep their old ones, so a
                    // partial manifest leaves URLS mixed and the method returns false.
                    URLS.FILES        = jsonObject.getString("URL_FILES")
                    URLS.LITE_CACHE   = jsonObject.getString("URL_LITE_CACHE")
                    URLS.FULL_CACHE   = jsonObject.getString("URL_FULL_CACHE")
                    URLS.VERSIONS     = jsonObject.getString("URL_VERSIONS")
                    URLS.GAME_SETTINGS= jsonObject.getString("URL_GAME_SETTINGS")
                    URLS.NEWS         = jsonObject.getString("URL_NEWS")
                    URLS.SERVERS      = jsonObject.getString("URL_SERVERS")
                    URLS.VK           = jsonObject.getString("URL_VK")
                    URLS.MODPACK      = jsonObject.getString("URL_MODPACK")
                    URLS.BACKUP       = jsonObject.getString("URL_BACKUP")
                    URLS.CONFIG       = jsonObject.getString("URL_CONFIG")
                    // The referral link is the manifest value with the stored "subreferal_url"
                    // appended. For example "…/ref?id=" plus "42" gives "…/ref?id=42". When that
                    // preference is absent, the manifest value is used alone.
                    URLS.REFERAL      = jsonObject.getString("URL_REFERAL") + sharedPreferences.getString("subreferal_url", "")
                    URLS.LAUNCHER     = jsonObject.getString("URL_LAUNCHER")

                    // CLIENT and TEST_CLIENT are not in the manifest and keep their previous
                    // values.
                    return true
                }
            }
            catch (e: Exception) {
                writeLog(LogLevel.ERROR, e.toString())
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        return false
    }

    /**
     * Берем 4 символа(расширение файла) с конца строки
     *
     * @param sourceString
     */
    fun getFilenameExtension(sourceString: String) : String {
        // Always returns the last four characters, whatever they are. "photo.jpg" (length 9) gives
        // substring(5) = ".jpg", "data.json" gives "json" without the dot, and "a.js" (length 4)
        // gives "".
        return if (sourceString.length <= 4)
            ""
        else
            sourceString.substring(sourceString.length - 4)
    }

    /**
     * Убираем подчеркивание из ссылок
     *
     * @param textView
     */
    fun stripUnderlines(textView: AppCompatTextView) {
        // Works on a copy of the text: the spans are swapped on the copy, and the copy is then
        // assigned back so the view picks up the change.
        val s: Spannable = SpannableString(textView.text)
        val spans: Array<URLSpan> = s.getSpans(0, s.length, URLSpan::class.java)
        for (span in spans) {
            val start: Int = s.getSpanStart(span)
            val end: Int = s.getSpanEnd(span)
            s.removeSpan(span)
            // The replacement keeps the same URL and range, so click handling stays as it was and
            // only the drawing changes.
            val span2: URLSpan = URLSpanNoUnderline(span.url)
            // A flags value of 0 leaves the span type at its default.
            s.setSpan(span2, start, end, 0)
        }
        textView.text = s
    }
    /**
     * Draws links exactly as URLSpan does and then turns the underline off. Because super runs
     * first, the link colour is kept.
     */
    class URLSpanNoUnderline(url: String) : URLSpan(url) {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }

    /**
     * Читаем данные с веб-конечной точки и возвращаем его как строку
     *
     * @param url
     */
    fun getPageContent(context: Context, url: String): String {
        // Returns "" on any failure: a malformed URL, a timeout, an HTTP error stream or a read
        // error. Callers cannot tell a failed request from an empty body.
        var data = ""
        try {
            val connection: HttpURLConnection =
                (URL(url).openConnection() as HttpURLConnection).apply {
                    // Both limits are 4,000 ms, so a stalled connect or read gives up after about
                    // 4 s each instead of blocking the calling thread for the system default.
                    readTimeout    = 4_000
                    connectTimeout = 4_000
                }
            try {
                // use closes the reader, and the finally below releases the connection whether or
                // not the read threw.
                data = connection.inputStream.bufferedReader().use { it.readText() }
            }
            finally {
                connection.disconnect()
            }
        }
        catch (e: Exception) {
            writeLog(LogLevel.ERROR, e.toString())
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return data
    }

    /**
     * Скачиваем изображение и сохраняем его в файл
     *
     * @param outputFile
     * @param url
     */
    @Throws(IOException::class)
    fun downloadImage(outputFile: File, url: String): Bitmap {
        // Performs a blocking network read, so it must not run on the main thread. Unlike
        // getPageContent it sets no timeouts and catches nothing.
        val url_connection = URL(url).openConnection() as HttpURLConnection
        url_connection.doInput = true
        url_connection.connect()

        // If the body cannot be decoded as an image, decodeStream returns null and the compress
        // call below throws, so the caller's catch handles it.
        val image = url_connection.inputStream.use { BitmapFactory.decodeStream(it) }
        url_connection.disconnect()
        val baos = ByteArrayOutputStream()
        // The bitmap is re-encoded as JPEG at quality 100 whatever format the server sent, which
        // matches the ".jpg" names the cache code gives these files.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos)

        // createNewFile returns false when the file already exists, so an existing cached image is
        // never overwritten. The decoded bitmap is returned either way.
        if (outputFile.createNewFile()) {
            FileOutputStream(outputFile).use { fos -> fos.write(baos.toByteArray()) }
        }

        return image
    }


    /**
     * Проверка на наличие интернета
     *
     * @param context
     * @return
     */
    fun Context.isNetworkAvailable(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Below Android 10 the older NetworkInfo API is used, and a null active network counts as
        // offline.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val activeNetworkInfo = cm.activeNetworkInfo
            return activeNetworkInfo?.isConnected == true
        }
        else {
            val activeNetwork = cm.activeNetwork
            // No active network gives null capabilities and therefore false. Otherwise any listed
            // transport counts, which shows a link is present but not that the internet is
            // reachable through it.
            val networkCapabilities = cm.getNetworkCapabilities(activeNetwork) ?: return false
            return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
        }
    }

    /**
     * Отслеживаем состояние сети и пишем его в NETWORK_STATUS
     *
     */
    fun Context.registerNetworkCallback() {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkRequest = NetworkRequest.Builder().build()

        // The callback is registered with no matching unregister here, so it stays active for the
        // life of the process. Each call adds another callback.
        cm.registerNetworkCallback(networkRequest, object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Any network coming up marks the device online, without the transport check that
                // isNetworkAvailable does.
                NETWORK_STATUS = true
            }

            // Another network may still be up when one is lost.
            override fun onLost(network: Network) {
                NETWORK_STATUS = isNetworkAvailable()
            }

            override fun onUnavailable() {
                NETWORK_STATUS = false
            }
        })
    }


    /**
     * Проверяем установлено ли приложение
     *
     * @param context
     * @param uri
     * @return
     */
    fun appInstalledOrNot(context: Context, uri: String): Boolean {
        // The uri argument is used as a package name. The lookup throws NameNotFoundException when
        // no package of that name is visible, and that exception maps to false.
        var app_installed = try {
            context.packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        }
        catch (e: PackageManager.NameNotFoundException) {
            false
        }

        return app_installed
    }

    enum class LogLevel {
        INFO, WARNING, ERROR
    }

    /**
     * Служебная функция записи логов в файл
     *
     * @param type
     * @param message
     */
    fun writeLog(type: LogLevel, message: String) {
        // Shares the CyteRel folder with the other files. writeText and appendText do not create
        // parent folders, so if CyteRel is missing the write fails and the exception is swallowed
        // below.
        val logs_file = File(Environment.getExternalStorageDirectory()
            .toString() + "/CyteRel/launcher_logs.txt")
        val now = Date()
        // The format is built on each call, and the line takes the form "LEVEL: day.month.year
        // hour:minute:second - message" followed by the platform line separator.
        val simpleDateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())
        val text = type.name + ": " + simpleDateFormat.format(now) + " - " + message + System.getProperty(
            "line.separator"
        )
        // Logging must never throw into callers, because almost every catch block in this object
        // calls writeLog. File errors are therefore dropped silently.
        try {
            if (logs_file.exists())
                logs_file.appendText(text)
            else
                logs_file.writeText(text)
        }
        catch (e: java.lang.Exception) {
            // ignored
        }

        // Crashlytics receives only the message, without the level or timestamp, and gets it even
        // when the file write failed.
        FirebaseCrashlytics.getInstance().log(message)
    }


    /**
     * Подключечение к серверу
     *
     * @param server
     */
    fun connectToServer(activity: Activity, server: Server) {
        // All checks, the activity start and the API pings run inside this Coroutines.io block.
        // Each early exit uses return@io, and toasts are sent through Coroutines.main.
        Coroutines.io {
            val client = INIFile(activity, Environment.getExternalStorageDirectory()
                .toString() + "/CyteRel/SAMP/settings.ini")

            // если нет имени, выходим
            val nickname = client.getStringProperty("client", "name")
            // The INI file is read on every connect, so a name saved after writeDefaultSettings
            // takes effect without a restart.
            if (nickname.isBlank()) {
                Coroutines.main {
                    // From Android 11 the gravity of text toasts is ignored, so only older
                    // versions get the centred variant.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Toast.makeText(activity,"Введите Ваш никнейм", Toast.LENGTH_LONG).show()
                    }
                    else {
                        val toast: Toast = Toast.makeText(activity, "Введите Ваш никнейм",
                            Toast.LENGTH_LONG)
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                    }
                }

                return@io
            }

            val i = Intent(activity, GTASA::class.java)

            // Парсим айпи и порт
            val addr_port = server.address.split(":")

            // Если в массиве не 2 значения (IP и PORT), то выдаем Toast о вводе корректного IP-адреса
            if (addr_port.size != 2) {
                Coroutines.main {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Toast.makeText(activity, "Введите корректный IP-адрес (ip:port)", Toast.LENGTH_LONG).show()
                    }
                    else {
                        val toast: Toast = Toast.makeText(activity, "Введите корректный IP-адрес (ip:port)", Toast.LENGTH_LONG)
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                    }
                }

                return@io
            }

            // ADDRESS is assigned before the port is parsed. When the port is not a number, for
            // example "77a" throws NumberFormatException, ADDRESS keeps the new host while PORT
            // keeps its previous value.
            CLIENT_DATA.ADDRESS = addr_port[0]
            try {
                CLIENT_DATA.PORT = addr_port[1].toInt()
            }
            catch (e: java.lang.Exception) {
                Coroutines.main {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Toast.makeText(activity, "Введите корректный IP-адрес (ip:port)", Toast.LENGTH_LONG).show()
                    }
                    else {
                        val toast: Toast = Toast.makeText(activity, "Введите корректный IP-адрес (ip:port)", Toast.LENGTH_LONG)
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                    }
                }

                return@io
            }

            // startActivity runs before the preference is written, so "top_server" is recorded
            // only when the launch did not throw.
            try {
                i.putExtra("address", CLIENT_DATA.ADDRESS)
                i.putExtra("port", CLIENT_DATA.PORT)
                i.putExtra("launcher_version", CLIENT_DATA.LAUNCHER_VERSION)
                i.putExtra("modpack_version", CLIENT_DATA.MODPACK_VERSION)
                i.putExtra("uuid", CLIENT_DATA.UUID)
                i.putExtra("is_uuid_changed", CLIENT_DATA.IS_UUID_CHANGED)
                activity.startActivity(i)

                val sharedPreferences = activity.getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE)
                val sharedPreferences_edit = sharedPreferences.edit()
                sharedPreferences_edit.putString("top_server", "${CLIENT_DATA.ADDRESS}:${CLIENT_DATA.PORT}")
                sharedPreferences_edit.apply()

                // Отправка GET запроса на API сервера (асинхронно в фоновом потоке)
                Coroutines.ioThenMain(
                    {
                    // The first API ping. Reading responseCode is what sends the request, so the
                    // log line triggers the network call.
                    try {
                        // Отправляем GET запрос на API сервера
                        val connection = URL(server.api).openConnection() as HttpURLConnection
                        connection.requestMethod = "GET"

                        writeLog(LogLevel.INFO, "Sent 'GET' request to API; " +
                                "${server.hostName} server; " +
                                "Response Code: ${connection.responseCode}")
                        connection.disconnect()
                    }
                    catch (e: Exception) {
                        writeLog(LogLevel.ERROR, e.toString())
                    }
                }, {
                    Coroutines.io {
                        // The second block waits 1,000 ms and pings again. If that request gets
                        // any response code, even an error code, the block returns. Only an
                        // exception falls through to the retry loop.
                        delay(1_000)

                        // Попытка отправить запрос 1ый раз
                        try {
                            // Отправляем GET запрос на API сервера
                            val connection = URL(server.api).openConnection() as HttpURLConnection
                            connection.requestMethod = "GET"

                            writeLog(LogLevel.INFO, "Sent 'GET' request to API; " +
                                    "${server.hostName} server; " +
                                    "Response Code: ${connection.responseCode}")
                            connection.disconnect()

                            return@io
                        }
                        catch (e: Exception) {
                            writeLog(LogLevel.ERROR, e.toString())
                        }

                        var isSuccessAPIAnswered = false
                        var attempt = 0


                        // Если API не дал успешный ответ на прошлый запрос - пробуем отправить ещё раз с паузой 500 ms
                        while (attempt < 5) {
                            // Each attempt waits 500 ms, starts a nested request, then waits 1,010
                            // ms. At most five attempts run, about 7.5 s in total, so counting the
                            // first ping and the follow-up ping at most seven requests are sent.
                            delay(500)

                            Coroutines.io {
                                try {
                                    // Отправляем GET запрос на API сервера
                                    val connection =
                                        URL(server.api).openConnection() as HttpURLConnection
                                    connection.requestMethod = "GET"

                                    writeLog(LogLevel.INFO, "Sent 'GET' request to API; " +
                                            "${server.hostName} server; " +
                                            "Response Code: ${connection.responseCode}")

                                    // A success or a 404 response sets the flag that ends the
                                    // loop early. Any other code, or an exception, lets the loop
                                    // go on to the next attempt.
                                    val answered = connection.responseCode in 200..299 || connection.responseCode == 404
                                    connection.disconnect()
                                    if (answered) {
                                        isSuccessAPIAnswered = true

                                        return@io
                                    }
                                }
                                catch (e: Exception) {
                                    writeLog(LogLevel.ERROR, e.toString())
                                }
                            }

                            // The nested request sets isSuccessAPIAnswered on its own, so this
                            // wait leaves time for it to finish before the flag is read. A slower
                            // response is not seen until the next attempt, or not at all after the
                            // fifth.
                            delay(1_010)

                            if (isSuccessAPIAnswered)
                                break

                            attempt++
                        }
                    }
                })
            }
            catch (e: ActivityNotFoundException) {
                // Reached when the game activity cannot be resolved by the system. In that case
                // nothing is stored in preferences and no API ping is sent.
                Coroutines.main {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Toast.makeText(
                            activity,
                            "У вас установлена старая версия клиента. Переустановите клиент в настройках лаунчера.",
                            Toast.LENGTH_LONG
                        ).show()

                    }
                    else {
                        val toast: Toast = Toast.makeText(
                            activity,
                            "У вас установлена старая версия клиента. Переустановите клиент в настройках лаунчера.",
                            Toast.LENGTH_LONG
                        )
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                    }
                }

                writeLog(LogLevel.ERROR, e.toString())
            }
            catch (e: Exception) {
                // Any other failure in the launch block, such as a preference write error, gives a
                // generic message. Only this branch also reports to Crashlytics.
                Coroutines.main {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Toast.makeText(
                            activity,
                            "Произошла внутренняя ошибка лаунчера\n\nОбратитесь в тех. поддержку и прикрепите лог-файл",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    else {
                        val toast: Toast = Toast.makeText(
                            activity,
                            "Произошла внутренняя ошибка лаунчера\n\nОбратитесь в тех. поддержку и прикрепите лог-файл",
                            Toast.LENGTH_LONG
                        )
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                    }
                }

                writeLog(LogLevel.ERROR, e.toString())
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }


    /**
     * [object] для преобразования данных и записи в файлы
     *
     */
    object Cache {

        /**
         * news.json holds one object with an "actual_news" object and a "news" array. This method
         * reads the first and loadNews reads the second. A missing file or any parse or download
         * error returns a blank, invisible ActualNews.
         */
        fun loadActualNews(context: Context): ActualNews {
            try {
                val cache = File(context.cacheDir, "news.json")

                if (cache.exists()) {
                    val str_json: String = cache.readText()
                    val actualNews = JSONObject(str_json).getJSONObject("actual_news")
                    var image: Bitmap? = null
                    // The cached image file name is the news "image_id" plus ".jpg", the same
                    // naming that loadNews uses for its items.
                    val image_file = File(context.cacheDir, actualNews.getString("image_id") + ".jpg")

                    // Image source priority: a cached file first, then a download that also stores
                    // the file. org.json returns the text "null" for a JSON null, so that value
                    // means no image and the bitmap stays null.
                    if (image_file.exists()) {
                        image = BitmapFactory.decodeFile(image_file.path)
                    }
                    else if (actualNews.getString("image") != "null") {
                        // The download blocks, so this method must not be called on the main
                        // thread when the image is not yet cached.
                        image = downloadImage(image_file, actualNews.getString("image"))
                    }

                    val name = actualNews.getString("title")
                    val text = actualNews.getString("content")
                    val description = actualNews.getString("description")
                    val image_id = actualNews.getString("image_id")
                    // getBoolean throws if "visibility" is missing, and the whole item then falls
                    // back to the blank default.
                    val visibility = actualNews.getBoolean("visibility")

                    return ActualNews(name, text, description, image, image_id, visibility)
                }
            }
            catch (e: Exception) {
                writeLog(LogLevel.ERROR, e.toString())
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            return ActualNews("", "", "", null, null, false)
        }


        /**
         * Загружаем новости на экран из json файла кэша
         *
         * @param context
         * @return
         */
        fun loadNews(context: Context): List<News> {
            // The result is built step by step, so when the outer catch fires the items read so
            // far are still returned.
            val cached_news = ArrayList<News>()

            try {
                val cache = File(context.cacheDir, "news.json")

                // A missing cache file returns an empty list without logging.
                if (!cache.exists())
                    return emptyList()

                cache.let { it ->
                    val str_json: String = cache.readText()
                    val json_array: JSONArray = JSONObject(str_json).getJSONArray("news")

                    for (i in 0 until json_array.length()) {
                        // Each item has its own try, so one malformed entry is logged and skipped
                        // while the rest still load.
                        try {
                            val news_json = json_array.getJSONObject(i)

                            val file_news = File(context.cacheDir, news_json.getString("image_id") + ".jpg")
                            // Only news whose image was already cached keeps its image_id. Items
                            // without a cached file get the placeholder drawable and a null id,
                            // and this method never downloads.
                            if (file_news.exists()) {
                                val date = news_json.getString("date")
                                val text = news_json.getString("title")
                                // The item's "content" field is passed as the description
                                // argument, and "title" as the text argument.
                                val description = news_json.getString("content")
                                val bitmap = BitmapFactory.decodeFile(file_news.path)
                                val image_id = news_json.getString("image_id")

                                cached_news.add(News(date, text, description, bitmap, image_id))
                            }
                            else
                            {
                                val date = news_json.getString("date")
                                val text = news_json.getString("title")
                                val description = news_json.getString("content")
                                val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_static_image)

                                cached_news.add(News(date, text, description, bitmap, null))
                            }
                        }
                        catch (e: Exception) {
                            writeLog(LogLevel.ERROR, e.toString())
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    }
                }
            }
            catch (e: Exception) {
                writeLog(LogLevel.ERROR, e.toString())
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            return cached_news
        }

        /**
         * Сохранение новостей в json файл кэша
         *
         * @param context
         * @param data
         */
        @Throws(IOException::class)
        fun saveNews(context: Context, data: String) {
            // The string is stored unchecked. A body that is not a JSON object with "actual_news"
            // and "news" makes both loaders return their empty results on the next read.
            File(context.cacheDir, "news.json").writeText(data)
        }


        /**
         * Загружаем список серверов для экрана Server из кэша
         *
         * @param context
         */
        fun loadServers(context: Context): List<Server> {
            // servers.json must be a top-level JSON array. There is no per-item try, so one entry
            // lacking any of addr, name, maxplayers, gamemode or api discards the whole list and
            // returns empty.
            try {
                // Путь к JSON файлу с серверами
                val cache = File(context.cacheDir, "servers.json")

                if (cache.exists()) {
                    val str_json: String = cache.readText()
                    val json_array = JSONArray(str_json)

                    // An empty array skips the loop and falls through to emptyList.
                    if (json_array.length() > 0) {
                        val servers = ArrayList<Server>()

                        for (i in 0 until json_array.length()) {
                            val server_json_data = json_array.getJSONObject(i)
                            val address = server_json_data.getString("addr")
                            val hostname = server_json_data.getString("name")
                            // Only the capacity comes from the cache, and the online count always
                            // starts at 0. A maxplayers of 100 gives "0 / 100".
                            val players = "0 / " + server_json_data.getString("maxplayers")
                            val gamemode = server_json_data.getString("gamemode")
                            val api = server_json_data.getString("api")

                            val sharedPreferences = context.getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE)
                            // A server is marked as top when its raw "addr" equals the "host:port"
                            // string that connectToServer saved after the last successful launch.
                            // With no launch recorded, the "" default matches no entry with a
                            // non-empty addr.
                            val is_topServer = sharedPreferences.getString("top_server", "") == server_json_data.getString("addr")

                            // The second Server argument is always false for cached entries.
                            servers.add(Server(address, false, hostname, players, gamemode, api, is_topServer))
                        }

                        return servers
                    }
                }
            }
            catch (e: Exception) {
                writeLog(LogLevel.ERROR, e.toString())
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            return emptyList()
        }

        /**
         * Сохранение списка серверов в кэш
         *
         * @param context
         * @param data JSON со списком серверов
         */
        @Throws(IOException::class)
        fun saveServers(context: Context, data: String) {
            // Stored unchecked. loadServers expects a JSON array and returns empty otherwise.
            File(context.cacheDir, "servers.json").writeText(data)
        }


        /**
         * Загрузка конфигурации раздела "Donate" из кэша
         *
         * @param context
         * @return
         */
        fun loadConfig(context: Context): List<Config> {
            try {
                // config.json must be a flat JSON object. Each top-level key becomes one Config
                // paired with that key's value read through getString.
                val cache = File(context.cacheDir, "config.json")

                if (cache.exists()) {
                    val str_json: String = cache.readText()
                    val json_object = JSONObject(str_json)

                    val donators: MutableList<Config> = mutableListOf()
                    val iterator = json_object.keys()

                    while (iterator.hasNext()) {
                        val key = iterator.next()
                        val value = json_object.getString(key)

                        donators.add(Config(key, value))
                    }

                    // A file containing an empty object {} returns an empty list here, the same
                    // result as a missing file.
                    return donators
                }
            }
            catch (e: java.lang.Exception) {
                writeLog(LogLevel.ERROR, e.toString())
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            return emptyList()
        }

        /**
         * Сохранение конфигурации в кэш
         *
         * @param context
         * @param data
         */
        @Throws(IOException::class)
        fun saveConfig(context: Context, data: String) {
            // Overwrites config.json unchecked, and it is parsed again only on the next
            // loadConfig.
            File(context.cacheDir, "config.json").writeText(data)
        }

    }

    /**
     * [data] Данные клиента, передаваемые при запуске игры
     *
     */
    object CLIENT_DATA {
        /**
         * Each field is copied into the game intent by connectToServer under the keys
         * "is_uuid_changed", "address", "port", "launcher_version", "modpack_version" and "uuid".
         */
        var IS_UUID_CHANGED         = false
        var ADDRESS                 = ""
        /**
         * connectToServer replaces this default only after parsing a valid port.
         */
        var PORT                    = 7777
        var LAUNCHER_VERSION        = "0.1.43-st-build22.08.240101"
        /**
         * Stays Int.MAX_VALUE until getLocalVersionsFile copies VERSIONS.LOCAL.MODPACK here.
         */
        var MODPACK_VERSION         = Int.MAX_VALUE
        var UUID                    = ""
    }

    /**
     * [links] Объект с ссылками на файлы, новости, (L)cache и т.д. - берем json файл с ссылками
     * с сайта [data] и пихаем в этот объект
     *
     */
    object URLS {
        /**
         * Each field except VK starts empty, and all except CLIENT and TEST_CLIENT are overwritten
         * by a successful getLinks. Until then, code reading them gets "".
         */
        var FILES           = ""
        var LITE_CACHE      = ""
        var FULL_CACHE      = ""
        var VERSIONS        = ""
        var GAME_SETTINGS   = ""
        var NEWS            = ""
        var SERVERS         = ""
        /**
         * The only field with a non-empty starting value, used until getLinks replaces it from
         * "URL_VK".
         */
        var VK              = "https://community.example/group"
        var MODPACK         = ""
        var BACKUP          = ""
        var CONFIG          = ""
        var LAUNCHER        = ""
        var REFERAL         = ""
        var CLIENT          = ""
        var TEST_CLIENT     = ""
    }

    /**
     * [VERSIONS] Локальные и серверные версии файлов
     *
     */
    object VERSIONS {
        object LOCAL {
            /**
             * getLocalVersionsFile sets only FILES and MODPACK here. The other fields keep
             * Int.MAX_VALUE unless code outside these methods writes them.
             */
            var FILES       = Int.MAX_VALUE
            var MODPACK     = Int.MAX_VALUE
            var CLIENT      = Int.MAX_VALUE
            var TEST_CLIENT = Int.MAX_VALUE
        }

        object SERVER {
            /**
             * None of these fields is written by the methods above, and they keep their starting
             * values until other code sets them.
             */
            var FILES       = Int.MAX_VALUE
            var MODPACK     = Int.MAX_VALUE
            var CLIENT      = Int.MAX_VALUE
            var TEST_CLIENT = Int.MAX_VALUE
            var LAUNCHER    = ""
        }
    }

    /**
     * [DATA] Списки файлов и модпака в формате JSON
     *
     */
    object DATA {
        /**
         * Both arrays start empty and are not filled by the methods above.
         */
        var FILES          = JSONArray()
        var MODPACK        = JSONArray()
    }
}

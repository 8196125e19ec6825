/*
 * Runs the launcher's main screen: a toolbar, a four-page ViewPager and a bottom navigation bar
 * kept in step with each other, plus a gesture overlay that opens a dialog when a circle is drawn.
 * On creation it starts UuidWorker on an IO coroutine to get the client id and, on a first launch,
 * post it to a referral URL. It then reads local build versions from vrs.json and copies a saved
 * nickname into settings.ini when that file has none. Versions, ids and links live in the shared
 * Utilities objects VERSIONS, CLIENT_DATA and URLS, which this activity both reads and writes.
 * onActivityResult with request code 0 records the server client version in vrs.json after an
 * install succeeds.
 */
package com.cyterel.launcher.ui.activities.main

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.gesture.Gesture
import android.gesture.GestureLibraries
import android.gesture.GestureLibrary
import android.gesture.GestureOverlayView
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.welrovan.core.ui.activities.main.MainPagerAdapter
import com.welrovan.core.ui.dialogs.ChangeNicknameDialog
import com.welrovan.core.ui.dialogs.PlayToDialog
import com.welrovan.core.utils.INIFile
import com.welrovan.core.utils.Utilities
import com.welrovan.core.utils.Utilities.CLIENT_DATA
import com.welrovan.core.utils.Utilities.LogLevel
import com.welrovan.core.utils.Utilities.URLS
import com.welrovan.core.utils.Utilities.VERSIONS
import com.welrovan.core.utils.Utilities.getLinks
import com.welrovan.core.utils.Utilities.isNetworkAvailable
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.client.core.R
import com.cyterel.launcher.ui.activities.splash.SplashActivity
import com.cyterel.launcher.ui.fragments.donate.DonateFragment
import com.cyterel.launcher.ui.fragments.news.NewsFragment
import com.cyterel.launcher.ui.fragments.play.PlayFragment
import com.cyterel.launcher.ui.fragments.settings.SettingsFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.UUID
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

/**
 * The layout is passed to the constructor and inflated during super.onCreate, so findViewById
 * works right after it. The activity registers itself as the gesture listener only if the raw
 * gesture library loads.
 */
class MainActivity : AppCompatActivity(R.layout.activity_main), GestureOverlayView.OnGesturePerformedListener {
    /**
     * Declared native. Its result is appended to URLS.REFERAL to form the referral endpoint used
     * in UuidWorker.
     */
    external fun getReferalUrl(): String
    companion object {
        @JvmStatic
        fun hideKeyboard(activity: MainActivity) {
            val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val currentFocusedView: View = activity.window.decorView
            inputManager.hideSoftInputFromWindow(currentFocusedView.windowToken, 0)
        }
    }

    /**
     * Holds the activity and the preferences passed in by onCreate. execute blocks on the
     * advertising-id lookup and the HTTPS request, so it must run off the main thread. Its catch
     * blocks log exceptions and report them to Crashlytics instead of letting them reach the
     * launching coroutine.
     */
    private class UuidWorker(private val activity: MainActivity, private val preferences: SharedPreferences) {
        suspend fun execute() {
            try {
                // IOException and GooglePlayServicesNotAvailableException each jump to their own
                // catch below. In both cases CLIENT_DATA.UUID is not set on this line.
                val info = AdvertisingIdClient.getAdvertisingIdInfo(activity.applicationContext)
                CLIENT_DATA.UUID = info.id
                if (activity.isNetworkAvailable()) {
                    try {
                        val isNewUser = preferences.getBoolean("is_first_startup", true)
                        if (isNewUser) {
                            if (URLS.REFERAL.isBlank()) getLinks(activity)
                            val url = URLS.REFERAL + activity.getReferalUrl()
                            val connection = URL(url).openConnection() as HttpsURLConnection
                            connection.requestMethod = "POST"
                            connection.setRequestProperty("User-Agent", "Mozilla/5.0")
                            connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5")
                            connection.doOutput = true
                            // The body is form-style text with a single uuid field. writeBytes
                            // writes only the low byte of each character, which is enough for an
                            // id made of ASCII characters.
                            DataOutputStream(connection.outputStream).use { stream ->
                                stream.writeBytes("uuid=${CLIENT_DATA.UUID}")
                                stream.flush()
                            }
                            // The request goes out only when the response is read.
                            Utilities.writeLog(LogLevel.INFO, "Referral response code: ${connection.responseCode}")
                            connection.disconnect()

                            // This edits the same "cyterel-settings" file that preferences reads
                            // from.
                            val editor = activity.getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).edit()
                            // The first-startup flag is cleared only after the request was
                            // answered without an exception. A failed request leaves it true, so
                            // the referral is retried on the next launch.
                            editor.putBoolean("is_first_startup", false)
                            editor.apply()
                        }
                    }
                    catch (e: Exception) {
                        Utilities.writeLog(LogLevel.ERROR, e.toString())
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
                // Compares the saved id with the new one before it is overwritten below. A missing
                // key, as on a first run, never sets the flag, and this code never clears it.
                // Example: saved "a" and new "b" set IS_UUID_CHANGED; saved "a" and new "a" leave
                // it unchanged.
                if (preferences.contains("uuid") &&
                    preferences.getString("uuid", "") != CLIENT_DATA.UUID
                ) CLIENT_DATA.IS_UUID_CHANGED = true

                // Runs even when the network is down or the referral request failed, so the saved
                // uuid follows the latest advertising id whenever the lookup succeeds.
                val editor = activity.getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).edit()
                editor.putString("uuid", CLIENT_DATA.UUID)
                editor.apply()
            }
            catch (e: IOException) {
                // Toasts must be shown on the main thread, hence the Main dispatcher. The toast is
                // centered only below Android R, because setGravity has no effect on text toasts
                // from R onward.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) CoroutineScope(Dispatchers.Main).launch {
                    Toast.makeText(activity, "Сервисы Google Play недоступны.", Toast.LENGTH_LONG).show()
                }
                else CoroutineScope(Dispatchers.Main).launch {
                    val toast = Toast.makeText(activity, "Сервисы Google Play недоступны.", Toast.LENGTH_LONG)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }
                Utilities.writeLog(LogLevel.ERROR, e.toString())
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            catch (e: GooglePlayServicesNotAvailableException) {
                // Without an advertising id, a UUID kept in external storage is used instead
                try {
                    // The file sits in the root of external storage. Reading it back on later
                    // launches keeps the same id across runs. A random UUID is generated and
                    // written only when the file is absent.
                    val path = File(
                        Environment.getExternalStorageDirectory(),
                        "com.google.android.gms"
                    )
                    if (path.exists()) CLIENT_DATA.UUID = path.readText()
                    else {
                        CLIENT_DATA.UUID = UUID.randomUUID().toString()
                        path.writeText(CLIENT_DATA.UUID)
                    }
                    Utilities.writeLog(LogLevel.INFO, "UUID received successfully")
                }
                catch (e: Exception) {
                    Utilities.writeLog(LogLevel.ERROR, e.toString())
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
                // Logs the Play services exception after the fallback, whether or not the file
                // step succeeded.
                Utilities.writeLog(LogLevel.ERROR, e.toString())
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            catch (e: Exception) {
                Utilities.writeLog(LogLevel.ERROR, e.toString())
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * The views, the gesture library and the adapter are assigned in onCreate. Reading them before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var navView: BottomNavigationView
    lateinit var navPager: ViewPager
    lateinit var toolbar: Toolbar
    lateinit var gestureLibrary: GestureLibrary
    lateinit var mainPagerAdapter: MainPagerAdapter

    /**
     * Only request code 0 is handled; other codes reach just the superclass. On RESULT_OK it
     * merges the server client version into vrs.json, deletes the downloaded client.apk and shows
     * a success toast. Any other result shows a failure toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0) {
            val message: String
            if (resultCode == RESULT_OK) {
                try {
                    val dir = File(Environment.getExternalStorageDirectory(),
                        "Android/data/com.cyterel.game/files")
                    // If the directories can't be created, writeText below throws and the catch
                    // logs it. The APK is still deleted and the success message is still shown.
                    if (!dir.exists()) dir.mkdirs()
                    val vrsFile = File(dir, "vrs.json")

                    // When the file exists, other keys such as files and modpack are kept and only
                    // client is replaced. Example: {"files":3,"client":1,"testclient":2} with a
                    // server client of 5 becomes {"files":3,"client":5}.
                    vrsFile.writeText(
                        (if (vrsFile.exists()) {
                            val json = JSONObject(vrsFile.readText())
                            json.put("client", VERSIONS.SERVER.CLIENT)
                            // Dropping "testclient" means the next onCreate leaves
                            // VERSIONS.LOCAL.TEST_CLIENT unchanged.
                            json.remove("testclient")
                            json
                        } else JSONObject().put("client", VERSIONS.SERVER.CLIENT)).toString()
                    )
                }
                catch (e: Exception) {
                    Utilities.writeLog(LogLevel.ERROR, e.toString())
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
                // The installer file is removed after a successful install, even if updating
                // vrs.json failed.
                val appApkFile = File(getExternalFilesDir(null), "client.apk")
                if (appApkFile.exists()) appApkFile.delete()
                message = "Клиент был успешно установлен! " +
                        "Теперь вы можете начать играть."
            }
            else message = "Клиент не был установлен! Повторите попытку"

            // The toast is centered only below Android R, like the toast in UuidWorker.
            val toast = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                Toast.makeText(this, message, Toast.LENGTH_LONG)
            else Toast.makeText(this, message, Toast.LENGTH_LONG)
                .apply { setGravity(Gravity.CENTER, 0, 0) }
            toast.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // UuidWorker edits this same file, and the nickname is read from it below.
        val sharedPreferences = getSharedPreferences("cyterel-settings", MODE_PRIVATE)
        val worker = UuidWorker(this, sharedPreferences)

        // The advertising-id lookup and network request block, so they run off the main thread.
        // onCreate does not wait, so CLIENT_DATA.UUID may still be unset while the rest of it runs.
        CoroutineScope(Dispatchers.IO).launch {
            worker.execute()
        }

        val settingsPath = "${Environment.getExternalStorageDirectory()}/Android/data/com.cyterel.game/files/SAMP/settings.ini"
        val settingsManager = INIFile(this, settingsPath)

        // Copies the nickname only when settings.ini has no client name and a nickname was saved
        // before. The blank check further down then finds a name and skips the nickname dialog.
        if (settingsManager.getStringProperty("client", "name")
                .isBlank() &&
            sharedPreferences.contains("nickname")) {

            settingsManager.setStringProperty("client",
                "name",
                sharedPreferences.getString("nickname", ""),
                null)
            settingsManager.save()
        }

        // files, client and modpack are each read in their own try, so a missing key leaves that
        // VERSIONS.LOCAL field unchanged while later keys are still read. testclient has no inner
        // try: if it is absent, the outer catch swallows the error after MODPACK_VERSION has
        // already been copied. A missing or malformed vrs.json skips all of this without logging.
        try {
            Utilities.writeLog(LogLevel.INFO, "Getting a local file with the versions of the assemblies")
            val jsonString = File("${Environment.getExternalStorageDirectory()}/Android/data/com.cyterel.game/files/vrs.json").readText()
            val json = JSONObject(jsonString)

            try {
                VERSIONS.LOCAL.FILES = json.getInt("files")
            } catch (e: Exception) { }

            try {
                VERSIONS.LOCAL.CLIENT = json.getInt("client")
            } catch (e: Exception) { }

            try {
                VERSIONS.LOCAL.MODPACK = json.getInt("modpack")
            } catch (e: Exception) { }

            CLIENT_DATA.MODPACK_VERSION = VERSIONS.LOCAL.MODPACK
            VERSIONS.LOCAL.TEST_CLIENT = json.getInt("testclient")
        }
        catch (e: Exception) { }

        toolbar = findViewById(R.id.toolbar)
        navPager = findViewById(R.id.nav_pager)
        navView = findViewById(R.id.nav_view)
        val gesturesView: GestureOverlayView = findViewById(R.id.gestures)

        setSupportActionBar(toolbar)

        // load returns false when the resource can't be read. In that case no listener is attached
        // and onGesturePerformed never runs.
        gestureLibrary = GestureLibraries.fromRawResource(this, R.raw.gestures)
        if (gestureLibrary.load()) gesturesView.addOnGesturePerformedListener(this)

        // The order of these calls fixes page indices 0 to 3. The navigation mapping below and
        // navView.menu.getItem(position) in onPageSelected both rely on the menu items being in
        // the same order.
        mainPagerAdapter = MainPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        mainPagerAdapter.addFragment(R.drawable.ic_favorite_white, R.string.title_news, NewsFragment())
        mainPagerAdapter.addFragment(R.drawable.ic_gamepad_white, R.string.our_servers, PlayFragment())
        mainPagerAdapter.addFragment(R.drawable.ic_donate_white, R.string.replenish_account, DonateFragment())
        mainPagerAdapter.addFragment(R.drawable.ic_settings_white, R.string.title_settings, SettingsFragment())

        toolbar.post { setTitle(mainPagerAdapter.getTitle(0)) }

        toolbar.setLogo(mainPagerAdapter.getIcon(0))

        // The page limit equals the page count, so all four fragments stay created while the user
        // switches pages. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible one is
        // resumed.
        navPager.offscreenPageLimit = mainPagerAdapter.count
        navPager.adapter = mainPagerAdapter

        // This fires both for swipes and for currentItem changes made by the navigation listener,
        // so the title, logo and checked item are updated in one place.
        navPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                hideKeyboard(this@MainActivity)
                toolbar.setTitle(mainPagerAdapter.getTitle(position))
                toolbar.setLogo(mainPagerAdapter.getIcon(position))
                navView.menu.getItem(position).isChecked = true
            }
        })
        // Returns false so the bar does not mark the tapped item itself. onPageSelected sets the
        // checked state once the pager moves. An unknown id changes nothing.
        navView.setOnNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.navigation_news -> navPager.currentItem = 0
                R.id.navigation_play -> navPager.currentItem = 1
                R.id.navigation_donate -> navPager.currentItem = 2
                R.id.navigation_settings -> navPager.currentItem = 3
            }
            false
        }

        // Reads the in-memory value, which includes any nickname copied above. The isFinishing
        // check keeps the dialog from showing on an activity that is closing.
        if (settingsManager.getStringProperty("client", "name").isBlank())
            if (!isFinishing) ChangeNicknameDialog().showDialog(this, true)

        // The prompt appears only when the remote version is non-blank and differs from "4.0.9",
        // the network is available, and an update URL is known.
        if (VERSIONS.SERVER.LAUNCHER != "4.0.9" &&
            VERSIONS.SERVER.LAUNCHER.isNotBlank() &&
            Utilities.NETWORK_STATUS &&
            URLS.LAUNCHER.isNotBlank()
        ) {
            val builder = AlertDialog.Builder(
                ContextThemeWrapper(this,
                    R.style.CustomAlertDialog)
                )
            val dialog = builder
                .setMessage("Доступно новое обновление для лаунчера.")
                .setPositiveButton("Установить") { dialogInterface, _ ->
                    val downloadIntent = Intent(this, SplashActivity::class.java)
                        .putExtra("install_type", 6)
                    // Passes install type 6 to SplashActivity, then finishes this activity so it
                    // is not left underneath the update flow.
                    startActivity(downloadIntent)
                    finish()
                    dialogInterface.dismiss()
                }
                .setNegativeButton(R.string.cancel, DismissClickListener)

                .create()

            dialog.show()
        }
    }

    /**
     * Only the top prediction is checked: it must be named circle, score above 1.0, and the
     * activity must not be finishing. Example: a top match of circle at 0.8 is ignored even when
     * nothing else scores higher.
     */
    override fun onGesturePerformed(overlay: GestureOverlayView, gesture: Gesture) {
        val predictions = gestureLibrary.recognize(gesture)
        if (predictions.size > 0) {
            val prediction = predictions[0]
            if (prediction.score > 1.0 && prediction.name == "circle" && !isFinishing) {
                PlayToDialog().showDialog(this)
            }
        }
    }

    /**
     * It has no state, so one shared object can serve as the cancel button of any dialog.
     */
    object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Opens URLS.VK with ACTION_VIEW and returns true to consume the click. If no app can handle
     * the URI, startActivity throws ActivityNotFoundException.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.open_vk) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(URLS.VK)
            startActivity(intent)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returning true shows the inflated toolbar menu. Its open_vk item is handled in
     * onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.toolbar, menu)
        return true
    }
}

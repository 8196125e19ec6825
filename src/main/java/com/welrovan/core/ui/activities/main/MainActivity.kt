/*
 * Hosts the launcher's main screen: four pages in a ViewPager, a bottom navigation bar kept in
 * step with them, a toolbar menu and a gesture overlay. onCreate starts a background coroutine
 * that loads the advertising id into CLIENT_DATA.UUID, reports its hash once on first start, and
 * flags whether the id changed since the last run. onCreate does not wait for that coroutine; the
 * main thread goes on to copy the saved nickname into the SAMP settings.ini, load version data,
 * wire navigation, and possibly prompt for a nickname or a launcher update. A circle gesture opens
 * PlayToDialog, and a granted microphone permission resumes a pending server connection.
 */
package com.welrovan.core.ui.activities.main

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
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
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
import androidx.viewpager.widget.ViewPager
import com.client.core.R
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welrovan.core.ui.activities.splash.SplashActivity
import com.welrovan.core.ui.dialogs.ChangeNicknameDialog
import com.welrovan.core.ui.dialogs.PlayToDialog
import com.welrovan.core.ui.fragments.donate.DonateFragment
import com.welrovan.core.ui.fragments.news.NewsFragment
import com.welrovan.core.ui.fragments.play.PlayFragment
import com.welrovan.core.ui.fragments.settings.SettingsFragment
import com.welrovan.core.utils.Coroutines
import com.welrovan.core.utils.INIFile
import com.welrovan.core.utils.Utilities
import com.welrovan.core.utils.Utilities.CLIENT_DATA
import com.welrovan.core.utils.Utilities.LogLevel
import com.welrovan.core.utils.Utilities.NETWORK_STATUS
import com.welrovan.core.utils.Utilities.PERMISSION_ALLOW_SERVER
import com.welrovan.core.utils.Utilities.URLS
import com.welrovan.core.utils.Utilities.VERSIONS
import com.welrovan.core.utils.Utilities.connectToServer
import com.welrovan.core.utils.Utilities.getLinks
import com.welrovan.core.utils.Utilities.getLocalVersionsFile
import com.welrovan.core.utils.Utilities.isNetworkAvailable
import com.welrovan.core.utils.Utilities.writeLog
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.math.BigInteger
import java.net.URL
import java.security.MessageDigest
import java.util.UUID
import javax.net.ssl.HttpsURLConnection

/**
 * Implements OnGesturePerformedListener so it can register itself on the overlay; every lateinit
 * field is assigned in onCreate or setupNavigation before any listener that reads it can fire.
 */
class MainActivity : AppCompatActivity(R.layout.activity_main), GestureOverlayView.OnGesturePerformedListener {
    private lateinit var mMainPagerAdapter: MainPagerAdapter
    private lateinit var mToolbar: Toolbar
    private lateinit var mNavView: BottomNavigationView
    private lateinit var mNavPager: ViewPager
    /**
     * Loaded from R.raw.gestures; if load() returns false the listener is never added, so
     * onGesturePerformed never runs against an unloaded library.
     */
    private lateinit var mGestureLib: GestureLibrary

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same preferences file holds is_first_startup, uuid and nickname, and it is read both
        // inside the IO coroutine and on the main thread below.
        val sharedPreferences = getSharedPreferences("cyterel-settings", MODE_PRIVATE)
        // Runs off the main thread because getAdvertisingIdInfo and the HTTPS POST block, so
        // CLIENT_DATA.UUID may still be unset while the UI setup below runs.
        Coroutines.io {
            try {
                // On failure one of the catch branches below takes over: IOException and
                // repairable errors show a toast, and the not-available error falls back to a
                // file-based id.
                CLIENT_DATA.UUID = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext).id.toString()
                if (this@MainActivity.isNetworkAvailable()) {
                    try {
                        // On first start, report the hashed device id to the referral endpoint
                        if (sharedPreferences.getBoolean("is_first_startup", true)) {
                            // The referral URL is fetched only when it is blank; if it is still
                            // blank, URL() throws, the inner catch logs it, and is_first_startup
                            // stays true so the report retries next launch.
                            if (URLS.REFERAL.isBlank()) getLinks(this@MainActivity)
                            val website = URLS.REFERAL
                            val obj = URL(website)
                            val con = obj.openConnection() as HttpsURLConnection
                            con.requestMethod = "POST"
                            con.setRequestProperty("User-Agent", "Mozilla/5.0")
                            con.setRequestProperty("Accept-Language", "en-US,en;q=0.5")
                            con.doOutput = true
                            // Hex is padded to 32 digits because BigInteger drops leading zeros,
                            // e.g. a digest whose first byte is 0x0a yields 31 hex digits and
                            // gains one leading 0.
                            val urlParameters = "uuid=" + BigInteger(1, MessageDigest.getInstance("MD5").digest(CLIENT_DATA.UUID.toByteArray())).toString(16).padStart(32, '0')
                            DataOutputStream(con.outputStream).use { wr -> wr.writeBytes(urlParameters); wr.flush() }
                            // The request goes out only when the response is read.
                            writeLog(LogLevel.INFO, "Referral report sent; Response Code: ${con.responseCode}")
                            con.disconnect()
                            // Reached only when the request and reading the response code did not
                            // throw, so a failed report is attempted again on the next start.
                            sharedPreferences.edit().putBoolean("is_first_startup", false).apply()
                        }
                    } catch (ex: Exception) {
                        writeLog(LogLevel.ERROR, ex.toString())
                    }
                }
                // A change is flagged only when an id was stored before and differs; on the first
                // run there is no key, so IS_UUID_CHANGED is left as it was, and the current id is
                // then stored.
                if (sharedPreferences.contains("uuid") && sharedPreferences.getString("uuid", "") != CLIENT_DATA.UUID)
                    CLIENT_DATA.IS_UUID_CHANGED = true
                sharedPreferences.edit().putString("uuid", CLIENT_DATA.UUID).apply()
            } catch (ex: IOException) {
                // setGravity is applied only below Android 11, since text toasts ignore it from
                // that version on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Coroutines.main { Toast.makeText(this@MainActivity, "Сервисы Google Play недоступны.", Toast.LENGTH_LONG).show() }
                else Coroutines.main {
                    val toast = Toast.makeText(this@MainActivity, "Сервисы Google Play недоступны.", Toast.LENGTH_LONG)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }
                writeLog(LogLevel.ERROR, ex.toString())
            } catch (ex: GooglePlayServicesNotAvailableException) {
                // Without Play services, keep a locally generated id on external storage
                try {
                    // The path is a plain file whose text is the id, so once written the same id
                    // is read back on later launches; this branch skips the referral report and
                    // the uuid change check.
                    val folder = File(Environment.getExternalStorageDirectory(), "CyteRel/com.google.android.gms")
                    if (folder.exists()) CLIENT_DATA.UUID = folder.readText()
                    else {
                        CLIENT_DATA.UUID = UUID.randomUUID().toString()
                        folder.parentFile?.mkdirs()
                        folder.writeText(CLIENT_DATA.UUID)
                    }
                    writeLog(LogLevel.INFO, "UUID received successfully")
                } catch (ex: Exception) {
                    writeLog(LogLevel.ERROR, ex.toString())
                }
                writeLog(LogLevel.ERROR, ex.toString())
            } catch (ex: GooglePlayServicesRepairableException) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Coroutines.main { Toast.makeText(this@MainActivity, "Произошла исправимая ошибка при подключении к сервисам Google Play.", Toast.LENGTH_LONG).show() }
                else Coroutines.main {
                    val toast = Toast.makeText(this@MainActivity, "Произошла исправимая ошибка при подключении к сервисам Google Play.", Toast.LENGTH_LONG)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }
                writeLog(LogLevel.ERROR, ex.toString())
            } catch (ex: Exception) { writeLog(LogLevel.ERROR, ex.toString()) }
        }
        // The saved nickname fills client/name in the game's settings.ini only when that entry is
        // blank, so a name already present in the ini is never overwritten.
        val sampSettings = INIFile(this, Environment.getExternalStorageDirectory().toString() + "/CyteRel/SAMP/settings.ini")
        if (sampSettings.getStringProperty("client", "name").isBlank() && sharedPreferences.contains("nickname")) {
            sampSettings.setStringProperty("client", "name", sharedPreferences.getString("nickname", ""), null)
            sampSettings.save()
        }
        getLocalVersionsFile(this)
        mToolbar = findViewById(R.id.toolbar)
        mNavPager = findViewById(R.id.nav_pager)
        mNavView = findViewById(R.id.nav_view)
        val gestures = findViewById<GestureOverlayView>(R.id.gestures)
        setSupportActionBar(mToolbar)
        mGestureLib = GestureLibraries.fromRawResource(this@MainActivity, R.raw.gestures)
        if (mGestureLib.load()) gestures.addOnGesturePerformedListener(this@MainActivity)
        // Must come after the findViewById calls and setSupportActionBar, since setupNavigation
        // uses mToolbar, mNavPager and mNavView.
        setupNavigation()

        // The ini is read again after the copy above, so the dialog shows only when neither the
        // ini nor the preferences held a name; isFinishing avoids showing it on a closing
        // activity.
        if (sampSettings.getStringProperty("client", "name").isBlank() && !isFinishing) ChangeNicknameDialog().showDialog(this, true)

        // Prompts only when the server's launcher version is known and differs from the version
        // string in this check, the network flag is set, and an install URL exists.
        if (VERSIONS.SERVER.LAUNCHER != "0.1.43-st-build22.08.240101" && VERSIONS.SERVER.LAUNCHER.isNotBlank() && NETWORK_STATUS && URLS.LAUNCHER.isNotBlank()) {
            val builder = AlertDialog.Builder(ContextThemeWrapper(this@MainActivity, R.style.CustomAlertDialog))
            builder.setMessage("Доступно новое обновление для лаунчера.").setPositiveButton("Установить") { dialogInterface, _ ->
                val intent = Intent(this, SplashActivity::class.java)
                // Hands install_type 6 to SplashActivity and finishes this activity, so the update
                // continues from there.
                intent.putExtra("install_type", 6)
                startActivity(intent)
                finish()
                dialogInterface.dismiss()
            }.setNegativeButton(R.string.cancel) { dialogInterface, _ -> dialogInterface.dismiss() }
            builder.create().show()
        }
    }

    private fun setupNavigation() {
        // With this behavior only the visible page is resumed; since offscreenPageLimit is set to
        // the page count below, all four fragments stay created while just one is resumed.
        mMainPagerAdapter = MainPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        // The add order fixes page indices 0 to 3, which must match both the item ids mapped in
        // the nav listener and the menu item order used by getItem(position).
        mMainPagerAdapter.addFragment(R.drawable.ic_favorite_white, R.string.title_news, NewsFragment())
        mMainPagerAdapter.addFragment(R.drawable.ic_gamepad_white, R.string.our_servers, PlayFragment())
        mMainPagerAdapter.addFragment(R.drawable.ic_donate_white, R.string.replenish_account, DonateFragment())
        mMainPagerAdapter.addFragment(R.drawable.ic_settings_white, R.string.title_settings, SettingsFragment())
        // The title is posted to the toolbar's queue, so it is applied after onCreate returns; the
        // logo is set at once.
        mToolbar.post { setTitle(mMainPagerAdapter.getTitle(0)) }
        mToolbar.setLogo(mMainPagerAdapter.getIcon(0))
        mNavPager.offscreenPageLimit = mMainPagerAdapter.count
        mNavPager.adapter = mMainPagerAdapter
        mNavPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                hideKeyboard()
                mToolbar.setTitle(mMainPagerAdapter.getTitle(position))
                mToolbar.setLogo(mMainPagerAdapter.getIcon(position))
                // Relies on menu item order matching page order; checking the item here keeps the
                // bar in step after a swipe.
                val item = mNavView.menu.getItem(position)
                item.isChecked = true
            }

            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
        mNavView.setOnNavigationItemSelectedListener { menuItem: MenuItem ->
            when (menuItem.itemId) {
                R.id.navigation_news -> mNavPager.setCurrentItem(0)
                R.id.navigation_play -> mNavPager.setCurrentItem(1)
                R.id.navigation_donate -> mNavPager.setCurrentItem(2)
                R.id.navigation_settings -> mNavPager.setCurrentItem(3)
            }
            // Returning false stops the nav view from checking the item itself; the item becomes
            // checked only through onPageSelected when the pager actually changes page.
            false
        }
    }

    private fun hideKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the decor view's window token, so the keyboard hides whichever view in the window
        // has focus.
        inputMethodManager.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.toolbar, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.open_vk) {
            // Opens URLS.VK with whatever app handles ACTION_VIEW for that Uri.
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(URLS.VK))
            startActivity(browserIntent)
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onGesturePerformed(overlay: GestureOverlayView, gesture: Gesture) {
        // Predictions come back best score first, so only index 0 is checked, and it must be named
        // circle and score above 1.0.
        val predictions = mGestureLib.recognize(gesture)
        if (predictions.size > 0) {
            val prediction = predictions[0]
            if (prediction.score > 1.0 && prediction.name == "circle") if (!isFinishing) PlayToDialog().showDialog(this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the first entry of grantResults for the microphone request is checked.
        if (requestCode == Utilities.PERMISSIONS_REQUEST_RECORD_AUDIO && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            // Resumes a connection held back for the permission request, only when
            // REQUEST_PERMISSION is set and PERMISSION_ALLOW_SERVER holds a non-blank address.
            if (Utilities.REQUEST_PERMISSION && !Utilities.PERMISSION_ALLOW_SERVER.address.isBlank()) connectToServer(this, PERMISSION_ALLOW_SERVER)
    }
}

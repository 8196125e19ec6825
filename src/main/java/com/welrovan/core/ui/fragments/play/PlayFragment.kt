/*
 * Shows the server list and the current news item, and decides what happens when a server is
 * tapped. Views are bound in onViewCreated, and the view model's servers and actualNews LiveData
 * fill the adapter and the news card. Swipe-to-refresh and a one-minute Timer both call
 * loadServers again, and mTimerStopped, set by onStop and onResume, pauses the timer's reloads
 * without cancelling it. A tap runs a chain of checks: a file on external storage, local and
 * server version numbers in Utilities, a shared-preferences flag and the RECORD_AUDIO permission.
 * The first check that fails shows an AlertDialog and ends the chain; if none fails, PlayDialog
 * opens.
 */
package com.welrovan.core.ui.fragments.play

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ListView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.app.ActivityCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.client.core.R
import com.welrovan.core.ui.activities.splash.SplashActivity
import com.welrovan.core.ui.dialogs.NewsDialog
import com.welrovan.core.ui.dialogs.PlayDialog
import com.welrovan.core.utils.Coroutines
import com.welrovan.core.utils.Utilities
import com.welrovan.core.utils.Utilities.isNetworkAvailable
import java.io.File
import java.util.Timer
import java.util.TimerTask

class PlayFragment : Fragment(R.layout.fragment_play) {
    /**
     * Captured once in onViewCreated and then read by the click handler, the dialogs and the timer
     * task; being lateinit, any read before onViewCreated throws.
     */
    private lateinit var mValidContext: Context

    private lateinit var mViewModel: PlayViewModel
    private lateinit var mServersAdapter: ServersAdapter

    private lateinit var mImageNews: AppCompatImageView
    private lateinit var mNameNews: AppCompatTextView
    private lateinit var mDescNews: AppCompatTextView
    private lateinit var mBackgroundNews: RelativeLayout

    /**
     * Volatile because onStop and onResume write it on the main thread while the Timer's own
     * thread reads it in run.
     */
    @Volatile private var mTimerStopped: Boolean = false
    /**
     * Kept so onDestroyView can cancel it; null until onActivityCreated runs.
     */
    private var mTimer: Timer? = null

    private lateinit var mRefreshServers: SwipeRefreshLayout

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // ViewModelProvider(this) scopes the view model to the fragment, not the activity.
        mViewModel = ViewModelProvider(this).get(PlayViewModel::class.java)
        mValidContext = requireContext()

        val activity = requireActivity()

        val listViewServers = view.findViewById<ListView>(R.id.listview_servers)

        // refresh
        mRefreshServers = view.findViewById(R.id.refresh_servers) as SwipeRefreshLayout

        // news
        mImageNews = view.findViewById(R.id.image_news) as AppCompatImageView
        mNameNews = view.findViewById(R.id.play_news_name) as AppCompatTextView
        mDescNews = view.findViewById(R.id.play_news_desc) as AppCompatTextView
        mBackgroundNews = view.findViewById(R.id.layout_news) as RelativeLayout

        // The spinner is shown up front, and only the servers observer turns it off, both for this
        // first load and after swipe refreshes.
        mRefreshServers.isRefreshing = true

        // Both loads start before the observers are attached below; LiveData still hands its
        // latest value to an observer registered later, so an early result is not lost.
        mViewModel.loadServers(mValidContext)
        mViewModel.loadActualNews(mValidContext)

        // Starts empty and is filled only by the servers observer.
        mServersAdapter = ServersAdapter(mValidContext, ArrayList())
        listViewServers.adapter = mServersAdapter

        // If getItem returns null for the position, the tap does nothing.
        listViewServers.setOnItemClickListener { _, _, position, _ ->
            mServersAdapter.getItem(position)?.let { server ->
                Coroutines.io {
                    // The existence of this file under the external storage root is the first
                    // check, made before any network or version state is looked at.
                    var s = File(
                        Environment.getExternalStorageDirectory(),
                        "CyteRel/texdb/player.img"
                    )

                    // Missing file: accepting restarts SplashActivity with install_type 0 and
                    // finishes this activity, while cancel only closes the dialog.
                    if (!s.exists()) {
                        val contextThemeWrapper = ContextThemeWrapper(mValidContext, R.style.CustomAlertDialog)
                        val dialog = AlertDialog.Builder(contextThemeWrapper)
                            .setMessage(
                                "Для игры на наших серверах необходимо установить игру и дополнительные файлы."
                            )
                            .setPositiveButton(
                                "Установить",
                                DialogInterface.OnClickListener { dialog, _ ->
                                    activity.startActivity(
                                        Intent(mValidContext, SplashActivity::class.java).apply {
                                            this.putExtra("install_type", 0)
                                        }
                                    )
                                    activity.finish()

                                    dialog.dismiss()
                                }
                            )
                            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }

                            Coroutines.main {
                                val mainDialog = dialog.create()
                                mainDialog.show()
                            }

                        // return@io leaves only this block; every branch that shows a dialog
                        // returns, so a tap raises at most one prompt.
                        return@io
                    } else if (s.exists() && Utilities.VERSIONS.LOCAL.FILES == Int.MAX_VALUE) {
                        val contextThemeWrapper = ContextThemeWrapper(mValidContext, R.style.CustomAlertDialog)
                        val dialog = AlertDialog.Builder(contextThemeWrapper)
                            .setMessage(
                                "Для игры на наших серверах необходимо установить дополнительные файлы."
                            )
                            .setPositiveButton(
                                "Установить",
                                DialogInterface.OnClickListener { dialog, _ ->
                                    activity.startActivity(
                                        Intent(mValidContext, SplashActivity::class.java).apply {
                                            this.putExtra("install_type", 1)
                                        }
                                    )
                                    activity.finish()
                                    dialog.dismiss()
                                }
                            )
                            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }

                        Coroutines.main {
                            val mainDialog = dialog.create()
                            mainDialog.show()
                        }

                        return@io
                    }

                    // The version checks below run only while NETWORK_STATUS is true; when it is
                    // false the tap goes straight to the permission check.
                    Utilities.writeLog(Utilities.LogLevel.INFO, "Network status: ${Utilities.NETWORK_STATUS}")
                    if (Utilities.NETWORK_STATUS) {
                        // Prompts only when the versions differ and neither is Int.MAX_VALUE; e.g.
                        // LOCAL 3 with SERVER 4 prompts, but LOCAL 3 with SERVER Int.MAX_VALUE
                        // does not. Accepting sends update_type 0.
                        if (Utilities.VERSIONS.LOCAL.FILES != Utilities.VERSIONS.SERVER.FILES &&
                            Utilities.VERSIONS.LOCAL.FILES != Int.MAX_VALUE &&
                            Utilities.VERSIONS.SERVER.FILES != Int.MAX_VALUE
                        ) {
                            val dialog = AlertDialog.Builder(ContextThemeWrapper(mValidContext, R.style.CustomAlertDialog))
                                .setMessage("Доступно новое обновление для дополнительных файлов.")
                                .setPositiveButton(
                                    "Установить",
                                    DialogInterface.OnClickListener { dialog, _ ->
                                        activity.startActivity(
                                            Intent(mValidContext, SplashActivity::class.java).apply {
                                                this.putExtra("update_type", 0)
                                            }
                                        )

                                        activity.finish()

                                        dialog.dismiss()
                                    }
                                )
                                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }

                            Coroutines.main {
                                val mainDialog = dialog.create()
                                mainDialog.show()
                            }

                            return@io
                        }

                        // The modpack check also needs modpack_is_installed, read with default
                        // false, so a device that never stored the flag is never offered a modpack
                        // update.
                        val sharedPreferences = mValidContext.getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE)
                        if (Utilities.VERSIONS.LOCAL.MODPACK != Utilities.VERSIONS.SERVER.MODPACK &&
                            Utilities.VERSIONS.LOCAL.MODPACK != Int.MAX_VALUE &&
                            Utilities.VERSIONS.SERVER.MODPACK != Int.MAX_VALUE &&
                            sharedPreferences.getBoolean("modpack_is_installed", false)) {
                            val dialog = AlertDialog.Builder(ContextThemeWrapper(mValidContext, R.style.CustomAlertDialog))
                                .setMessage("Доступно новое обновление для модпака.")
                                .setPositiveButton(
                                    "Установить",
                                    DialogInterface.OnClickListener { dialog, _ ->
                                        activity.startActivity(
                                            Intent(mValidContext, SplashActivity::class.java).apply {
                                                this.putExtra("update_type", 2)
                                            }
                                        )

                                        activity.finish()

                                        dialog.dismiss()
                                    }
                                )
                                .setNegativeButton("Пропустить") { dialog, _ ->
                                    if(!activity.isFinishing) {
                                        // Unlike the other prompts, declining this one still lets
                                        // the player continue: both the skip button and cancelling
                                        // the dialog open PlayDialog for the tapped server, each
                                        // guarded by isFinishing.
                                        PlayDialog().showDialog(activity, server)
                                    }

                                    // dismiss() does not fire the cancel listener, so pressing
                                    // skip opens PlayDialog once, not twice.
                                    dialog.dismiss()
                                }
                                .setOnCancelListener {
                                    if(!activity.isFinishing) {
                                        PlayDialog().showDialog(activity, server)
                                    }
                                }

                            Coroutines.main {
                                val mainDialog = dialog.create()
                                mainDialog.show()
                            }

                            return@io
                        }
                    }

                    // The microphone permission is checked on every tap, after the version checks
                    // have passed or been skipped.
                    if ((ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) !=
                                PackageManager.PERMISSION_GRANTED)
                    ) {
                        val dialog = AlertDialog.Builder(ContextThemeWrapper(mValidContext, R.style.CustomAlertDialog))
                            .setMessage("На сервере используется голосовой чат, для того, чтобы продолжить игру на сервере необходимо разрешить использование приложением микрофона.")
                            .setPositiveButton(
                                "Разрешить",
                                DialogInterface.OnClickListener { dialog, _ ->
                                    Utilities.REQUEST_PERMISSION = true
                                    // The result of requestPermissions goes to the activity's
                                    // onRequestPermissionsResult, not back into this lambda, so
                                    // nothing here opens PlayDialog after a grant; the tapped
                                    // server is left in Utilities.PERMISSION_ALLOW_SERVER.
                                    Utilities.PERMISSION_ALLOW_SERVER = server

                                    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO), Utilities.PERMISSIONS_REQUEST_RECORD_AUDIO)

                                    dialog.dismiss()
                                }
                            )
                            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }

                        Coroutines.main {
                            // Checked on the main thread at show time, since the activity can
                            // start finishing between the tap and this posted block.
                            if (!activity.isFinishing) {
                                val mainDialog = dialog.create()
                                mainDialog.show()
                            }
                        }

                        return@io
                    } else {
                        // All checks passed: PlayDialog opens for the tapped server.
                        Coroutines.main {
                            if (!activity.isFinishing) {
                                PlayDialog().showDialog(activity, server)
                            }
                        }

                        return@io
                    }
                }
            }
        }

        // A swipe only calls loadServers; the spinner is cleared later by the servers observer.
        mRefreshServers.setOnRefreshListener { mViewModel.loadServers(mValidContext) }

        // viewLifecycleOwner removes this observer when the view is destroyed, so a recreated view
        // registers a fresh one instead of stacking duplicates.
        mViewModel.servers.observe(viewLifecycleOwner) { servers ->
            mServersAdapter.clear()
            // clear then addAll replaces the whole list each time, so removed servers disappear
            // too.
            mServersAdapter.addAll(servers)

            if (mRefreshServers.isRefreshing) {
                mRefreshServers.isRefreshing = false
            }
        }

        mViewModel.actualNews.observe(viewLifecycleOwner) { result ->
            if (result.visibility) {
                val roundedDrawable = RoundedBitmapDrawableFactory.create(resources, result.image).apply {
                    // cornerRadius is in pixels, not dp, so the same 65 rounds less visibly on
                    // denser screens.
                    cornerRadius = 65f
                }

                // RippleDrawable needs API 21 (LOLLIPOP); older devices get the rounded image
                // without touch feedback. The null mask keeps the ripple within the content's
                // bounds.
                val drawable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    RippleDrawable(ColorStateList.valueOf(Color.WHITE), roundedDrawable, null)
                } else {
                    roundedDrawable
                }

                // news
                mNameNews.text = result.title
                mDescNews.text = result.description
                mImageNews.background = drawable

                // Set again on every visible news value, replacing the previous listener, so the
                // dialog always shows the latest title and content; a value with visibility false
                // leaves the card as it was.
                mBackgroundNews.setOnClickListener {
                    if (!activity.isFinishing) {
                        val news = NewsDialog()
                        // The dialog gets the plain bitmap wrapped in a BitmapDrawable, without
                        // the rounding or ripple used on the card.
                        news.showDialog(
                            mValidContext,
                            1,
                            null,
                            BitmapDrawable(resources, result.image),
                            result.title,
                            result.content
                        )
                    }
                }

                mBackgroundNews.setVisibility(View.VISIBLE)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Only the reloads stop: the timer keeps firing every minute, and run skips loadServers
        // while this is true.
        mTimerStopped = true
    }

    override fun onResume() {
        super.onResume()
        // Cleared in onResume rather than onStart, so reloads start again only once the fragment
        // is resumed.
        mTimerStopped = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onActivityCreated makes a new timer each time the view is made again.
        mTimer?.cancel()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The timer thread is not a daemon; it fires first 60 seconds after creation and then
        // every 60 seconds at a fixed rate, and it calls loadServers from that thread, not the
        // main thread.
        val timer = Timer("update_servers_data_timer", false)
        mTimer = timer
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // Both conditions are checked on every tick; a tick while offline or stopped is
                // simply skipped, not queued for later.
                if (mValidContext.isNetworkAvailable() && !mTimerStopped) {
                    mViewModel.loadServers(mValidContext)
                }
            }
        }, 60000L, 60000L)
    }
}

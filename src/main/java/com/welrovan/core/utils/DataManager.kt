/*
 * Loads the featured news item, the news list, the server list and the config from the addresses
 * in URLS. Each getter falls back to Cache when there is no network, when getLinks returns false
 * for a blank address, when the body is blank, or when anything throws. Every getter follows the
 * same path: check the network, resolve the address, download the body, parse the JSON, save to
 * Cache, then build model objects. News images are looked up in cacheDir as image_id plus ".jpg",
 * and are otherwise passed to downloadImage with that file. Failures are logged and recorded in
 * Crashlytics before the cached copy is returned.
 */
package com.welrovan.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.client.core.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.welrovan.core.ui.fragments.donate.Config
import com.welrovan.core.ui.fragments.news.ActualNews
import com.welrovan.core.ui.fragments.news.News
import com.welrovan.core.ui.fragments.play.Server
import com.welrovan.core.utils.Utilities.Cache
import com.welrovan.core.utils.Utilities.LogLevel
import com.welrovan.core.utils.Utilities.URLS
import com.welrovan.core.utils.Utilities.downloadImage
import com.welrovan.core.utils.Utilities.getLinks
import com.welrovan.core.utils.Utilities.getPageContent
import com.welrovan.core.utils.Utilities.isNetworkAvailable
import com.welrovan.core.utils.Utilities.writeLog
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

@Suppress("UNUSED")
object DataManager {
    fun getActualNews(context: Context): ActualNews?
    {
        return if (context.isNetworkAvailable()) {
            try {
                // A blank address makes the call try getLinks first; if that returns false the
                // cached item comes back without any request, and an address that is already set
                // skips getLinks entirely.
                if (URLS.NEWS.isBlank()) if (!getLinks(context)) return Cache.loadActualNews(context)
                val stringResponse = getPageContent(context, URLS.NEWS)
                if (stringResponse.isNotBlank()) {
                    val jsonObject = JSONObject(stringResponse).getJSONObject("actual_news")
                    // Saved only once the item is found, so a broken body leaves the cached copy
                    // for the catch below.
                    Cache.saveNews(context, stringResponse)
                    // Assigned once on each branch; a cached file that BitmapFactory cannot decode
                    // gives a null bitmap rather than a fresh download.
                    val bitmap: Bitmap?
                    val path = File(context.cacheDir, jsonObject.getString("image_id") + ".jpg")
                    if (path.exists())
                    {
                        bitmap = BitmapFactory.decodeFile(path.path)
                    }
                    else
                    {
                        // An image field equal to the text "null" returns the item early with no
                        // bitmap and nothing downloaded; unlike getNews, no placeholder drawable
                        // is used.
                        if (jsonObject.getString("image") == "null") return ActualNews(
                            jsonObject.getString("title"),
                            jsonObject.getString("content"),
                            jsonObject.getString("description"),
                            null,
                            jsonObject.getString("image_id"),
                            jsonObject.getBoolean("visibility"))
                        bitmap = downloadImage(path, jsonObject.getString("image"))
                    }
                    // Fields are read after saveNews has been called, so a missing "title" or
                    // "visibility" still throws into the catch even though the new body was
                    // already handed to the cache.
                    ActualNews(
                        jsonObject.getString("title"),
                        jsonObject.getString("content"),
                        jsonObject.getString("description"),
                        bitmap,
                        jsonObject.getString("image_id"),
                        jsonObject.getBoolean("visibility"))
                } else {
                    Cache.loadActualNews(context)
                }
            }
            catch (ex: Exception)
            {
                // Any failure ends here, including a network error inside getPageContent or a JSON
                // type mismatch.
                writeLog(LogLevel.ERROR, ex.toString())
                FirebaseCrashlytics.getInstance().recordException(ex)
                return Cache.loadActualNews(context)
            }
        } else {
            Cache.loadActualNews(context)
        }
    }

    fun getNews(context: Context): List<News>?
    {
        return if (context.isNetworkAvailable())
        {
            try {
                // Same address check as getActualNews, falling back to the cached list.
                if (URLS.NEWS.isBlank()) if (!getLinks(context)) return Cache.loadNews(context)
                val stringResponse = getPageContent(context, URLS.NEWS)
                if (stringResponse.isNotBlank()) {
                    val jsonObject = JSONObject(stringResponse)
                    val stack = ArrayList<News>()
                    // Throws when "news" is missing or not an array, before saveNews runs, so the
                    // catch returns the cached list.
                    val jsonArray = jsonObject.getJSONArray("news")
                    // This is the same URLS.NEWS body used by getActualNews, saved through the
                    // same call once the news array is found.
                    Cache.saveNews(context, stringResponse)
                    for (i in 0 until jsonArray.length()) {
                        // Each item has its own try, so one bad item is logged and skipped: with
                        // five items where the second lacks "date", four are returned.
                        try {
                            val value = jsonArray.getJSONObject(i)
                            val path = File(context.cacheDir, value.getString("image_id") + ".jpg")
                            // An image already in cacheDir is decoded without touching the
                            // network.
                            if (path.exists()) {
                                stack.add(News(
                                    value.getString("date"),
                                    value.getString("title"),
                                    value.getString("content"),
                                    BitmapFactory.decodeFile(path.path),
                                    value.getString("image_id")))
                            } else {
                                // The text "null" means the item has no image: the bundled
                                // ic_static_image drawable is shown instead and image_id is passed
                                // as null.
                                if (value.getString("image") != "null") {
                                    val bitmap = downloadImage(path, value.getString("image"))
                                    stack.add(News(
                                        value.getString("date"),
                                        value.getString("title"),
                                        value.getString("content"),
                                        bitmap,
                                        value.getString("image_id")))
                                } else {
                                    stack.add(News(
                                        value.getString("date"),
                                        value.getString("title"),
                                        value.getString("content"),
                                        BitmapFactory.decodeResource(context.resources, R.drawable.ic_static_image),
                                        null))
                                }
                            }
                        }
                        catch (ex: Exception) {
                            writeLog(LogLevel.ERROR, ex.toString())
                            FirebaseCrashlytics.getInstance().recordException(ex)
                        }
                    }
                    // Returned even when empty, for example for an empty array or when every item
                    // failed; the cache is not consulted in that case.
                    stack
                } else {
                    Cache.loadNews(context)
                }
            }
            catch (ex: Exception)
            {
                writeLog(LogLevel.ERROR, ex.toString())
                FirebaseCrashlytics.getInstance().recordException(ex)
                return Cache.loadNews(context)
            }
        } else {
            Cache.loadNews(context)
        }
    }

    fun getServers(context: Context): List<Server>?
    {
        return if (context.isNetworkAvailable())
        {
            try {
                if (URLS.SERVERS.isBlank()) if (!getLinks(context)) return Cache.loadServers(context)
                val stringResponse = getPageContent(context, URLS.SERVERS)
                if (stringResponse.isNotBlank()) {
                    val stack = ArrayList<Server>()
                    // The body must be a top-level JSON array; an object or other text throws, and
                    // the cached servers are returned.
                    val rootArray = JSONArray(stringResponse)
                    // The array is saved before its entries are read, and entries have no per-item
                    // catch, so one server missing a field sends the whole call to the catch after
                    // saveServers has already run.
                    Cache.saveServers(context, rootArray.toString())
                    for (i in 0 until rootArray.length())
                    {
                        val jsonObject: JSONObject = rootArray.getJSONObject(i)
                        // The second argument is always true. Players 12 and maxplayers 100 give
                        // "12 / 100". The last argument is true only for the entry whose addr
                        // equals the "top_server" value in the "cyterel-settings" preferences.
                        stack.add(Server(
                            jsonObject.getString("addr"),
                            true,
                            jsonObject.getString("name"),
                            "${jsonObject.getInt("players")} / ${jsonObject.getInt("maxplayers")}",
                            jsonObject.getString("gamemode"),
                            jsonObject.getString("api"),
                            context.getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).getString("top_server", "") == jsonObject.getString("addr")))
                    }
                    stack
                } else {
                    Cache.loadServers(context)
                }
            }
            catch (ex: Exception)
            {
                writeLog(LogLevel.ERROR, ex.toString())
                FirebaseCrashlytics.getInstance().recordException(ex)
                return Cache.loadServers(context)
            }
        } else {
            Cache.loadServers(context)
        }
    }

    fun getConfig(context: Context): List<Config>?
    {
        return if (context.isNetworkAvailable())
        {
            try {
                if (URLS.CONFIG.isBlank()) if (!getLinks(context)) return Cache.loadConfig(context)
                val stringResponse = getPageContent(context, URLS.CONFIG)
                if (stringResponse.isNotBlank()) {
                    val stack = ArrayList<Config>()
                    // The body must be a JSON object; each top-level key becomes one Config whose
                    // value comes from getString, which turns numbers and booleans into text, so
                    // {"a":1} gives Config("a", "1").
                    val jsonObject = JSONObject(stringResponse)
                    // Saves the re-serialised object rather than the raw body, before the keys are
                    // walked.
                    Cache.saveConfig(context, jsonObject.toString())
                    val iter: Iterator<String> = jsonObject.keys()
                    while (iter.hasNext()) {
                        val key = iter.next()
                        val value = jsonObject.getString(key)
                        stack.add(Config(key, value))
                    }
                    stack
                } else {
                    Cache.loadConfig(context)
                }
            }
            catch (ex: Exception)
            {
                writeLog(LogLevel.ERROR, ex.toString())
                FirebaseCrashlytics.getInstance().recordException(ex)
                return Cache.loadConfig(context)
            }
        } else {
            Cache.loadConfig(context)
        }
    }
}

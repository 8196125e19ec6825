/*
 * Downloads one URL to a local file in the background, resuming a partial file where it can, and
 * mirrors the progress in the activity's progress bar, status text and retry button. onPreExecute
 * resets the views. doInBackground checks the network, sends a HEAD request to learn the status
 * and full size, then streams the body to disk while publishing a percentage. onProgressUpdate
 * renders that percentage with a message chosen by mType. Each handled failure shows a message
 * with the retry button and yields false, and the percentage passes between the two sides through
 * the field mPercents.
 */
package com.welrovan.core.utils

import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import com.client.core.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.welrovan.core.utils.Utilities.LogLevel
import com.welrovan.core.utils.Utilities.isNetworkAvailable
import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.URL

/**
 * params are the URL followed by the destination path. type selects the progress message (0 to 6),
 * and version fills that message for types 1 to 4. The three views are looked up at construction,
 * so the activity's layout must already contain them.
 */
class DownloadManager(activity: FragmentActivity, type: Int,
                      version: Int) : CoroutineAsyncTask<String, Int, Boolean>() {
    private val mActivity: FragmentActivity = activity
    private val mProgressBar: ProgressBar = activity.findViewById(R.id.progressbar_load)
    private val mProgressStatusText : AppCompatTextView = activity.findViewById(R.id.text_progress_status)
    private val mResumeButton : AppCompatButton = activity.findViewById(R.id.button_resume)
    private val mType: Int = type
    private val mVersion: Int = version
    /**
     * Last computed percentage. doInBackground writes it and onProgressUpdate reads it.
     */
    private var mPercents = 0
    /**
     * Set by hide. It only suppresses the message for a non-200 HEAD response; other failures
     * still show theirs.
     */
    private var mHide = false

    /**
     * Returns this so it can be chained before the task is started.
     */
    fun hide() : DownloadManager {
        mHide = true
        return this
    }

    public override fun onPreExecute() {
        mProgressBar.progress = 0
        mProgressBar.isIndeterminate = false
        mResumeButton.visibility = View.GONE
        // Type 1 keeps whatever status text is already shown.
        if (mType != 1)
            mProgressStatusText.text = "Идёт подготовка к загрузке..."
    }

    override fun doInBackground(vararg params: String): Boolean {
        var input: BufferedInputStream? = null
        var output: FileOutputStream? = null

        // Without a network the method returns false before any connection is opened or file
        // touched.
        if (!mActivity.isNetworkAvailable()) {
            Coroutines.main {
                mProgressStatusText.text = "Нет соединения с сервером.."
                mResumeButton.text = "Повторить загрузку"
                mResumeButton.visibility = View.VISIBLE
            }
            return false
        }

        try {
            val url = URL(params[0])
            val connection = url.openConnection() as HttpURLConnection
            // HEAD fetches only headers, giving the status and length before any body is read.
            connection.requestMethod = "HEAD"

            val responseCode = connection.responseCode

            if (responseCode == HttpURLConnection.HTTP_OK) {
                // The full size drives both the resume decision and every percentage. It is -1
                // when the server sends no length.
                val filesize = connection.contentLengthLong
                val file = File(params[1])

                try {
                    // file.parent!! throws for a path with no parent directory. That, like a
                    // mkdirs failure, is only logged, and the download still proceeds.
                    File(file.parent!!).mkdirs()
                } catch (e : Exception) {
                    Utilities.writeLog(LogLevel.ERROR, e.toString())
                    FirebaseCrashlytics.getInstance().recordException(e)
                }

                var total: Long = 0
                // A missing file starts fresh through a plain GET stream. A file of exactly
                // filesize counts as complete and returns true, and a shorter one is resumed. A
                // longer one leaves input null, so the method returns false just after the status
                // text is set.
                if (!file.exists()) {
                    output = FileOutputStream(file)
                    input = BufferedInputStream(url.openStream())
                } else {
                    total = file.length()
                    if (total != filesize) {
                        // Resume a partial file by requesting only the missing bytes
                        if (total < filesize) {
                            val connection1 = url.openConnection() as HttpURLConnection
                            // With 2,500,000 bytes on disk out of 10,000,000, the header reads
                            // bytes=2500000-10000000.
                            connection1.setRequestProperty("Range", "bytes=" + total + "-" + filesize)
                            try {
                                input = BufferedInputStream(connection1.inputStream)
                            } catch (e: IOException) {
                                Coroutines.main {
                                    mProgressStatusText.text = mActivity.getText(R.string.failed_input_stream)
                                    mResumeButton.text = "Повторить загрузку"
                                    mResumeButton.visibility = View.VISIBLE
                                }
                                Utilities.writeLog(LogLevel.ERROR, e.toString())
                                FirebaseCrashlytics.getInstance().recordException(e)
                                return false
                            }
                            // Append mode, so the received bytes land after the ones already on
                            // disk. A server that ignores the range sends the whole file with 200,
                            // which then replaces the partial one.
                            val append = connection1.responseCode == HttpURLConnection.HTTP_PARTIAL
                            // On a 200 reply the count restarts at zero, so percentages match the
                            // bytes actually written.
                            if (!append) total = 0
                            output = FileOutputStream(file, append)
                            // In the example above, a 206 reply starts the bar at 25 before any
                            // new byte arrives.
                            mPercents = (total * 100 / filesize).toInt()
                            publishProgress(mPercents)
                        }
                    } else {
                        return true
                    }
                }

                // Shows the type's message at 0 percent before the first read; a type outside 0 to
                // 6 leaves the text unchanged.
                Coroutines.main {
                    mProgressBar.max = 100
                    when (mType) {
                        0 -> mProgressStatusText.text = mActivity.resources.getString(R.string.download_cache, 0)
                        1 -> mProgressStatusText.text = mActivity.resources.getString(R.string.download_files, mVersion, 0)
                        2 -> mProgressStatusText.text = mActivity.resources.getString(R.string.download_client, mVersion, 0)
                        3 -> mProgressStatusText.text = mActivity.resources.getString(R.string.download_test_client, mVersion, 0)
                        4 -> mProgressStatusText.text = mActivity.resources.getString(R.string.download_modpack, mVersion, 0)
                        5 -> mProgressStatusText.text = mActivity.resources.getString(R.string.download_backup, 0)
                        6 -> mProgressStatusText.text = mActivity.resources.getString(R.string.download_launcher, 0)
                    }
                }

                val data = ByteArray(BUFFER_SIZE)
                var count: Int

                if (input == null)
                    return false

                // Reads up to BUFFER_SIZE bytes per pass until end of stream. Each chunk is
                // written, total grows and a new percentage is published, so 5,000,000 of
                // 10,000,000 gives 50.
                while((input.read(data, 0, BUFFER_SIZE)).also { count = it } != -1) {
                    if (output != null) {
                        output.write(data, 0, count)
                    }
                    total += count
                    mPercents = (total * 100 / filesize).toInt()
                    publishProgress(mPercents)
                }

                input.close()
                if (output != null) {
                    output.close()
                }
                return true
            } else {
                // Any status other than 200 on the HEAD request lands here.
                if (!mHide)
                    Coroutines.main {
                        mProgressStatusText.text = mActivity.getText(R.string.object_storage)
                        mResumeButton.text = "Повторить загрузку"
                        mResumeButton.visibility = View.VISIBLE
                    }
                return false
            }
        } catch (e: MalformedURLException) {
            // MalformedURLException, FileNotFoundException and ProtocolException are all
            // IOException subclasses, so they must be caught before the general IOException case
            // to get their own messages.
            Coroutines.main {
                mProgressStatusText.text = "Найден неизвестный протокол"
                mResumeButton.text = "Повторить загрузку"
                mResumeButton.visibility = View.VISIBLE
            }
            Utilities.writeLog(LogLevel.ERROR, e.toString())
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (e: FileNotFoundException) {
            Coroutines.main {
                mProgressStatusText.text = mActivity.getText(R.string.temporary_file)
                mResumeButton.text = "Повторить загрузку"
                mResumeButton.visibility = View.VISIBLE
            }
            Utilities.writeLog(LogLevel.ERROR, e.toString())
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (e: ProtocolException) {
            Coroutines.main {
                mProgressStatusText.text = mActivity.getText(R.string.requested_method)
                mResumeButton.text = "Повторить загрузку"
                mResumeButton.visibility = View.VISIBLE
            }
            Utilities.writeLog(LogLevel.ERROR, e.toString())
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (e: IOException) {
            Coroutines.main {
                mProgressStatusText.text = mActivity.getText(R.string.free_space)
                mResumeButton.text = "Повторить загрузку"
                mResumeButton.visibility = View.VISIBLE
            }
            Utilities.writeLog(LogLevel.ERROR, e.toString())
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (e: Exception) {
            // Any other exception is only logged and reported, leaving the views as they are, and
            // the method falls through to false.
            Utilities.writeLog(LogLevel.ERROR, e.toString())
            FirebaseCrashlytics.getInstance().recordException(e)
        } finally {
            // Closes whichever streams were opened on every exit path, including the early returns
            // inside the try.
            input?.close()
            output?.close()
        }
        return false
    }

    override fun onProgressUpdate(vararg values: Int?) {
        // Uses mPercents rather than the values passed in, so it shows the latest percentage
        // computed in doInBackground.
        mProgressBar.progress = mPercents
        when (mType) {
            0 -> mProgressStatusText.text = mActivity.resources.getString(R.string.download_cache, mPercents)
            1 -> mProgressStatusText.text = mActivity.resources.getString(R.string.download_files, mVersion, mPercents)
            2 -> mProgressStatusText.text = mActivity.resources.getString(R.string.download_client, mVersion, mPercents)
            3 -> mProgressStatusText.text = mActivity.resources.getString(R.string.download_test_client, mVersion, mPercents)
            4 -> mProgressStatusText.text = mActivity.resources.getString(R.string.download_modpack, mVersion, mPercents)
            5 -> mProgressStatusText.text = mActivity.resources.getString(R.string.download_backup, mPercents)
            6 -> mProgressStatusText.text = mActivity.resources.getString(R.string.download_launcher, mPercents)
        }
    }

    companion object {
        /**
         * Size in bytes of the read buffer used by the copy loop.
         */
        private const val BUFFER_SIZE = 8 * 1024
    }
}

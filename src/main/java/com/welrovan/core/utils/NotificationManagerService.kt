/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications.
 * onMessageReceived pulls title, body and image from the data map and passes them to
 * sendNotification. sendNotification builds the notification and, when there is an image, fetches
 * it synchronously through getBitmapFromURL. On API 26 and above it creates the channel, then
 * posts the notification. Every post uses id 0, so each new message replaces the one before it.
 */
package com.welrovan.core.utils

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.net.toUri
import com.client.core.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.welrovan.core.utils.Utilities.LogLevel
import com.welrovan.core.utils.Utilities.writeLog
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

@Suppress("UNUSED")
class NotificationManagerService : FirebaseMessagingService()
{
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // A message with an empty data map is ignored; absent keys arrive as null, and a null
        // image skips the picture.
        if (remoteMessage.data.isNotEmpty()) {
            sendNotification(remoteMessage.data["title"], remoteMessage.data["body"], remoteMessage.data["image"])
        }
    }

    @SuppressLint("NewApi")
    private fun sendNotification(title: String?, body: String?, image: String?) {
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // This channel id must match the channel created below, or the notification is not shown
        // on API 26 and above.
        val notificationBuilder = NotificationCompat.Builder(this, "Основное")
            .setSmallIcon(R.drawable.ic_notifications_icon)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder.priority = NotificationCompat.PRIORITY_HIGH;
        }
        if (image != null)
        {
            val style = NotificationCompat.BigPictureStyle()
            val bigPicture = image.toUri()
            // If the download fails, bmp is null and is passed on unchanged as both the picture
            // and the large icon.
            val bmp = getBitmapFromURL(bigPicture)
            style.bigPicture(bmp)
            // Hides the large icon in the expanded view, so the picture is not shown twice.
            style.bigLargeIcon(null)
            style.setSummaryText(body)
            notificationBuilder.setLargeIcon(bmp)
            notificationBuilder.setStyle(style)
        }
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists does not reset settings the user changed, so
        // this runs on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "Основное", "Основное",
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.enableLights(true)
            channel.enableVibration(true)
            channel.setSound(defaultSoundUri, AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build())
            notificationManager.createNotificationChannel(channel)
        }
        notificationManager.notify(0, notificationBuilder.build())
    }

    /**
     * Only IOException is caught, which covers a malformed address; decodeStream returns null for
     * data that is not an image.
     */
    private fun getBitmapFromURL(imageUrl: Uri?): Bitmap? {
        var bmp: Bitmap?
        try {
            val url = URL(imageUrl.toString())
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            bmp = input.use { BitmapFactory.decodeStream(it) }
            connection.disconnect()
        } catch (ex: IOException) {
            writeLog(LogLevel.ERROR, ex.toString())
            bmp = null
        }
        return bmp
    }

    /**
     * New registration tokens are ignored; nothing is stored or sent.
     */
    override fun onNewToken(token: String) {}
}

/*
 * Turns each incoming Firebase Cloud Messaging data message into a system notification.
 * onMessageReceived reads title, body and image from the data payload and builds a high-priority
 * notification with the default notification sound. When an image URL is present, it downloads the
 * image and shows it in a big-picture style. On Android O and later it registers the channel
 * before posting. Every notification uses id 0, so a new message replaces the one still shown.
 */
package com.cyterel.launcher.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.welrovan.core.utils.Utilities
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.client.core.R
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class NotificationManagerService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // A message with an empty data map posts nothing; a missing key leaves its value null.
        if (remoteMessage.data.isNotEmpty()) {
            val notificationTitle = remoteMessage.data["title"]
            val notificationBody = remoteMessage.data["body"]
            val image = remoteMessage.data["image"]

            // The same string serves below as both channel id and channel name.
            val channelId: String = "Основное"
            val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder = NotificationCompat.Builder(this, channelId)
            notificationBuilder.setSmallIcon(R.drawable.ic_notifications_icon)
            notificationBuilder.setContentTitle(notificationTitle)
            notificationBuilder.setContentText(notificationBody)
            notificationBuilder.setAutoCancel(true)
            notificationBuilder.setSound(defaultSoundUri)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Priority only matters below Android O; from O on, the channel's IMPORTANCE_HIGH
                // decides.
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
            }

            if (image != null) {
                val bigPictureStyle: NotificationCompat.BigPictureStyle =
                        NotificationCompat.BigPictureStyle()
                val imgURL = Uri.parse(image)
                // On a download failure the style is still applied, without a picture
                val bm: Bitmap? = try {
                    val url = URL(imgURL.toString())
                    // The download runs on the calling thread, so the notification waits until the
                    // image arrives or the request fails.
                    val imageData = url.openConnection() as HttpURLConnection
                    imageData.doInput = true
                    imageData.connect()
                    val inputImageData: InputStream = imageData.inputStream
                    // decodeStream returns null for data it cannot decode, which leaves the
                    // picture empty just like a failed download; use closes the stream before
                    // disconnect runs.
                    inputImageData.use { BitmapFactory.decodeStream(it) }.also { imageData.disconnect() }
                } catch (e: IOException) {
                    Utilities.writeLog(Utilities.LogLevel.ERROR, e.toString())
                    FirebaseCrashlytics.getInstance().recordException(e)
                    null
                }
                bigPictureStyle.bigPicture(bm)
                // Clearing the large icon in the expanded view keeps bm only in the collapsed
                // view, so the picture is not shown twice.
                bigPictureStyle.bigLargeIcon(null as Bitmap?)
                bigPictureStyle.setSummaryText(notificationBody)
                notificationBuilder.setLargeIcon(bm).setStyle(bigPictureStyle)
            }

            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(channelId,
                    channelId,
                    NotificationManager.IMPORTANCE_HIGH)
                channel.enableLights(true)
                channel.enableVibration(true)
                channel.setSound(defaultSoundUri, AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
                // Creating a channel whose id already exists does not reset its sound or
                // importance, so repeating this on each message is harmless.
                notificationManager.createNotificationChannel(channel)
            }
            notificationManager.notify(0, notificationBuilder.build())
        }
    }

    override fun onNewToken(token: String) {
        // The new token is not used
    }
}

// Small stand-in replacement for android-upload-service 4.x (net.gotev.uploadservice), written for this project; not the library's code.
package net.gotev.uploadservice.data

import android.app.PendingIntent

data class UploadNotificationAction(val icon: Int, val title: String, val intent: PendingIntent)

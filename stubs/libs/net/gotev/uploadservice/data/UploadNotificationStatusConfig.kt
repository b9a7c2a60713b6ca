// Small stand-in replacement for android-upload-service 4.x (net.gotev.uploadservice), written for this project; not the library's code.
package net.gotev.uploadservice.data

import android.app.PendingIntent
import android.graphics.Bitmap

/** One notification state. iconColorResourceID is a colour value; autoClear removes a final notification. */
data class UploadNotificationStatusConfig(
    val title: String,
    val message: String,
    val iconResourceID: Int,
    val iconColorResourceID: Int,
    val largeIcon: Bitmap?,
    val clickIntent: PendingIntent?,
    val actions: ArrayList<UploadNotificationAction>,
    val clearOnAction: Boolean,
    val autoClear: Boolean = false
)

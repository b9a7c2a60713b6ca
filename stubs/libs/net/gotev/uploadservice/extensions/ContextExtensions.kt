// Small stand-in replacement for android-upload-service 4.x (net.gotev.uploadservice), written for this project; not the library's code.
package net.gotev.uploadservice.extensions

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

internal const val EXTRA_UPLOAD_ID = "uploadId"

internal fun Context.cancelUploadAction() = "$packageName.uploadservice.CANCEL_UPLOAD"

/** A broadcast that cancels the running upload with this id; the upload listens for it while it runs. */
fun Context.getCancelUploadIntent(uploadId: String): PendingIntent {
    val intent = Intent(cancelUploadAction()).setPackage(packageName).putExtra(EXTRA_UPLOAD_ID, uploadId)
    return PendingIntent.getBroadcast(
        this, uploadId.hashCode(), intent,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
}

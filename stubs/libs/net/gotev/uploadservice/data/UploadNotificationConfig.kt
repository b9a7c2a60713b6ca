// Small stand-in replacement for android-upload-service 4.x (net.gotev.uploadservice), written for this project; not the library's code.
package net.gotev.uploadservice.data

data class UploadNotificationConfig(
    val notificationChannelId: String,
    val isRingToneEnabled: Boolean,
    val progress: UploadNotificationStatusConfig,
    val success: UploadNotificationStatusConfig,
    val error: UploadNotificationStatusConfig,
    val cancelled: UploadNotificationStatusConfig
)

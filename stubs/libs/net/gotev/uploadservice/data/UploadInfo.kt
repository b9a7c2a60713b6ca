// Small stand-in replacement for android-upload-service 4.x (net.gotev.uploadservice), written for this project; not the library's code.
package net.gotev.uploadservice.data

data class UploadInfo(
    val uploadId: String,
    val startTime: Long,
    val uploadedBytes: Long,
    val totalBytes: Long
)

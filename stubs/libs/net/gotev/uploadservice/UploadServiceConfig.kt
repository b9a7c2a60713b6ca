// Small stand-in replacement for android-upload-service 4.x (net.gotev.uploadservice), written for this project; not the library's code.
package net.gotev.uploadservice

import android.app.Application

object UploadServiceConfig {
    var context: Application? = null
        private set
    var defaultNotificationChannel: String? = null
        private set
    /** When true, each upload logs its progress and result. */
    var isDebug = false
        private set

    @JvmStatic
    fun initialize(context: Application, defaultNotificationChannel: String, debug: Boolean) {
        this.context = context
        this.defaultNotificationChannel = defaultNotificationChannel
        isDebug = debug
    }
}

// Small stand-in replacement for android-upload-service 4.x (net.gotev.uploadservice), written for this project; not the library's code.
package net.gotev.uploadservice.protocols.multipart

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import net.gotev.uploadservice.UploadServiceConfig
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.data.UploadNotificationConfig
import net.gotev.uploadservice.data.UploadNotificationStatusConfig
import net.gotev.uploadservice.extensions.EXTRA_UPLOAD_ID
import net.gotev.uploadservice.extensions.cancelUploadAction
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.request.RequestObserverDelegate
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import java.io.File
import java.io.IOException
import java.net.URLConnection
import java.util.UUID

/** A multipart/form-data upload run with OkHttp on a background thread. */
class MultipartUploadRequest(context: Context, private val serverUrl: String) {
    private val appContext = context.applicationContext
    private val uploadId = UUID.randomUUID().toString()
    private var method = "POST"
    private val headers = ArrayList<Pair<String, String>>()
    private val parameters = ArrayList<Pair<String, String>>()
    private val files = ArrayList<Pair<String, File>>()
    private var notificationConfig: ((context: Context, uploadId: String) -> UploadNotificationConfig)? = null

    @Volatile private var call: Call? = null
    @Volatile private var cancelled = false
    @Volatile private var uploadedBytes = 0L
    @Volatile private var totalBytes = 0L
    private var startTime = 0L
    private var lastProgress = 0L

    fun setMethod(method: String) = apply { this.method = method.uppercase() }

    fun addHeader(headerName: String, headerValue: String) = apply { headers.add(headerName to headerValue) }

    fun addParameter(paramName: String, paramValue: String) = apply { parameters.add(paramName to paramValue) }

    fun addFileToUpload(filePath: String, parameterName: String) = apply { files.add(parameterName to File(filePath)) }

    fun setNotificationConfig(config: (context: Context, uploadId: String) -> UploadNotificationConfig) =
        apply { notificationConfig = config }

    /** Starts the upload and reports it to [delegate] on the main thread while [lifecycleOwner] is resumed. */
    fun subscribe(context: Context, lifecycleOwner: LifecycleOwner, delegate: RequestObserverDelegate) {
        // Unlike the library's subscribe, which returns the RequestObserver it registers, this
        // stub returns nothing, so a caller has no observer to unsubscribe later.
        val main = Handler(Looper.getMainLooper())
        val config = notificationConfig?.invoke(appContext, uploadId)
        val lifecycle = lifecycleOwner.lifecycle
        var missedEnd = false
        val observer = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_RESUME && missedEnd) {
                    lifecycle.removeObserver(this)
                    delegate.onCompletedWhileNotObserving()
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    lifecycle.removeObserver(this)
                }
            }
        }
        lifecycle.addObserver(observer)
        fun observing() = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                if (intent.getStringExtra(EXTRA_UPLOAD_ID) != uploadId) return
                cancelled = true
                call?.cancel()
            }
        }
        val filter = IntentFilter(appContext.cancelUploadAction())
        if (Build.VERSION.SDK_INT >= 33) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            appContext.registerReceiver(receiver, filter)
        }

        startTime = System.currentTimeMillis()
        config?.let { showNotification(it, it.progress, true) }
        // Unlike the library, which runs each upload inside its UploadService and retries failures
        // under UploadServiceConfig's retry policy, this stub makes a single attempt on a plain
        // thread of the app's process, so the upload ends if that process ends.
        Thread({
            var response: ServerResponse? = null
            var error: Throwable? = null
            try {
                response = execute {
                    val now = SystemClock.uptimeMillis()
                    if (now - lastProgress < 200 && uploadedBytes < totalBytes) return@execute
                    lastProgress = now
                    main.post {
                        config?.let { showNotification(it, it.progress, true) }
                        if (observing()) delegate.onProgress(context, info())
                    }
                }
                if (response.code !in 200..299) error = IOException("Upload failed: HTTP ${response.code}")
            } catch (e: Throwable) {
                error = e
            }
            if (UploadServiceConfig.isDebug) Log.d("UploadService", "$uploadId ended: ${response?.code}", error)
            main.post {
                appContext.unregisterReceiver(receiver)
                config?.let { showNotification(it, if (cancelled) it.cancelled else if (error == null) it.success else it.error, false) }
                val info = info()
                if (observing()) {
                    lifecycle.removeObserver(observer)
                    if (error == null) delegate.onSuccess(context, info, response!!) else delegate.onError(context, info, error)
                    delegate.onCompleted(context, info)
                } else if (lifecycle.currentState != Lifecycle.State.DESTROYED) {
                    missedEnd = true
                }
            }
        }, "upload-$uploadId").start()
    }

    private fun execute(onProgress: () -> Unit): ServerResponse {
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
        parameters.forEach { (name, value) -> form.addFormDataPart(name, value) }
        files.forEach { (name, file) ->
            val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
            form.addFormDataPart(name, file.name, file.asRequestBody(type.toMediaTypeOrNull()))
        }
        val multipart = form.build()
        totalBytes = multipart.contentLength()
        val body = object : RequestBody() {
            override fun contentType() = multipart.contentType()
            override fun contentLength() = totalBytes
            override fun writeTo(sink: BufferedSink) {
                uploadedBytes = 0
                val counting = object : ForwardingSink(sink) {
                    override fun write(source: Buffer, byteCount: Long) {
                        super.write(source, byteCount)
                        uploadedBytes += byteCount
                        onProgress()
                    }
                }.buffer()
                multipart.writeTo(counting)
                counting.flush()
            }
        }
        val request = Request.Builder().url(serverUrl).method(method, body)
        headers.forEach { (name, value) -> request.addHeader(name, value) }
        if (cancelled) throw IOException("Canceled")
        val newCall = client.newCall(request.build())
        call = newCall
        if (cancelled) newCall.cancel()
        return newCall.execute().use {
            ServerResponse(it.code, it.body?.bytes() ?: ByteArray(0), it.headers.toMap())
        }
    }

    private fun info() = UploadInfo(uploadId, startTime, uploadedBytes, totalBytes)

    private fun showNotification(config: UploadNotificationConfig, status: UploadNotificationStatusConfig, inProgress: Boolean) {
        val manager = appContext.getSystemService(NotificationManager::class.java) ?: return
        val id = uploadId.hashCode()
        if (!inProgress && status.autoClear) {
            manager.cancel(id)
            return
        }
        val builder = NotificationCompat.Builder(appContext, config.notificationChannelId)
            .setContentTitle(status.title)
            .setContentText(status.message)
            .setSmallIcon(status.iconResourceID)
            .setColor(status.iconColorResourceID)
            .setLargeIcon(status.largeIcon)
            .setContentIntent(status.clickIntent)
            .setAutoCancel(status.clearOnAction)
            .setOnlyAlertOnce(inProgress)
            .setOngoing(inProgress)
        status.actions.forEach { builder.addAction(it.icon, it.title, it.intent) }
        if (inProgress) {
            val percent = if (totalBytes > 0) (uploadedBytes * 100 / totalBytes).toInt() else 0
            builder.setProgress(100, percent, totalBytes <= 0)
        } else if (config.isRingToneEnabled) {
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND)
        }
        manager.notify(id, builder.build())
    }

    private companion object {
        /**
         * Unlike the library, whose default HTTP stack is built on HttpURLConnection, this stub
         * sends every upload through this one OkHttpClient with OkHttp's default timeouts.
         */
        val client = OkHttpClient()
    }
}

// Small stand-in replacement for android-upload-service 4.x (net.gotev.uploadservice), written for this project; not the library's code.
package net.gotev.uploadservice.observer.request

import android.content.Context
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.network.ServerResponse

/** Called on the main thread while the subscribing LifecycleOwner is resumed. */
interface RequestObserverDelegate {
    fun onProgress(context: Context, uploadInfo: UploadInfo)
    fun onSuccess(context: Context, uploadInfo: UploadInfo, serverResponse: ServerResponse)
    fun onError(context: Context, uploadInfo: UploadInfo, exception: Throwable)
    fun onCompleted(context: Context, uploadInfo: UploadInfo)
    /** The upload ended while the owner was not resumed; called when it resumes. */
    fun onCompletedWhileNotObserving()
}

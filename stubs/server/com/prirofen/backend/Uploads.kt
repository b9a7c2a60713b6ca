package com.prirofen.backend

import java.util.concurrent.CopyOnWriteArrayList

/** One file of an upload, as sent. */
class UploadedFile(val name: String, val bytes: ByteArray)

/** One night's upload (uploadSleepFiles): whose it is, its fields and its three files (EEG, time stamps, other readings). */
class SleepUpload(
    val memberId: String,
    val phone: String,
    val sleepEndTime: String,
    val bluetoothState: String,
    val files: List<UploadedFile>
)

/** The monitoring sessions' files, kept per member in the order they came. */
object Uploads : Module {
    val all = CopyOnWriteArrayList<SleepUpload>()

    fun of(member: Member): List<SleepUpload> = all.filter { it.memberId == member.id }

    override fun install(backend: Backend) {
        backend.route("POST", "/ASLEEP-ALPHA/file-monitors/uploadSleepFiles") { call ->
            val member = Accounts.member(call)
            val files = call.parts.filter { it.name == "file" && it.filename != null }
            if (files.size != 3) throw Refused(400, "需要上传3个文件")
            val upload = SleepUpload(
                member.id, member.phone, call.required("sleepEndTime"), call.required("bluetoothState"),
                files.map { UploadedFile(it.filename!!, it.bytes) }
            )
            all += upload
            Sessions.add(member.phone, upload.sleepEndTime, upload.files.associate { it.name to it.bytes })
            Backend.log("sleep files from ${member.phone} ended ${upload.sleepEndTime} bluetoothState ${upload.bluetoothState}: " +
                files.joinToString { "${it.filename} ${it.bytes.size} B" })
            null
        }
    }
}

// Small stand-in replacement for android-upload-service 4.x (net.gotev.uploadservice), written for this project; not the library's code.
package net.gotev.uploadservice.network

class ServerResponse(val code: Int, val body: ByteArray, val headers: Map<String, String>)

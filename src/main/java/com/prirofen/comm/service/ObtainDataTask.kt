/*
 * Running the task logs a line and then blocks its thread for 500 milliseconds.
 */
package com.prirofen.comm.service

import com.orhanobut.logger.Logger

class ObtainDataTask : Runnable {
	
	override fun run() {
		Logger.d("ObtainDataTask obtain data")
		Thread.sleep(500)
	}
	
	fun cancel() {
		Logger.d("ObtainDataTask cancel")
	}
}

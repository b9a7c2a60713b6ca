/*
 * Nothing can bind to the service because onBind returns null, so it can only be started, and the
 * only work it shows is logging its creation.
 */
package com.prirofen.comm.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.orhanobut.logger.Logger

//业务服务
class IntelligenceClockService : Service() {
	
	override fun onCreate() {
		super.onCreate()
		Logger.d("IntelligenceClockService onCreate")
	}
	
	override fun onBind(intent: Intent): IBinder? {
		return null
	}
	
	companion object {
		
		fun startService() {
		}

	}
}

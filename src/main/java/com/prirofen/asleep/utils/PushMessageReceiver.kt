/*
 * Handles broadcasts from the JPush SDK. A custom message becomes a Message stored through
 * MessageRepository with its title, text and the local receipt time. A message whose JSON extra
 * has type "report" also posts ChangeReportDayPageEvent on the default EventBus. Tapping a
 * notification starts SplashActivity with a page_number extra.
 */
package com.prirofen.asleep.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.JPushInterface
import com.orhanobut.logger.Logger
import com.prirofen.asleep.event.ChangeReportDayPageEvent
import com.prirofen.asleep.view.splash.SplashActivity
import com.prirofen.comm.bean.Message
import com.prirofen.comm.repository.MessageRepository
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * JPush 推送：自定义消息存入消息列表（报告生成的消息再切到日报告页），点开通知进入消息列表。
 * A report-ready message carries {"type":"report"} in its extras.
 */
class PushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without extras is ignored entirely, including a notification tap.
        val extras = intent.extras ?: return
        Logger.d("push ${intent.action}: $extras")
        when (intent.action) {
            JPushInterface.ACTION_MESSAGE_RECEIVED -> {
                // The time stored is the receipt time, with minute resolution, not the time the
                // message was sent.
                val date = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date())
                MessageRepository.insertMessage(
                    Message(extras.getString(JPushInterface.EXTRA_TITLE) ?: "", extras.getString(JPushInterface.EXTRA_MESSAGE) ?: "", date, true)
                )
                // A missing extra or non-JSON text gives null, because runCatching swallows the
                // JSONException; a missing key gives "". Either way no event is posted.
                val type = extras.getString(JPushInterface.EXTRA_EXTRA)?.let { runCatching { JSONObject(it).optString("type") }.getOrNull() }
                if (type == "report") {
                    EventBus.getDefault().post(ChangeReportDayPageEvent())
                }
            }
            JPushInterface.ACTION_NOTIFICATION_OPENED -> {
                // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP
                // closes activities above an existing SplashActivity.
                context.startActivity(
                    Intent(context, SplashActivity::class.java)
                        .putExtra("page_number", 4096)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
            }
        }
    }
}

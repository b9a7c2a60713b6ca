/*
 * Event posted on EventBus for sleep notifications. type is 1 for wake or 2 for remind, and the
 * companion factories build each kind so callers need not pass the constant.
 */
package com.prirofen.asleep.view.sleepnotification

/**
 * 睡眠通知事件
 */
class SleepNotifyEvent(val type: Int, val content: String) {


    companion object {
        const val Sleep_Wake_Notify_Event_Type = 1
        const val Sleep_Remind_Notify_Event_Type = 2


        fun getSleepWakeNotifyEvent(content: String): SleepNotifyEvent {
            return SleepNotifyEvent(Sleep_Wake_Notify_Event_Type, content)
        }

        fun getSleepRemindNotifyEvent(content: String): SleepNotifyEvent {
            return SleepNotifyEvent(Sleep_Remind_Notify_Event_Type, content)
        }
    }

}

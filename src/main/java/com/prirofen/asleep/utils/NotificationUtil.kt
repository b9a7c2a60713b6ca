/*
 * Checks whether this app may post notifications. If it may not, it shows a confirm dialog whose
 * positive button opens the system notification settings for this app.
 */
package com.prirofen.asleep.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.prirofen.asleep.view.widgets.DeleteConfirmDialog

object NotificationUtil {
    fun isNotificationEnabled(context: Context?): Boolean {
        if (context == null) return false
        // Reflects the app-level notification switch.
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * With notifications off, asks the user to open this app's notification settings.
     */
    fun checkNotification(context: Context?) {
        // Does nothing when notifications are on, so only the disabled case shows the dialog.
        if (context == null || isNotificationEnabled(context)) return
        val dialog = DeleteConfirmDialog(context)
        dialog.setTitle("提示")
        dialog.setMessage("通知权限未开启，将无法收到提醒，是否去设置中开启？")
        dialog.setYesOnclickListener("去设置") {
            dialog.dismiss()
            // The dialog is dismissed before leaving for the settings screen.
            context.startActivity(notificationSettingsIntent(context))
        }
        dialog.setNoOnclickListener("取消") { dialog.dismiss() }
        dialog.show()
    }

    private fun notificationSettingsIntent(context: Context): Intent {
        // The per-app notification settings screen exists from Android O on; older versions open
        // the app details screen, identified by a package URI.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", context.packageName, null))
        }
        // NEW_TASK lets a context that is not an activity start the settings screen.
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}

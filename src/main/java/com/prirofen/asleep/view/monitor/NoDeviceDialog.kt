/*
 * Shows a centred dialog with no title that tells the user there is no device. The confirm button
 * dismisses the dialog, posts a ToMineEvent on the default EventBus and opens AddDeviceActivity,
 * while the close icon only dismisses. Sizing is done in onStart, once the dialog window exists.
 */
package com.prirofen.asleep.view.monitor

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView

import androidx.fragment.app.DialogFragment

import com.prirofen.asleep.R
import com.prirofen.asleep.view.mine.myDevices.AddDeviceActivity
import com.prirofen.asleep.view.music.audio.event.ToMineEvent

import org.greenrobot.eventbus.EventBus

class NoDeviceDialog : DialogFragment() {
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
      //设置无标题
      dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
      //设置布局
      val rootView:View by lazy {
         inflater.inflate(R.layout.dialog_nodevice,container)
      }
      //去连接点击
      rootView.findViewById<Button>(R.id.btn_ok).setOnClickListener {
          dismiss()
          EventBus.getDefault().post(ToMineEvent())
          startActivity(Intent(activity, AddDeviceActivity::class.java))
      }
      //关闭按钮
      rootView.findViewById<ImageView>(R.id.img_close).setOnClickListener {
          dismiss()
      }
      return rootView
  }

    override fun onStart() {
        super.onStart()
        //屏幕宽度*0.7，高度为宽度*1.25
        val window = dialog!!.window
        if (null != window) {
            // ColorDrawable(0) is fully transparent, so only the inflated layout is drawn, without
            // the default window background.
            window.setBackgroundDrawable(ColorDrawable(0))
            val params = window.attributes
            params.gravity = Gravity.CENTER
            val display = activity?.windowManager!!.defaultDisplay
            params.width=(display.width * 0.7).toInt()
            // On a display 1080 pixels wide, the width is 756 and the height is 945.
            params.height=(params.width* 1.25).toInt()
            window.attributes = params
        }
    }
}

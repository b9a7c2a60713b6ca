/*
 * Runs a signal check through the shared DataHelper instance and shows its result in a centred
 * dialog. The dialog registers itself as the check-result listener, then starts a check as soon as
 * its view is built. The check button can start another check, but only while isChecking is false.
 * onChecked stores the head, chest and hand flags and the reverse count, then updates the EEG
 * icon. onCheckEnd writes the result text and sets DataHelper.canToSleep, then notifies the
 * callback. If any site passed, the button becomes a plain close button and closeHandler closes
 * the dialog after three seconds unless it is dismissed earlier.
 */
package com.prirofen.asleep.view.monitor

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.prirofen.asleep.ASleepApplication
import com.prirofen.asleep.R
import com.prirofen.asleep.sleepData.DataHelper

class CheckDialog(private var callback: MonitorFragment.CheckCallback) : DialogFragment(),
    DataHelper.CheckResultListener {
    private var handIsOk = false
    private var headIsOk = false
    private var chestIsOk = false
    private var rootV:View ?= null
    /**
     * True from each startCheck call until onCheckEnd, so taps in between only show a wait toast
     * instead of starting a second check.
     */
    private var isChecking = false
    /**
     * The reverse count from the latest onChecked; onCheckEnd treats any value above 5 as the
     * device being worn the wrong way round.
     */
    private var reverse = 0
    /**
     * Any message dismisses the dialog; message 0 is posted with a 3000 ms delay after a passing
     * check and removed on dismiss so it cannot fire later.
     */
    val closeHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            this@CheckDialog.dismiss()
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
            var dialog = dialog
            if (dialog != null) {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            }
            val rootView = inflater.inflate(R.layout.dialog_check_signal, container)
        rootV = rootView
            initView(rootView)
            return rootView

    }

    private fun initView(view: View) {
        // Set before the first startCheck so that both the automatic check and any later ones
        // report to this dialog.
        DataHelper.instance.checkResultListener = this
        view.findViewById<Button>(R.id.btn_check).setOnClickListener {
            if (isChecking) {
                Toast.makeText(activity, "正在检测请稍后", Toast.LENGTH_SHORT).show()
            } else {
                // Clears the previous result so stale flags cannot carry into canToSleep when this
                // check ends.
                chestIsOk = false
                headIsOk = false
                handIsOk = false
                reverse = 0
                DataHelper.instance.startCheck()
                isChecking = true
                this@CheckDialog.view!!.findViewById<TextView>(R.id.tv_title).text = "正在检测中……"
            }
        }
        // The first check starts without a tap, and isChecking is set at once so the button does
        // not start a second one.
        DataHelper.instance.startCheck()
        isChecking = true
        view.findViewById<ImageView>(R.id.close).setOnClickListener {
            // Stops the running check before closing so DataHelper does not keep checking after
            // the dialog is gone.
            DataHelper.instance.stopCheck()
            this.dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog!!
        val dialogWindow = dialog.window
        dialogWindow?.let {
            //背景透明，使圆角效果显示出来
            dialogWindow.setBackgroundDrawable(ColorDrawable(0))
            val params: WindowManager.LayoutParams = dialogWindow.attributes
            params.gravity = Gravity.CENTER
            val display = activity?.windowManager!!.defaultDisplay
            // Sizes the window from the display, e.g. a 1080 by 1920 display gives 756 by 1152
            // pixels.
            params.width = (display.width * 0.7).toInt()
            params.height = ((display.height * 0.6).toInt())

            dialogWindow.attributes = params
        }
    }

    /**
     * Only the head flag drives a visible change here; the chest and hand flags are kept for the
     * canToSleep decision in onCheckEnd.
     */
    override fun onChecked(head: Boolean, chest: Boolean, hand: Boolean, reverse: Int) {
        handIsOk = hand
        chestIsOk = chest
        headIsOk = head
        this.reverse = reverse
        if (view?.findViewById<ImageView>(R.id.img_eeg) != null) {
            if (headIsOk) {
                rootV?.findViewById<ImageView>(R.id.img_eeg)!!.setImageDrawable(activity?.getDrawable(R.mipmap.ic_check_ok))
            } else {
                rootV?.findViewById<ImageView>(R.id.img_eeg)!!.setImageDrawable(activity?.getDrawable(R.mipmap.ic_check_error))
            }
        }

    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        closeHandler.removeMessages(0)
    }

    override fun onCheckEnd() {
        isChecking = false
        rootV?.findViewById<TextView>(R.id.tv_eeg)!!.apply {
            this.text = ASleepApplication.aSleepApplication.resources.getString(R.string.eeg_name)+if (headIsOk) "检测成功" else  "检测失败"
        }
        // Overrides the success or failure text just written, e.g. reverse 6 shows the
        // reversed-wear label even when headIsOk is true.
        if (reverse > 5) {
            view!!.findViewById<TextView>(R.id.tv_eeg).text = resources.getString(R.string.eeg_name)+"佩戴相反"
        }
        rootV?.findViewById<TextView>(R.id.tv_title)!!.apply {
            this.text = "检测完成"
        }
        //检测完成
        DataHelper.instance.canToSleep = headIsOk || handIsOk || chestIsOk
        callback.onCheckEnd()
        if (DataHelper.instance.canToSleep) {
           rootV?.findViewById<Button>(R.id.btn_check)?.apply {
               this.text = "知道了"
           }
            rootV?.findViewById<Button>(R.id.btn_check)?.apply {
                this.background = ASleepApplication.aSleepApplication.resources.getDrawable(R.drawable.button_check_success)
            }
            rootV?.findViewById<Button>(R.id.btn_check)?.apply {
                // Replaces the listener that started checks, so after a passing check the button
                // only closes the dialog and cancels the pending auto-close.
                this.setOnClickListener {
                    this@CheckDialog.dismiss()
                    closeHandler.removeMessages(0)
                }
            }
            closeHandler.sendEmptyMessageDelayed(0,3000)
        }
    }


}

/*
 * A dialog fragment that shows a "generating report" message with one to three dots cycling each
 * second until its view is destroyed. A shared animator, created lazily on first use, drives the
 * dots. It does so through an update listener added in initView and removed in onDestroyView.
 * onStart then centres the window at 80% of the display's width and height over a transparent
 * background.
 */
package com.prirofen.asleep.view.widgets

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.prirofen.asleep.R

/**
 * @Classname UploadDialog
 */
class UploadDialog : DialogFragment() {

    private val valueAnimator: ValueAnimator by lazy {
        // Counts from 0 to 3 over each 1000 ms cycle.
        ValueAnimator.ofInt(0, 3).setDuration(1000)
    }
    private var dotText = arrayOf(".", "..", "...")


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val dialog = getDialog()
        // The title bar is dropped before the dialog's content is set.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val rootView: View by lazy {
            inflater.inflate(R.layout.dialog_upload, container)
        }
        initView(rootView)
        return rootView
    }

    fun initView(view: View) {
        val textV = view.findViewById<TextView>(R.id.tv)
        // The dots cycle until the animator is stopped.
        valueAnimator.repeatCount = ValueAnimator.INFINITE
        valueAnimator.addUpdateListener {
            // Values run from 0 to 3, so % 3 maps 3 back to index 0, a single dot.
            val value = it.animatedValue as Int
            textV.text = "正在生成报告,请稍等${dotText[value % 3]}"
        }
        valueAnimator.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener holds this view's text; a new view adds its own and starts the animator again.
        valueAnimator.removeAllUpdateListeners()
        valueAnimator.cancel()
    }

    override fun onStart() {
        super.onStart()
        val dialog = getDialog()
        // The dialog and the activity are forced non-null here, so onStart must only run while the
        // fragment is shown as a dialog attached to an activity.
        val window = dialog!!.window
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val params = attributes
            params.gravity = Gravity.CENTER
            val mWm = activity!!.windowManager
            params.width = (mWm.defaultDisplay.width * 0.8).toInt()
            params.height = (mWm.defaultDisplay.height * 0.8).toInt()
            attributes = params
        }

    }

}

/*
 * Shows a title-less dialog whose inflated layout receives a programmatically created white
 * ImageView, sized 800 by 500 pixels.
 */
package com.prirofen.asleep.view.widgets

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView

import androidx.fragment.app.DialogFragment

import com.prirofen.asleep.R

/**
 * 弹窗类，可以弹出一个自定义view
 * */
class GuideDialog : DialogFragment() {

    var location = IntArray(2)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_null, container).also { initView(it) }

    }

    private fun initView(view: View) {
        val img = ImageView(activity)
        img.setBackgroundColor(Color.parseColor("#ffffff"))
        // A freshly created view has no layout params, so new ones are made, and both sizes are
        // then set explicitly in either case.
        val param = img.layoutParams ?: ViewGroup.LayoutParams(800, 500)
        param.height = 500
        param.width = 800
        img.layoutParams = param
        (view as ViewGroup).addView(img)
    }
}

package com.prirofen.comm.bean

import android.content.res.Resources
import android.graphics.LinearGradient
import android.graphics.Shader

/**
 * 日报曲线的参数类型：纵轴范围 [min, max]（min 为 0 时由数据决定），曲线渐变色自上而下。
 * 范围与 BaseCharLine 中各类型的刻度数相配：脉率 9 个、血氧 7 个、呼吸 5 个、额温 6 个、血压 14 个。
 */
enum class ParamTypeEnum(val min: Float, val max: Float, private val colors: IntArray) {
    // 脉率 次/分
    PrParam(40f, 120f, intArrayOf(0xFFE54650.toInt(), 0xFF8BE5A7.toInt(), 0xFF5468FF.toInt())),
    // 血氧 %
    Spo2Param(70f, 100f, intArrayOf(0xFF8BE5A7.toInt(), 0xFFFFB74D.toInt(), 0xFFE54650.toInt())),
    // 呼吸 次/分
    BreathParam(10f, 30f, intArrayOf(0xFFE54650.toInt(), 0xFF8BE5A7.toInt(), 0xFF5468FF.toInt())),
    // 额温 ℃
    TempParam(33f, 38f, intArrayOf(0xFFE54650.toInt(), 0xFF8BE5A7.toInt(), 0xFF5468FF.toInt())),
    // 血压 mmHg
    BloodPressLParam(40f, 170f, intArrayOf(0xFFE54650.toInt(), 0xFFFFB74D.toInt(), 0xFF8BE5A7.toInt()));

    /**
     * 竖直渐变，高度取图表的大致高度
     */
    val linearGradientColor: Shader
        get() = LinearGradient(
            0f, 0f, 0f, GRADIENT_HEIGHT_DP * Resources.getSystem().displayMetrics.density,
            colors, null, Shader.TileMode.CLAMP
        )

    private companion object {
        const val GRADIENT_HEIGHT_DP = 150f
    }
}

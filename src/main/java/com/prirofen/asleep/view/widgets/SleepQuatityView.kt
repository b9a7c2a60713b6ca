/*
 * Shows whether sleep quality over a set of nights was poor, based on the share of nights scoring
 * at or below 60. refreshUI counts those nights and turns the count into a truncated percentage.
 * At 34 or more it shows the poor-quality text and impact string, and otherwise the good ones. The
 * two text views are looked up once at construction, so refreshUI may be called any number of
 * times afterwards.
 */
package com.prirofen.asleep.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.prirofen.asleep.R
import com.prirofen.comm.bean.StatisticsBean

/**
 * @Classname SleepQuatityView
 */
class SleepQuatityView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    private var contentView: View
    private lateinit var tvSleepStatus: TextView
    private lateinit var tvSleepStatusImpact: TextView

    companion object {
        //评分<=60为睡眠质量不好
        const val SCORE_OF_POOR_SLEEP_QUALITY = 60

        //占比>=34% 为睡眠质量不好
        const val PROPORTION_OF_POOR_SLEEP_QUALITY = 34
    }

    init {
        contentView = LayoutInflater.from(context)
            .inflate(R.layout.widget_sleep_quatity, null)
        addView(contentView)
        initView()

    }

    private fun initView() {
        tvSleepStatus = contentView.findViewById(R.id.tv_sleep_status)
        tvSleepStatusImpact = contentView.findViewById(R.id.tv_sleep_status_impact)
    }

    fun refreshUI(statisticsBeans: List<StatisticsBean>) {
        //首先判断曾经是否睡眠过
        val sumSleep = statisticsBeans.size
        // 评分<=60为睡眠质量不好
        val sumSleepStatusBad = statisticsBeans.filter {
            it.sleepScore <= SCORE_OF_POOR_SLEEP_QUALITY
        }.size

        if (sumSleep > 0) {
            // With 2 poor nights out of 5 the result is 40, which reaches 34 and picks the poor
            // texts; 1 of 5 gives 20.
            val sumSleepStatusBadPercent = sumSleepStatusBad * 100 / sumSleep
            if (sumSleepStatusBadPercent >= PROPORTION_OF_POOR_SLEEP_QUALITY) {
                tvSleepStatus.text = "睡眠质量较差： ${sumSleepStatusBadPercent}%(睡眠质量占比)"
                tvSleepStatusImpact.text = context.getString(R.string.sleep_bad_status_impact)
            } else {
                // This branch also prints the poor-night percentage.
                tvSleepStatus.text = "睡眠质量不错： ${sumSleepStatusBadPercent}%(睡眠质量占比)"
                tvSleepStatusImpact.text = context.getString(R.string.sleep_good_status_impact)
            }
        } else {
            // No nights means no percentage, so both texts fall back to "--".
            tvSleepStatus.text = "睡眠质量: --"
            tvSleepStatusImpact.text = "--"
        }

    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // measure 只是参考尺寸，子元素可以影响实际的测量
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // get的是建议size,时机早过了,以下方法时机可以
        val contentWidthSize = measuredWidth
        // After normal measuring, the inflated content is given this view's measured width and its
        // own measured height.
        val layoutParams = LayoutParams(contentWidthSize, contentView.measuredHeight)
        contentView.layoutParams = layoutParams
    }

}

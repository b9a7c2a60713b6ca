/*
 * Mutable model for one reading tile, holding an icon, name, value text and unit. Its defaults
 * give a blood-pressure tile with a "--/--" value.
 */
package com.prirofen.asleep.view.monitor

import com.prirofen.asleep.R

data class RealTimeData(
    var iconId:Int = R.mipmap.ic_xy,
    var name: String = "血压",
    var num: String = "--/--",
    var dw:String = "mmHg"
)

/*
 * Holds a day's breathing-rate values in one string, read by Gson from breathe_values.
 */
package com.prirofen.comm.bean

import com.google.gson.annotations.SerializedName

class ReportDayBreath(//呼吸率
    @SerializedName("breathe_values") val breatheValues: String,
)

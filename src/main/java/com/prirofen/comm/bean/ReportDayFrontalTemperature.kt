/*
 * Holds a day's temperature values as strings. Gson fills one field for each of the keys prefixed
 * w, n1, n2, n3 and rem, plus a global list.
 */
package com.prirofen.comm.bean

import com.google.gson.annotations.SerializedName

class ReportDayFrontalTemperature(
    @SerializedName("w_tempvalues") val wTempvalues: String,
    @SerializedName("n1_tempvalues") val n1Tempvalues: String,
    @SerializedName("n2_tempvalues") val n2Tempvalues: String,
    @SerializedName("n3_tempvalues") val n3Tempvalues: String,
    @SerializedName("rem_tempvalues") val remTempvalues: String,
    @SerializedName("global_temp_list") val globalTempList: String
)

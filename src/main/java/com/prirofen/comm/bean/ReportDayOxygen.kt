/*
 * Holds six non-null strings that Gson fills from JSON keys: oxygen values for w, n1, n2, n3 and
 * rem, plus a global oxygen list.
 */
package com.prirofen.comm.bean

import com.google.gson.annotations.SerializedName

class ReportDayOxygen(@field:SerializedName("w_oxygenvalues") val wOxygenvalues: String, @field:SerializedName("n1_oxygenvalues") val n1Oxygenvalues: String, @field:SerializedName("n2_oxygenvalues") val n2Oxygenvalues: String, @field:SerializedName("n3_oxygenvalues") val n3Oxygenvalues: String, @field:SerializedName("rem_oxygenvalues") val remOxygenvalues: String, @field:SerializedName("global_oxygen_list") val globalOxygenList: String)

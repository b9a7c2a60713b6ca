/*
 * Holds position times that Gson reads from JSON: six nullable strings, one per posture key such
 * as supine or prostrate, plus a non-null global position list string.
 */
package com.prirofen.comm.bean

import com.google.gson.annotations.SerializedName

class ReportDayPosition(@field:SerializedName("supine_time") val supine: String?, @field:SerializedName("left_recumbent_time") val leftRecumbent: String?, @field:SerializedName("right_recumbent_time") val rightRecumbent: String?, @field:SerializedName("prostrate_time") val prostrate: String?, @field:SerializedName("handstand_time") val handstand: String?, @field:SerializedName("straight_time") val straight: String?, @field:SerializedName("global_position_list") val globalPositionList: String)

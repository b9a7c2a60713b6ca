/*
 * Holds a day's heart values as strings keyed by w, n1, n2, n3, rem and a global list; the field
 * n1HeartValue is still read from n1_heartvalues.
 */
package com.prirofen.comm.bean

import com.google.gson.annotations.SerializedName

class ReportDayHeart(
    @SerializedName("w_heartvalues") val wHeartvalues: String,
    @SerializedName("n1_heartvalues") val n1HeartValue: String,
    @SerializedName("n2_heartvalues") val n2Heartvalues: String,
    @SerializedName("n3_heartvalues") val n3Heartvalues: String,
    @SerializedName("rem_heartvalues") val remHeartvalues: String,
    @SerializedName("global_heart_list") val globalHeartList: String
)

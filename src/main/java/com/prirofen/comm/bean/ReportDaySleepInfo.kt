/*
 * Carries one day's sleep report as Gson reads it from JSON, keyed by the snake_case names in the
 * annotations. Most measurements, such as total sleep time, efficiency, awakenings, stage
 * durations and stage proportions for n1, n2, n3, rem and w, arrive as nullable strings, so
 * callers must parse them and handle null. Each such measurement is paired with an Int status
 * field. The global sleep stage is a required string. The last four properties are var, so callers
 * can reassign start time, end time and the latent period values after parsing; every other
 * property is read-only.
 */
package com.prirofen.comm.bean

import com.google.gson.annotations.SerializedName

//note 报告模块数据
class ReportDaySleepInfo(@SerializedName("sleep_scores")
                         val sleep_scores: Int,
                         @SerializedName("sleep_scores_status")
                         val sleepScoresStatus: Int,
                         @SerializedName("total_record_time")
                         val totalRecordTime: Int,
                         @SerializedName("total_sleep_time")
                         val totalSleepTime: String?,
                         @SerializedName("total_sleep_status")
                         val totalSleepStatus: Int,
                         @SerializedName("sleep_efficiency")
                         val sleepEfficiency: String?,
                         @SerializedName("sleep_efficiency_status")
                         val sleepEfficiencyStatus: Int,
                         @SerializedName("awaken_num")
                         val awakenNum: String?,
                         @SerializedName("awaken_status")
                         val awakenNumStatus: Int,
                         @SerializedName("fall_asleep_time")
                         val fallAsleepTime: String?,
                         @SerializedName("fall_asleep_status")
                         val fallAsleepStatus: Int,
                         @SerializedName("get_up_sleep_time")
                         val getUpSleepTime: String?,
                         @SerializedName("get_up_sleep_status")
                         val getUpSleepStatus: Int,
                         @SerializedName("sleep_maintenance_rate")
                         val sleepMaintenanceRate: String?,
                         @SerializedName("sleep_maintenance_status")
                         val sleepMaintenanceStatus: Int,
                         @SerializedName("n1_period_time")
                         val n1PeriodTime: String?,
                         @SerializedName("n1_period_status")
                         val n1PeriodStatus: Int,
                         @SerializedName("n2_period_time")
                         val n2PeriodTime: String?,
                         @SerializedName("n2_period_status")
                         val n2PeriodStatus: Int,
                         @SerializedName("n3_period_time")
                         val n3PeriodTime: String?,
                         @SerializedName("n3_period_status")
                         val n3PeriodStatus: Int,
                         @SerializedName("rem_period_time")
                         val remPeriodTime: String?,
                         @SerializedName("rem_period_status")
                         val remPeriodStatus: Int,
                         @SerializedName("w_period_time")
                         val wPeriodTime: String?,
                         @SerializedName("w_period_status")
                         val wPeriodStatus: Int,
                         @SerializedName("global_sleep_stage")
                         val sleepStage: String,
                         @SerializedName("n1_period_proportion")
                         val n1PeriodProportion: String?,
                         @SerializedName("n2_period_proportion")
                         val n2PeriodProportion: String?,
                         @SerializedName("n3_period_proportion")
                         val n3PeriodProportion: String?,
                         @SerializedName("w_period_proportion")
                         val wPeriodProportion: String?,
                         @SerializedName("rem_period_proportion")
                         val remPeriodProportion: String?,
                         @field:SerializedName("start_time") var sleepStartTime: String?,
                         @field:SerializedName("end_time") var sleepEndTIme: String?,
                         @field:SerializedName("sleep_latentperiod_value") var sleepLatentperiodValue: String?,
                         @field:SerializedName("sleep_latentperiod_status") var sleepLatentperiodStatus: Int = -1) {
    // Holds a helper that needs no instance, so callers can format a proportion before any report
    // exists.
    companion object {
        /**
         * Returns the argument unchanged and adds no rounding or suffix: "12.5" gives "12.5", and
         * null gives null. Callers that show a proportion can route it through here.
         */
        fun getPeriodProportion(proportion: String?): String? {
            return proportion
        }
    }
}

/*
 * Turns each uploaded session into a sleep report. `Night` pairs the timeinfo times with the
 * otherinfo readings, groups them into 5-minute spans and labels each span with a stage. From
 * those stages it derives the score, the minutes in each stage, the max, min and average of each
 * vital per stage, and the posture counts, and stores the results as JSON strings in `report`.
 * Nights are cached by session id in `nights`; an entry is made when `Sessions` announces a new
 * session, or otherwise by `nightsOf` on first request. The routes pick a member's nights by day
 * or id, and `period` keeps one night per day, the latest with a score above zero.
 */
package com.prirofen.backend

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Day, week and month reports (ASLEEP-ALPHA/file-monitors) built from the members' uploaded [Sessions]: the session
 * times from its timeinfo file (one line per EEG frame: the time in ms), the pulse, SpO2, posture and forehead
 * temperature from its otherinfo lines ("hr:..,ox:..,pt:..,te:..,"). The real server's sleep-stage analysis and score
 * are not rebuilt: a plain rule per 5-minute span stands in (awake when the posture changes, the wearer stands or no
 * pulse is read; deep sleep when the pulse is 3 below the night's median, REM when 3 above; light sleep otherwise),
 * and the score follows the sleep efficiency and length. A session belongs to the day it starts on.
 */
object Reports : Module {
    private const val SPAN = 5 * 60_000L

    private class Sample(val time: Long, val hr: Int, val ox: Int, val pt: Int, val te: Float)

    /** What one session gives: its stages and series per 5-minute span, and the report built from them. */
    private class Night(val session: Session) {
        val samples: List<Sample>
        val start: Long
        val end: Long
        val stages: List<String>
        val report: Map<String, Any?>
        val score: Int
        val sleepMinutes: Int

        init {
            val times = session.lines("timeinfo_").mapNotNull { it.toLongOrNull() }
            val values = session.lines("otherinfo_").filter { it.startsWith("hr:") }.map { line ->
                line.split(",").filter { it.contains(":") }.associate { it.substringBefore(":") to it.substringAfter(":") }
            }
            samples = times.zip(values) { t, v ->
                Sample(t, v["hr"]?.toIntOrNull() ?: 0, v["ox"]?.toIntOrNull() ?: 0, v["pt"]?.toIntOrNull() ?: -1, v["te"]?.toFloatOrNull() ?: 0f)
            }
            start = samples.firstOrNull()?.time ?: 0
            end = samples.lastOrNull()?.time ?: 0
            val spans = if (samples.isEmpty()) emptyList() else samples.groupBy { ((it.time - start) / SPAN).coerceAtMost(maxOf(0, end - start - 1) / SPAN).toInt() }.toSortedMap().values.toList()
            val median = spans.map { avg(it.map { s -> s.hr }) }.filter { it > 0 }.sorted().let { if (it.isEmpty()) 0 else it[it.size / 2] }
            var last = "W"
            stages = spans.map { span ->
                val hr = avg(span.map { it.hr })
                last = when {
                    hr == 0 || span.map { it.pt }.distinct().size > 1 || span.any { it.pt == 7 } -> "W"
                    hr <= median - 3 -> "N3"
                    hr >= median + 3 -> "REM"
                    last == "W" -> "N1"
                    else -> "N2"
                }
                last
            }
            val minutes = ((end - start) / 60_000).toInt()
            val perSpan = if (stages.isEmpty()) 0.0 else minutes.toDouble() / stages.size
            fun time(stage: String) = (stages.count { it == stage } * perSpan).roundToInt()
            sleepMinutes = minutes - time("W")
            val firstSleep = stages.indexOfFirst { it != "W" }
            val lastSleep = stages.indexOfLast { it != "W" }
            val efficiency = if (minutes == 0) 0.0 else sleepMinutes * 100.0 / minutes
            score = if (samples.size < 2) 0 else (efficiency * 0.6 + minOf(sleepMinutes / 480.0, 1.0) * 40).roundToInt()
            val status = scoreStatus(score)
            val awakenings = if (firstSleep < 0) 0 else stages.subList(firstSleep, lastSleep + 1).zipWithNext().count { (a, b) -> a != "W" && b == "W" }
            val latency = if (firstSleep < 0) 0 else (firstSleep * perSpan).roundToInt()
            val remLatency = stages.indexOf("REM").let { if (it < 0 || firstSleep < 0) 0 else ((it - firstSleep) * perSpan).roundToInt() }
            fun clock(index: Int) = if (index < 0) "--" else format(start + (index * perSpan * 60_000).toLong(), "HH:mm")
            fun share(stage: String) = "%.2f".format(Locale.US, if (sleepMinutes == 0) 0.0 else time(stage).toDouble() / sleepMinutes)
            val startText = format(start, FULL)
            val endText = format(end, FULL)
            val stageInfo = mapOf(
                "sleep_scores" to score, "sleep_scores_status" to status, "total_record_time" to minutes,
                "total_sleep_time" to "$sleepMinutes", "total_sleep_status" to if (sleepMinutes < 360) 1 else 0,
                "sleep_efficiency" to "%.1f".format(Locale.US, efficiency), "sleep_efficiency_status" to if (efficiency < 85) 5 else 0,
                "awaken_num" to "$awakenings", "awaken_status" to if (awakenings > 3) 2 else 0,
                "fall_asleep_time" to clock(firstSleep), "fall_asleep_status" to 0,
                "get_up_sleep_time" to clock(if (lastSleep < 0) -1 else lastSleep + 1), "get_up_sleep_status" to 0,
                "sleep_maintenance_rate" to "%.1f".format(Locale.US, if (minutes - latency <= 0) 0.0 else sleepMinutes * 100.0 / (minutes - latency)),
                "sleep_maintenance_status" to 0,
                "n1_period_time" to "${time("N1")}", "n1_period_status" to 0, "n2_period_time" to "${time("N2")}", "n2_period_status" to 0,
                "n3_period_time" to "${time("N3")}", "n3_period_status" to 0, "rem_period_time" to "${time("REM")}", "rem_period_status" to 0,
                "w_period_time" to "${time("W")}", "w_period_status" to 0, "global_sleep_stage" to stages.joinToString(","),
                "n1_period_proportion" to share("N1"), "n2_period_proportion" to share("N2"), "n3_period_proportion" to share("N3"),
                "rem_period_proportion" to share("REM"), "w_period_proportion" to "%.2f".format(Locale.US, if (minutes == 0) 0.0 else time("W").toDouble() / minutes),
                "start_time" to startText, "end_time" to endText,
                "sleep_latentperiod_value" to "$latency", "sleep_latentperiod_status" to if (latency > 30) 7 else 0
            )
            // Per stage "max,min,average"; over the night one value per span.
            fun byStage(stage: String, value: (Sample) -> Float, digits: Int): String {
                val all = spans.indices.filter { stages[it] == stage }.flatMap { spans[it] }.map(value).filter { it > 0 }
                return if (all.isEmpty()) "--,--,--" else listOf(all.maxOrNull()!!, all.minOrNull()!!, all.average().toFloat()).joinToString(",") { text(it, digits) }
            }
            fun series(value: (Sample) -> Float, digits: Int) =
                spans.joinToString(",") { span -> text(span.map(value).filter { it > 0 }.let { if (it.isEmpty()) 0f else it.average().toFloat() }, digits) }
            fun stagesOf(key: String, value: (Sample) -> Float, digits: Int) = listOf("w", "n1", "n2", "n3", "rem").associate {
                "${it}_$key" to byStage(it.uppercase(), value, digits)
            }
            val hr: (Sample) -> Float = { it.hr.toFloat() }
            val ox: (Sample) -> Float = { it.ox.toFloat() }
            val te: (Sample) -> Float = { it.te }
            val postures = spans.map { span -> span.groupingBy { it.pt }.eachCount().maxByOrNull { it.value }!!.key.coerceAtLeast(0) }
            fun postureMinutes(code: Int) = "${(postures.count { it == code } * perSpan).roundToInt()}"
            val main = postures.groupingBy { it }.eachCount().maxByOrNull { it.value }?.key ?: 0
            val temps = samples.map { it.te }.filter { it > 0 }
            fun tempMinutes(range: ClosedFloatingPointRange<Float>) =
                "${if (temps.isEmpty()) 0 else temps.count { it in range } * minutes / temps.size}"
            val heartValues = samples.map { it.hr }.filter { it > 0 }
            val presentation = mapOf(
                "total_sleep_time" to "$sleepMinutes", "total_sleep_status" to "${stageInfo["total_sleep_status"]}",
                "fall_asleep_time" to clock(firstSleep), "fall_asleep_status" to "0",
                "sleep_latentperiod_value" to "$latency", "sleep_latentperiod_status" to "${stageInfo["sleep_latentperiod_status"]}",
                "sleep_deepsleep_value" to "${time("N3")}", "sleep_deepsleep_status" to "0",
                "w_period_time" to "${time("W")}", "w_period_status" to "0",
                "rem_latentperiod_value" to "$remLatency", "rem_latentperiod_status" to "0",
                "sleep_efficiency" to stageInfo["sleep_efficiency"], "sleep_efficiency_status" to "${stageInfo["sleep_efficiency_status"]}",
                "global_heart_max_value" to heartValues.maxOrNull(), "global_heart_max_status" to "0",
                "global_heart_min_value" to heartValues.minOrNull(), "global_heart_min_status" to "0",
                "global_oxygen_value" to samples.map { it.ox }.filter { it > 0 }.let { if (it.isEmpty()) "" else "${it.average().roundToInt()}" },
                "global_oxygen_status" to "0",
                "global_temp_low_value" to tempMinutes(35.5f..37.5f), "global_temp_mid_value" to tempMinutes(37.5001f..38f),
                "global_temp_high_value" to tempMinutes(38.0001f..50f),
                "global_position_value" to postureMinutes(main), "global_position_status" to main
            )
            report = mapOf(
                "fileId" to session.id, "fileStatus" to if (samples.size < 2) 2 else 1, "uploadStatus" to 1, "sleepCalculationStatus" to 1,
                "statusMsg" to if (samples.size < 2) "数据不足，无法生成报告" else "", "isSample" to false,
                "score" to score, "scoreStatus" to status, "createdTime" to startText, "sleepEndTime" to endText,
                "sleepStagesData" to Backend.gson.toJson(stageInfo), "sleepDataPresentation" to Backend.gson.toJson(presentation),
                "sleepHeartRate" to Backend.gson.toJson(stagesOf("heartvalues", hr, 0) + ("global_heart_list" to series(hr, 0))),
                "sleepBloodOxygen" to Backend.gson.toJson(stagesOf("oxygenvalues", ox, 0) + ("global_oxygen_list" to series(ox, 0))),
                "sleepPosition" to Backend.gson.toJson(mapOf(
                    "supine_time" to postureMinutes(2), "left_recumbent_time" to postureMinutes(4), "right_recumbent_time" to postureMinutes(3),
                    "prostrate_time" to postureMinutes(5), "handstand_time" to postureMinutes(6), "straight_time" to postureMinutes(7),
                    "global_position_list" to postures.joinToString(","))),
                "sleepFrontalTemperature" to Backend.gson.toJson(stagesOf("tempvalues", te, 1) + ("global_temp_list" to series(te, 1))),
                "sleepBreathe" to null, "bloodPress" to null
            )
        }

        val day: String get() = format(start, DAY)

        fun record(): Map<String, Any?> = mapOf(
            "fileMonitorId" to session.id, "batchCode" to session.id, "start_time" to report["createdTime"], "end_time" to report["sleepEndTime"],
            "fall_asleep_time" to stages.indexOfFirst { it != "W" }.let { if (it < 0) "--" else format(start + it * SPAN, "HH:mm") },
            "get_up_sleep_time" to format(end, "HH:mm"), "total_sleep_time" to "$sleepMinutes",
            "total_record_time" to ((end - start) / 60_000).toInt(), "isRight" to false, "isCurrent" to false
        )

        fun statistics(): Map<String, Any?> = mapOf(
            "startDate" to report["createdTime"], "score" to score, "sleepLength" to sleepMinutes,
            "scoreStatus" to scoreStatus(score), "sleepMonitorId" to session.id
        )
    }

    private const val FULL = "yyyy-MM-dd HH:mm:ss"
    private const val DAY = "yyyy-MM-dd"
    private val nights = java.util.concurrent.ConcurrentHashMap<String, Night>()

    private fun avg(values: List<Int>): Int = values.filter { it > 0 }.let { if (it.isEmpty()) 0 else it.average().roundToInt() }
    private fun text(value: Float, digits: Int) = if (digits == 0) "${value.roundToInt()}" else "%.${digits}f".format(Locale.US, value)
    private fun format(time: Long, pattern: String) = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
    private fun scoreStatus(score: Int) = when { score > 89 -> 0; score > 79 -> 1; score > 69 -> 2; score > 59 -> 3; else -> 4 }

    /** A member's nights, oldest first. */
    private fun nightsOf(call: Call): List<Night> =
        Sessions.of(Accounts.member(call).phone).map { nights.computeIfAbsent(it.id) { _ -> Night(it) } }.sortedBy { it.start }

    /** No session that day: a report body without a fileId, which the app reads as "当日未监测". */
    private val none = mapOf("fileId" to "", "statusMsg" to "当日未监测")

    /** The statistics of each day from [from] to [to] (yyyy-MM-dd): one point per day, that day's last night. */
    private fun period(call: Call, from: String, to: String): Map<String, Any?> {
        val days = nightsOf(call).filter { it.day in from..to && it.score > 0 }.associateBy { it.day }.values.sortedBy { it.start }
        return mapOf(
            "startDate" to from, "endDate" to to, "totalSleepTime" to days.sumOf { it.sleepMinutes },
            "weekAndMonthStatisticalData" to days.map { it.statistics() }
        )
    }

    override fun install(backend: Backend) {
        Sessions.added += { nights[it.id] = Night(it) }
        val base = "/ASLEEP-ALPHA/file-monitors"
        backend.route("POST", "$base/getLastSleepReportData") { call -> nightsOf(call).lastOrNull()?.report ?: none }
        backend.route("POST", "$base/getSleepReportData") { call ->
            val day = call.required("sleepMonitorDate")
            nightsOf(call).lastOrNull { it.day == day }?.report ?: none
        }
        backend.route("POST", "$base/getSleepMonitorData") { call ->
            val id = call.required("sleepMonitorId")
            nightsOf(call).firstOrNull { it.session.id == id }?.report ?: throw Refused(500, "报告不存在")
        }
        backend.route("POST", "$base/getSleepMonitorList") { call ->
            val day = call.required("sleepMonitorDate")
            nightsOf(call).filter { it.day == day }.map { it.record() }
        }
        backend.route("POST", "$base/getSleepMonitorWeekAndMonthsStatistical") { call ->
            period(call, call.required("startDate"), call.required("endDate"))
        }
        backend.route("POST", "$base/getSleepMonitorWeekAndMonthsStatisticalLatest") { call ->
            val type = call.required("type")
            val latest = Calendar.getInstance().apply { nightsOf(call).lastOrNull()?.let { timeInMillis = it.start } }
            if (type == "1") {
                latest.add(Calendar.DAY_OF_MONTH, -((latest.get(Calendar.DAY_OF_WEEK) + 5) % 7))
                val monday = format(latest.timeInMillis, DAY)
                latest.add(Calendar.DAY_OF_MONTH, 6)
                period(call, monday, format(latest.timeInMillis, DAY))
            } else {
                latest.set(Calendar.DAY_OF_MONTH, 1)
                val first = format(latest.timeInMillis, DAY)
                latest.set(Calendar.DAY_OF_MONTH, latest.getActualMaximum(Calendar.DAY_OF_MONTH))
                period(call, first, format(latest.timeInMillis, DAY))
            }
        }
    }
}

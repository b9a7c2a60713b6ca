/*
 * Loads sleep reports from ReportRepository in viewModelScope coroutines and publishes them
 * through LiveData for the report screens. It also offers static helpers that turn status indexes
 * and scores into labels and colours. Week and month queries go straight to their own LiveData.
 * The three daily queries all pass through mergeReportResult and share one LiveData, so whichever
 * finishes last decides what the getters below return. When the server report is missing or not
 * normal, a local sample report is used instead, with its sleep window rewritten to the queried
 * day.
 */
package com.prirofen.asleep.view.report

import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.prirofen.asleep.ASleepApplication
import com.prirofen.asleep.R
import com.prirofen.asleep.viewmodel.BaseViewModel
import com.prirofen.comm.bean.Report
import com.prirofen.comm.bean.ReportDaySleepInfo
import com.prirofen.comm.bean.ReportWeekMonth
import com.prirofen.comm.bean.dto.WeekMonthLastestReportDto
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.repository.ReportRepository
import com.prirofen.comm.utils.DateUtils
import com.orhanobut.logger.Logger
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *    desc   :报告模块VM
 */
class ReportViewModel : BaseViewModel() {
    /**
     * 统计记录
     */
    private var _statisticsReportsLiveData = MutableLiveData<DataResult<ReportWeekMonth>>()
    /**
     * Exposes the same MutableLiveData object as the private field, so observers receive it typed
     * as mutable and can also set it.
     */
    val statisticsReportsLiveData: MutableLiveData<DataResult<ReportWeekMonth>> = _statisticsReportsLiveData

    /**
     * 周、月最新报告数据
     */
    private var _latestStatisticsReportsLiveData = MutableLiveData<DataResult<ReportWeekMonth>>()
    val latestStatisticsReportsLiveData: MutableLiveData<DataResult<ReportWeekMonth>> = _latestStatisticsReportsLiveData

    /**
     * 当天统计记录
     */
    private var _statisticsTodayReportsLiveData = MutableLiveData<DataResult<Report>>()
    /**
     * Shared target of getLatestStaticsReports, getDayStaticsReportsByDate and
     * getStaticsReportDetailsById; every getter from isSampleData to reportEndTime reads this
     * LiveData's current value.
     */
    val statisticsTodayReportsLiveData: MutableLiveData<DataResult<Report>> = _statisticsTodayReportsLiveData


    /**
     * @param startDate 开始日期
     * @param endDate 结束日期
     */
    fun getStaticsReports(startDate: String, endDate: String) {
        // viewModelScope cancels this work when the ViewModel is cleared; the repository's
        // DataResult, success or failure, is posted unchanged.
        viewModelScope.launch {
            val result = ReportRepository.getStaticsReports(startDate, endDate)
            _statisticsReportsLiveData.value = result
        }
    }

    /**
     * 获取周、月最新的报告
     * @param weekMonthLastestReportDto 查询参数
     */
    fun getLastedStaticsReports(weekMonthLastestReportDto: WeekMonthLastestReportDto) {
        viewModelScope.launch {
            val result = ReportRepository.getLastedWeekMonthStaticsReports(weekMonthLastestReportDto)
            _latestStatisticsReportsLiveData.value = result
        }
    }

    /**
     * 获取最新日报告
     */
    fun getLatestStaticsReports() {
        viewModelScope.launch {
            val result = ReportRepository.getLatestDayStaticsReports()
            // Passing the current time means a substituted sample report is placed on today's
            // sleep window.
            _statisticsTodayReportsLiveData.value = mergeReportResult(result, Date())
        }
    }

    /**
     * 获取当日报告
     * @param curDate yyyy-MM-dd格式
     */
    fun getDayStaticsReportsByDate(curDate: String) {

        viewModelScope.launch {
            Logger.d("curDay:${curDate}")
            val result = ReportRepository.getDayStaticsReportsByDate(curDate)
            // The yyyy-MM-dd string is parsed by DateUtils.getDateBySimpleFormat so a substituted
            // sample report is placed on the requested day instead of the fixed default window.
            _statisticsTodayReportsLiveData.value =
                mergeReportResult(result, DateUtils.getDateBySimpleFormat(curDate))
        }
    }

    /**
     * 根据报告id获取报告详情
     * @param reportId 报告id
     */
    fun getStaticsReportDetailsById(reportId: String) {
        viewModelScope.launch {
            Logger.d("reportId:${reportId}")
            val result = ReportRepository.getDayStaticsReportById(reportId)
            // A null date keeps the fixed default start and end times on any substituted sample.
            _statisticsTodayReportsLiveData.value = mergeReportResult(result, null)
        }
    }

    /**
     * 合并后台数据和本地示例数据，后台报告正常时直接返回，否则使用本地示例数据
     * @param dataResultServer: DataResult<Report>
     * @param queryDate 查询日期，为空时使用固定的示例时间
     */
    suspend fun mergeReportResult(
        dataResultServer: DataResult<Report>,
        queryDate: Date?
    ): DataResult<Report> {
        // Runs on Dispatchers.IO so loading the local sample and the JSON rewrites stay off the
        // main thread; the launching coroutine resumes with the chosen result and only then sets
        // the LiveData.
        return withContext(Dispatchers.IO) {
            // These full defaults are used only when queryDate is null; when a date is given, only
            // their clock parts are reused.
            var startDateStr = "2020-08-08 23:00:33"
            var endDateStr = "2020-08-09 06:15:21"
            // With a date, start is that day at the fixed evening time, and end is the date
            // returned by DateUtils.getSwtichDate(queryDate, 1) at the fixed morning time.
            if (queryDate != null) {
                val curDayStr = DateUtils.formatDateSimpleFormat(queryDate)
                startDateStr = "$curDayStr 23:00:33"
                val nextDate = DateUtils.getSwtichDate(queryDate, 1)
                endDateStr = "${DateUtils.formatDateSimpleFormat(nextDate)} 06:15:21"
            }
            val dataResult: DataResult<Report>
            // There are three outcomes. A successful response with a non-empty fileId and normal
            // status is returned as is. A successful but incomplete one falls back to the sample,
            // carrying the server's id and status. A failed request falls back to the sample with
            // only the server message.
            if (dataResultServer.isOk()) {
                //数据为正常的直接返回
                if (dataResultServer?.data?.fileId?.isNotEmpty() == true &&
                    dataResultServer?.data?.fileStatus == Report.REPORT_STATUS_MORMAL
                ) {
                    dataResult = dataResultServer
                    return@withContext dataResult
                } else {
                    //否则，读取本地示例数据，并带上后台返回的fileId和报告状态
                    dataResult = DailyDataJson.getDailyData(ASleepApplication.aSleepApplication)
                    // Missing server values become an empty id and REPORT_STATUS_ERROR, so in this
                    // branch the sample never keeps its own id or status.
                    dataResult.data?.fileId = dataResultServer?.data?.fileId ?: ""
                    dataResult.data?.fileStatus =
                        dataResultServer?.data?.fileStatus ?: Report.REPORT_STATUS_ERROR
                    // A server report that exists but has an empty fileId gets the fixed
                    // not-monitored text; a null data object gets the server message instead.
                    if (dataResultServer.data != null && dataResultServer.data?.fileId.isNullOrEmpty()) {
                        dataResult.data?.statusMsg = "当日未监测"
                    } else {
                        //状态信息为后台返回的message
                        dataResult.data?.statusMsg = dataResultServer.message
                    }
                    // Runs after the id, status and message are copied, so the sample's times
                    // match the queried window before it is returned.
                    changeDemoReportStartEndDate(dataResult?.data, startDateStr, endDateStr)
                }
            } else {
                //请求失败时读取本地示例文件，使用固定的开始和结束时间，状态信息为后台返回的message
                dataResult = DailyDataJson.getDailyData(ASleepApplication.aSleepApplication)
                dataResult.data?.statusMsg = dataResultServer.message
                changeDemoReportStartEndDate(dataResult?.data, startDateStr, endDateStr)
            }
            return@withContext dataResult
        }
    }

    /**
     * Rewrites both the top-level times and the times inside the sleepStagesData JSON; both must
     * change because reportStartTime and reportEndTime read only the JSON copy.
     */
    private fun changeDemoReportStartEndDate(data: Report?, startDateStr: String, endDateStr: String) {
        data?.createdTime = startDateStr
        data?.sleepEndTime = endDateStr
        //更新sleepStagesData中的开始和结束时间
        val bean: ReportDaySleepInfo? =
            GsonUtils.fromJson(data?.sleepStagesData, ReportDaySleepInfo::class.java)
        bean?.sleepStartTime = startDateStr
        bean?.sleepEndTIme = endDateStr
        data?.sleepStagesData = GsonUtils.toJson(bean)
    }

    val isSampleData: Boolean get() {
        // Counts as sample data until a daily report with an isSample value has been posted.
        return statisticsTodayReportsLiveData.value?.data?.isSample ?: true
    }

    val reportId: String? get() {
        return statisticsTodayReportsLiveData.value?.data?.fileId
    }

    val reportScore: Int get() {
        // Returns 0 when no daily report or score has been posted.
        return statisticsTodayReportsLiveData.value?.data?.score ?: 0
    }

    val reportDetailsStr: String? get() {
        return statisticsTodayReportsLiveData.value?.data?.sleepDataPresentation
    }

    val reportStartTime: String? get() {
        // The stages JSON is parsed again on every read instead of being cached.
        val json = statisticsTodayReportsLiveData.value?.data?.sleepStagesData
        if (json != null) {
            val bean = GsonUtils.fromJson(json, ReportDaySleepInfo::class.java)
            return bean.sleepStartTime
        } else {
            return null
        }
    }

    val reportEndTime: String? get() {
        val json = statisticsTodayReportsLiveData.value?.data?.sleepStagesData
        if (json != null) {
            val bean = GsonUtils.fromJson(json, ReportDaySleepInfo::class.java)
            return bean.sleepEndTIme
        } else {
            return null
        }
    }


    /**
     * Reads only the latest week/month LiveData, not the date-range statistics.
     */
    val latestReports: ReportWeekMonth? get() {
        return latestStatisticsReportsLiveData.value?.data
    }

    companion object {
        /**
         * 分类二级标题的 标题栏 展示状态数据中默认数据值
         */
        const val VALUE_INVALID = "--"


        /**
         * 获得其它状态指标的值
         * @param paramValue
         * @return
         */
        fun getOtherParamStatusValue(paramValue: Int): String {
            // Delegates directly, so other indicators share the sleep-state label table.
            return getSleepStateBySleepValue(paramValue)
        }

        /**
         * 根据状态索引返回对应的颜色
         * @param state
         */
        fun chooseColor(state: Int): Int {
            // Colours are resolved against the application context on each call; any state outside
            // -1..4 yields 0, which as a colour int is fully transparent.
            var colorResult: Int = 0
            when (state) {
                -1 -> colorResult =
                    ContextCompat.getColor(
                        ASleepApplication.aSleepApplication,
                        R.color.report_status_too_bad
                    )
                0 -> colorResult =
                    ContextCompat.getColor(
                        ASleepApplication.aSleepApplication,
                        R.color.report_status_nice
                    )
                1 -> colorResult =
                    ContextCompat.getColor(
                        ASleepApplication.aSleepApplication,
                        R.color.report_status_good
                    )
                2 -> colorResult =
                    ContextCompat.getColor(
                        ASleepApplication.aSleepApplication,
                        R.color.report_status_worse
                    )
                3 -> colorResult =
                    ContextCompat.getColor(
                        ASleepApplication.aSleepApplication,
                        R.color.report_status_more_worse
                    )
                4 -> colorResult =
                    ContextCompat.getColor(
                        ASleepApplication.aSleepApplication,
                        R.color.report_status_too_bad
                    )
                else -> colorResult = 0
            }
            return colorResult
        }

        fun getSleepScoreStatus(sleepScore: String?): String {
            // Null or empty input returns the placeholder. Otherwise the string is parsed and used
            // as a state index, not a 0-100 score: "2" gives chooseStatusStr(2), while "85" falls
            // to the empty-string branch.
            if (sleepScore == null || sleepScore.isEmpty()) {
                return VALUE_INVALID
            }

            return chooseStatusStr(sleepScore.toInt())
        }

        /**
         * 根据状态索引返回对应的状态文字
         * @param state
         */
        fun chooseStatusStr(state: Int): String {
            var result = ""
            // Indexes -1 and 4 give the same label; any other value gives an empty string rather
            // than VALUE_INVALID.
            when (state) {
                -1 -> result = "较差"
                0 -> result = "极好"
                1 -> result = "良好"
                2 -> result = "较好"
                3 -> result = "一般"
                4 -> result = "较差"
                else -> result = ""
            }
            return result
        }

        /**
         * 根据100内的整型数值计算对应statusStrs的索引值
         *
         * @param aveScore
         * @return
         */
        fun chooseStatusStrByScore(aveScore: Int): String {
            var result = ""
            // Thresholds are strict lower bounds. 90 and above gets the top label, 85 passes > 79
            // for the second, 60 is the lowest score passing > 59, and 59 or any negative score
            // drops to the final else.
            if (aveScore > 89) {//极好
                result = "极好"
            } else if (aveScore > 79) {//良好
                result = "良好"
            } else if (aveScore > 69) {//较好
                result = "较好"
            } else if (aveScore > 59) {//一般
                result = "一般"
            } else {//较差
                result = "较差"
            }
            return result
        }

        /**
         * 根据睡眠状态索引返回对应具体状态值
         * @param stateIndex
         * @return
         */
        fun getSleepStateBySleepValue(stateIndex: Int): String {
            var result = ""
            // Indexes 0 through 8 map to fixed labels; any other index, including negatives,
            // returns VALUE_INVALID.
            when (stateIndex) {
                0 -> result = "正常"
                1 -> result = "偏少"
                2 -> result = "偏多"
                3 -> result = "偏早"
                4 -> result = "偏晚"
                5 -> result = "偏低"
                6 -> result = "偏高"
                7 -> result = "过长"
                8 -> result = "过短"
                else -> result = VALUE_INVALID
            }
            return result
        }
    }
}

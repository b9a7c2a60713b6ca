/*
 * Fetches sleep reports from the server: day reports by date, by id or the latest one, week and
 * month statistics, a day's record list, and a merged analysis view. Each method serializes a
 * request DTO with Gson and sends it on Dispatchers.IO through commApiService.submitJsonData to a
 * fixed path. It then wraps the reply's code, message and Gson-parsed data field in a DataResult.
 * When the code equals ErrorCode.CODE_EXPIRE_TOKEN it also shows a toast and posts
 * TokenExpireEvent on the default EventBus. Exceptions reach callers only as results built by
 * DataResult.toApiResult, and the object declares no state of its own, so calls can run in any
 * order.
 */
package com.prirofen.comm.repository

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.prirofen.comm.bean.RecordTimeData
import com.prirofen.comm.bean.Report
import com.prirofen.comm.bean.ReportDaySleepInfo
import com.prirofen.comm.bean.ReportWeekMonth
import com.prirofen.comm.bean.SleepReportDetails
import com.prirofen.comm.bean.SleepReportDetailsResult
import com.prirofen.comm.bean.dto.ReportQueryByIDDto
import com.prirofen.comm.bean.dto.TodayReportDto
import com.prirofen.comm.bean.dto.TodayReportStaticsDto
import com.prirofen.comm.bean.dto.WeekMonthLastestReportDto
import com.prirofen.comm.bean.dto.WeekMonthReportDto
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.net.ErrorCode
import com.prirofen.comm.net.RetrofitClientInstance
import com.prirofen.comm.net.TokenExpireEvent
import com.orhanobut.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Being a Kotlin object, it has a single instance, and callers invoke the methods on
 * ReportRepository directly.
 */
object ReportRepository:BaseRepository(){


     /**
      * Builds a WeekMonthReportDto from the two date strings and sends it to the week and month
      * statistics path; the dates are passed through unchecked, in whatever format the caller
      * uses.
      */
     suspend fun getStaticsReports(startTimeDate:String,endTimeDate:String): DataResult<ReportWeekMonth> {

        val weekReportDto = WeekMonthReportDto(startTimeDate,endTimeDate)

        // withContext moves the blocking network read and parsing onto Dispatchers.IO and resumes
        // the caller with the DataResult; the trailing apply logs that result and passes it on
        // unchanged.
        return withContext(Dispatchers.IO){
            // Logs the worker thread name, which shows that the block really runs off the caller's
            // thread.
            Logger.d(Thread.currentThread().name)
            try {
                val json = if (weekReportDto != null) GsonUtils.toJson(weekReportDto) else ""
                // Any exception from serializing the DTO or from the call itself lands in the
                // outer catch at the end of the block.
                val responseBody = RetrofitClientInstance.commApiService.submitJsonData("ASLEEP-ALPHA/file-monitors/getSleepMonitorWeekAndMonthsStatistical", json.toRequestBody())
                try {
                    // string() reads the whole body at once; a body that is not a JSON object
                    // throws here and falls to the inner catch.
                    val jsonObject = JSONObject(responseBody.string())
                    // The anonymous TypeToken subclass keeps the generic target type at runtime,
                    // so Gson knows which class to build from the data text.
                    val typeToken = object : TypeToken<ReportWeekMonth>() {}
                    // getInt and getString throw when code, message or data is absent, so a reply
                    // lacking any of the three becomes an error result rather than a partial one.
                    val apiResult =DataResult<ReportWeekMonth>(
                        jsonObject.getInt("code"),
                        jsonObject.getString("message"),
                        GsonUtils.fromJson(
                            jsonObject.getString("data"),
                            typeToken.type)
                    )
                    // This check runs only after parsing succeeded, so a token-expired reply whose
                    // data field is missing or unparseable goes to the catch, and no toast or
                    // event fires.
                    if (apiResult.code == ErrorCode.CODE_EXPIRE_TOKEN) { //用户在其它手机已登录或长时间未登录，请重新登录。
                        // The server's own message is overwritten with a fixed text, which is both
                        // shown to the user and returned to the caller.
                        apiResult.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
                        ToastUtils.showShort(apiResult.message)
                        // Any subscriber to TokenExpireEvent on the default bus receives it,
                        // independently of the caller that made this request.
                        EventBus.getDefault().post(TokenExpireEvent())
                    }
                    // As the last expression of the try, this is the value withContext returns.
                    apiResult
                } catch (e: Exception) {
                    // The inner catch covers reading and parsing the reply, the outer one covers
                    // building and sending the request, and both map the exception the same way.
                    DataResult.toApiResult( e)
                }
            } catch (e: Exception) {
                DataResult.toApiResult( e)
            }
        }.apply { Logger.d(this.toString()) }

    }

    /**
     * This follows the same flow as getStaticsReports, but the caller supplies the whole DTO and
     * the path asks for the latest statistics.
     */
    suspend fun getLastedWeekMonthStaticsReports(weekMonthLastestReportDto:WeekMonthLastestReportDto): DataResult<ReportWeekMonth> {

        return withContext(Dispatchers.IO){
            Logger.d(Thread.currentThread().name)
            try {
                val json = if (weekMonthLastestReportDto != null) GsonUtils.toJson(weekMonthLastestReportDto) else ""
                val responseBody = RetrofitClientInstance.commApiService.submitJsonData("ASLEEP-ALPHA/file-monitors/getSleepMonitorWeekAndMonthsStatisticalLatest", json.toRequestBody())
                try {
                    val jsonObject = JSONObject(responseBody.string())
                    val typeToken = object : TypeToken<ReportWeekMonth>() {}
                    val apiResult =DataResult<ReportWeekMonth>(
                        jsonObject.getInt("code"),
                        jsonObject.getString("message"),
                        GsonUtils.fromJson(
                            jsonObject.getString("data"),
                            typeToken.type)
                    )
                    if (apiResult.code == ErrorCode.CODE_EXPIRE_TOKEN) { //用户在其它手机已登录或长时间未登录，请重新登录。
                        apiResult.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
                        ToastUtils.showShort(apiResult.message)
                        EventBus.getDefault().post(TokenExpireEvent())
                    }
                    apiResult
                } catch (e: Exception) {
                    DataResult.toApiResult( e)
                }
            } catch (e: Exception) {
                DataResult.toApiResult( e)
            }
        }.apply { Logger.d(this.toString()) }

    }


     /**
      * Sends a TodayReportStaticsDto holding an empty date string to the last-report path and
      * parses data as a single Report.
      */
     suspend fun getLatestDayStaticsReports(): DataResult<Report> {

        val todayReportStaticsDto = TodayReportStaticsDto("")

        return withContext(Dispatchers.IO){
            Logger.d(Thread.currentThread().name)
            try {
                val json = if (todayReportStaticsDto != null) GsonUtils.toJson(todayReportStaticsDto) else ""
                val responseBody = RetrofitClientInstance.commApiService.submitJsonData("ASLEEP-ALPHA/file-monitors/getLastSleepReportData", json.toRequestBody())
                try {
                    val jsonObject = JSONObject(responseBody.string())
                    val typeToken = object : TypeToken<Report>() {}
                    val apiResult =DataResult<Report>(
                        jsonObject.getInt("code"),
                        jsonObject.getString("message"),
                        GsonUtils.fromJson(
                            jsonObject.getString("data"),
                            typeToken.type)
                    )
                    if (apiResult.code == ErrorCode.CODE_EXPIRE_TOKEN) { //用户在其它手机已登录或长时间未登录，请重新登录。
                        apiResult.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
                        ToastUtils.showShort(apiResult.message)
                        EventBus.getDefault().post(TokenExpireEvent())
                    }
                    apiResult
                } catch (e: Exception) {
                    DataResult.toApiResult( e)
                }
            } catch (e: Exception) {
                DataResult.toApiResult( e)
            }
        }.apply { Logger.d(this.toString()) }

    }


    /**
     * Same request shape as getLatestDayStaticsReports, but with the caller's date, sent to the
     * report-by-date path.
     */
    suspend fun getDayStaticsReportsByDate(curDate:String): DataResult<Report> {

        val todayReportStaticsDto = TodayReportStaticsDto(curDate)

        return withContext(Dispatchers.IO){
            Logger.d(Thread.currentThread().name)
            try {
                val json = if (todayReportStaticsDto != null) GsonUtils.toJson(todayReportStaticsDto) else ""
                val responseBody = RetrofitClientInstance.commApiService.submitJsonData("ASLEEP-ALPHA/file-monitors/getSleepReportData", json.toRequestBody())
                try {
                    val jsonObject = JSONObject(responseBody.string())
                    val typeToken = object : TypeToken<Report>() {}
                    val apiResult =DataResult<Report>(
                        jsonObject.getInt("code"),
                        jsonObject.getString("message"),
                        GsonUtils.fromJson(
                            jsonObject.getString("data"),
                            typeToken.type)
                    )
                    if (apiResult.code == ErrorCode.CODE_EXPIRE_TOKEN) { //用户在其它手机已登录或长时间未登录，请重新登录。
                        apiResult.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
                        ToastUtils.showShort(apiResult.message)
                        EventBus.getDefault().post(TokenExpireEvent())
                    }
                    apiResult
                } catch (e: Exception) {
                    DataResult.toApiResult( e)
                }
            } catch (e: Exception) {
                DataResult.toApiResult( e)
            }
        }.apply { Logger.d(this.toString()) }

    }

    /**
     * Queries getSleepMonitorData by report id and parses data straight into a Report;
     * getReportAnalysisResult calls the same path but parses the reply differently.
     */
    suspend fun getDayStaticsReportById(reportId:String): DataResult<Report> {

        val reportQueryByIDDto = ReportQueryByIDDto(reportId)

        return withContext(Dispatchers.IO){
            Logger.d(Thread.currentThread().name)
            try {
                val json = if (reportQueryByIDDto != null) GsonUtils.toJson(reportQueryByIDDto) else ""
                val responseBody = RetrofitClientInstance.commApiService.submitJsonData("ASLEEP-ALPHA/file-monitors/getSleepMonitorData", json.toRequestBody())
                try {
                    val jsonObject = JSONObject(responseBody.string())
                    val typeToken = object : TypeToken<Report>() {}
                    val apiResult =DataResult<Report>(
                        jsonObject.getInt("code"),
                        jsonObject.getString("message"),
                        GsonUtils.fromJson(
                            jsonObject.getString("data"),
                            typeToken.type)
                    )
                    if (apiResult.code == ErrorCode.CODE_EXPIRE_TOKEN) { //用户在其它手机已登录或长时间未登录，请重新登录。
                        apiResult.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
                        ToastUtils.showShort(apiResult.message)
                        EventBus.getDefault().post(TokenExpireEvent())
                    }
                    apiResult
                } catch (e: Exception) {
                    DataResult.toApiResult( e)
                }
            } catch (e: Exception) {
                DataResult.toApiResult( e)
            }
        }.apply { Logger.d(this.toString()) }
    }

    /**
     * 查询某天的报告数据
     */
    suspend fun getTodayListReport(curDate:String): DataResult<List<RecordTimeData>> {

        // Wraps the requested day for the monitor-list path; the reply's data is expected to be a
        // JSON array.
        val todayReportDto = TodayReportDto(curDate)

        return withContext(Dispatchers.IO){
            Logger.d(Thread.currentThread().name)
            try {
                val json = if (todayReportDto != null) GsonUtils.toJson(todayReportDto) else ""
                val responseBody = RetrofitClientInstance.commApiService.submitJsonData("ASLEEP-ALPHA/file-monitors/getSleepMonitorList", json.toRequestBody())
                try {
                    val jsonObject = JSONObject(responseBody.string())
                    // A List target needs the TypeToken, because with a plain class literal Gson
                    // would lose the element type and build generic maps instead of
                    // RecordTimeData.
                    val typeToken = object : TypeToken<List<RecordTimeData>>() {}
                    val apiResult =DataResult<List<RecordTimeData>>(
                        jsonObject.getInt("code"),
                        jsonObject.getString("message"),
                        GsonUtils.fromJson(jsonObject.getString("data"), typeToken.type)
                    )
                    if (apiResult.code == ErrorCode.CODE_EXPIRE_TOKEN) { //用户在其它手机已登录或长时间未登录，请重新登录。
                        apiResult.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
                        ToastUtils.showShort(apiResult.message)
                        EventBus.getDefault().post(TokenExpireEvent())
                    }
                    apiResult
                } catch (e: Exception) {
                    DataResult.toApiResult( e)
                }
            } catch (e: Exception) {
                DataResult.toApiResult( e)
            }
        }.apply { Logger.d(this.toString()) }

    }



    /**
     * Fetches the same data as getDayStaticsReportById, then turns the JSON texts nested inside it
     * into a single SleepReportDetails.
     */
    suspend fun getReportAnalysisResult(reportId:String): DataResult<SleepReportDetails> {

        val reportQueryByIDDto = ReportQueryByIDDto(reportId)

        // Unlike in the other methods, the result is kept in a variable instead of being returned,
        // because its data still needs a second parse below.
        val result =  withContext(Dispatchers.IO){
            Logger.d(Thread.currentThread().name)
            try {
                val json = if (reportQueryByIDDto != null) GsonUtils.toJson(reportQueryByIDDto) else ""
                val responseBody = RetrofitClientInstance.commApiService.submitJsonData("ASLEEP-ALPHA/file-monitors/getSleepMonitorData", json.toRequestBody())
                try {
                    val jsonObject = JSONObject(responseBody.string())
                    // SleepReportDetailsResult carries the nested JSON texts and the score fields
                    // that are merged into the final object further down.
                    val typeToken = object : TypeToken<SleepReportDetailsResult>() {}
                    val apiResult =DataResult<SleepReportDetailsResult>(
                        jsonObject.getInt("code"),
                        jsonObject.getString("message"),
                        GsonUtils.fromJson(
                            jsonObject.getString("data"),
                            typeToken.type)
                    )
                    if (apiResult.code == ErrorCode.CODE_EXPIRE_TOKEN) { //用户在其它手机已登录或长时间未登录，请重新登录。
                        apiResult.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
                        ToastUtils.showShort(apiResult.message)
                        EventBus.getDefault().post(TokenExpireEvent())
                    }
                    apiResult
                } catch (e: Exception) {
                    DataResult.toApiResult( e)
                }
            } catch (e: Exception) {
                DataResult.toApiResult( e)
            }
        }.apply { Logger.d(this.toString()) }

        // Fallback value, returned when there is nothing to merge, for example after an error
        // result or when the data field parsed to null.
        val sleepReportDetails: SleepReportDetails = SleepReportDetails()

        // apply is inline, so the returns inside it exit getReportAnalysisResult itself, and the
        // final return runs only when data is null.
        result.data?.apply {
            // sleepDataPresentation and sleepReportDetails arrive as JSON text inside the data
            // object, so each is parsed a second time into its own type. A text that is missing
            // or not valid gives an error result.
            try {
                val apiSleepReportDetails = GsonUtils.fromJson(this.sleepDataPresentation, SleepReportDetails::class.java)
                val apiSleepInfo = GsonUtils.fromJson(this.sleepReportDetails,ReportDaySleepInfo::class.java)

                // Times come from the sleep-info text (sleepStartTime and sleepEndTIme) and scores
                // from the outer data object, so the returned object combines three parsed
                // sources.
                apiSleepReportDetails.beginTime = apiSleepInfo.sleepStartTime
                apiSleepReportDetails.endTime = apiSleepInfo.sleepEndTIme
                apiSleepReportDetails.sleepScore = this.sleepScore
                apiSleepReportDetails.sleepScoreStatus = this.sleepScoreStatus

                // Keeps the first call's code and message; only the data is replaced by the merged
                // object.
                return DataResult(result.code,result.message,apiSleepReportDetails)
            } catch (e: Exception) {
                return DataResult.toApiResult(e)
            }
        }

        // Here callers still get a non-null, empty SleepReportDetails, paired with whatever code
        // and message the first call produced, error codes included.
        return DataResult(result.code,result.message,sleepReportDetails)

    }


}

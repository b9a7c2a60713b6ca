/*
 * Loads one sleep report, chosen by the "sleepMonitorId" argument, together with the current
 * user's profile, and fills a detail layout with both. getData starts both requests on a view
 * model scoped to this fragment. The user result is observed in initLiveData and goes to
 * initUserInfo. The report LiveData is handed to the base class through getLiveData, and report
 * data is shown by displayData, which calls initReportData inside a try block. The heart-rate,
 * blood-oxygen, forehead-temperature and body-position blocks are shown or set to GONE depending
 * on whether their source fields are present.
 */
package com.prirofen.asleep.view.report

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.BaseDetailFragment
import com.prirofen.comm.bean.SleepReportDetails
import com.prirofen.comm.bean.User
import com.prirofen.comm.net.DataResult
import java.util.Calendar

/**
 * 报告详情
 *
 */
class DailyReportDetailsFragment : BaseDetailFragment<SleepReportDetails>() {


    /**
     * Created with viewModels(), so the view model is owned by this fragment and survives
     * configuration changes along with it.
     */
    private val dailyReportDetailsViewModel: DailyReportDetailsViewModel by viewModels()

    override fun initLiveData() {
        super.initLiveData()
        // Observed with the fragment itself as lifecycle owner, not its view lifecycle, so the
        // observer is tied to the whole fragment lifetime.
        dailyReportDetailsViewModel.userLiveData.observe(this, Observer {
            // A result that is ok passes its data, which may be null, to displayUserInfo; any
            // other result only shows a toast.
            if (it.isOk()) {
                displayUserInfo(it.data)
            } else {
                showToast("获取用户信息，出错了！")
            }
        })
    }

    override fun onDestroyView() {
        // The action bar and progress indicator are hidden before the base teardown runs.
        hideSupportActionBar()
        hideProgressBar()
        super.onDestroyView()
    }

    override fun getData() {
        // A missing argument becomes an empty string, so the value is never null and the let block
        // below runs on every call, even with an empty id.
        val sleepMonitorId = arguments?.getString("sleepMonitorId") ?: ""
        sleepMonitorId?.let {
            showProgressBar()
            dailyReportDetailsViewModel.getData(it)
        }
        // The user profile is requested whether or not a report id was given.
        dailyReportDetailsViewModel.getUserInfo()
    }

    override fun displayData(data: SleepReportDetails?) {
        // The progress indicator is hidden first, so it disappears for null data too; null data
        // leaves every view unchanged.
        hideProgressBar()
        data?.let {
            // Any exception while filling views, such as toInt on a non-numeric status or !! on a
            // null field, ends here with a toast; views filled before the failure keep their new
            // text.
            try {
                initReportData(it)
            } catch (ex: Exception) {
                hideProgressBar()
                showToast("数据解析，出错了")
            }
        }
    }

    /**
     * A null user is ignored, so the profile views keep their layout defaults.
     */
    fun displayUserInfo(data: User?) {
        data?.let {
            initUserInfo(it)
        }
    }

    override fun inflaterRootView(): Int = R.layout.frag_daily_report_details

    /**
     * Gives the base class the view model's report LiveData, the counterpart of userLiveData
     * observed in initLiveData.
     */
    override fun getLiveData(): MutableLiveData<DataResult<SleepReportDetails>> {
        return dailyReportDetailsViewModel.dailyReportDetailsLiveData
    }

    private fun initUserInfo(user: User) {
        // A null or blank nickname is shown as "--".
        requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_user_name).text = user.nickName.let {
            if (it.isNullOrBlank()) {
                "--"
            } else {
                user.nickName
            }
        }

        // Gender code 1 maps to male and 2 to female; every other value, including 0, shows "--".
        requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_user_gender).text =
                if (user.gender == 1) {
                    "男"
                } else if (user.gender == 2) {
                    "女"
                } else {
                    "--"
                }

        // Age, height and weight use 0 to mean unknown and show "--"; otherwise the unit is
        // appended, so a height of 170 becomes "170cm".
        requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_user_age).text =
                if (user.age == 0) {
                    "--"
                } else {
                    "${user.age}岁"
                }

        requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_user_height).text =
                if (user.height == 0) {
                    "--"
                } else {
                    "${user.height}cm"
                }

        requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_user_weight).text =
                if (user.weight == 0) {
                    "--"
                } else {
                    "${user.weight}kg"
                }

        // Only an exactly empty location is replaced by "--"; any other value is shown as it is.
        requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_user_loc).text =
                if (user.location != "") {
                    user.location
                } else {
                    "--"
                }
    }

    /**
     * 初始化报告的数据
     */
    private fun initReportData(reportDetails: SleepReportDetails) {

        // Each sleep metric follows the same pattern: the value with a minutes unit, its status
        // string parsed with toInt and mapped by getSleepStateBySleepValue, and the description
        // set only when it is not blank. The description is prefixed with two full-width spaces to
        // indent its first line. A blank description leaves the layout's own text in place.
        requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_all_sleep_time).text = "${reportDetails.userAllTime}分钟"
        requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_all_sleep_time_judge).text =
            ReportViewModel.getSleepStateBySleepValue(reportDetails.userAllTimeStatus.toInt())
        if (!reportDetails.indexDetailsSleepAll.isNullOrBlank()){
            requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_all_sleep_time_desc).text = "　　${reportDetails.indexDetailsSleepAll}"
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_start_time).text = reportDetails.fallTime
        requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_start_time_judge).text =
            ReportViewModel.getSleepStateBySleepValue(reportDetails.fallStatus.toInt())
        if (!reportDetails.indexDetailsFALL_TIME.isNullOrBlank()){
            requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_start_time_desc).text = "　　${reportDetails.indexDetailsFALL_TIME}"
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_sleep_deep_time).text = "${reportDetails.deepTime}分钟"
        requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_deep_time_judge).text =
            ReportViewModel.getSleepStateBySleepValue(reportDetails.deepStatus.toInt())
        if (!reportDetails.indexDetailsN3_TIME.isNullOrBlank()){
            requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_deep_time_desc).text = "　　${reportDetails.indexDetailsN3_TIME}"
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_awake_time).text = "${reportDetails.awakenTimes}分钟"
        requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_awake_time_judge).text =
            ReportViewModel.getSleepStateBySleepValue(reportDetails.awakenStatus.toInt())
        if (!reportDetails.indexDetailsW_TIME.isNullOrBlank()){
            requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_awake_time_desc).text = "　　${reportDetails.indexDetailsW_TIME}"
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_latency).text = "${reportDetails.lurkTime}分钟"
        requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_latency_judge).text =
            ReportViewModel.getSleepStateBySleepValue(reportDetails.lurkStatus.toInt())
        if (!reportDetails.indexDetailsW_AND_N1.isNullOrBlank()){
            requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_latency_desc).text = "　　${reportDetails.indexDetailsW_AND_N1}"
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_rem_latency).text = "${reportDetails.reMlurkTime}分钟"
        requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_rem_latency_judge).text =
            ReportViewModel.getSleepStateBySleepValue(reportDetails.reMlurkStatus.toInt())
        if (!reportDetails.indexDetailsREM_TIME.isNullOrBlank()){
            requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_rem_latency_desc).text = "　　${reportDetails.indexDetailsREM_TIME}"
        }
        // Sleep efficiency uses a percent unit and maps its status through
        // getOtherParamStatusValue rather than the sleep-state mapping.
        requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_efficiency).text = "${reportDetails.sleepEfficiency}%"
        requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_efficiency_judge).text =
            ReportViewModel.getOtherParamStatusValue(reportDetails.sleepEfficiencyStatus.toInt())
        if (!reportDetails.indexDetailsSLEEP_EFFICENCY.isNullOrBlank()){
            requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_efficiency_desc).text = "　　${reportDetails.indexDetailsSLEEP_EFFICENCY}"
        }
        // Visibility depends only on heartMin, but heartMax is dereferenced with !!, so a report
        // with a minimum and no maximum throws and falls into the catch in displayData.
        if (reportDetails.heartMin != null) {
            requireView().findViewById<LinearLayout>(R.id.ll_hr).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_heart_rate_highest).text =
                "睡眠期间最高脉率：${reportDetails.heartMax!!.toInt()}次/分钟,脉率" + ReportViewModel.getOtherParamStatusValue(reportDetails.heartMaxStatus.toInt())
            requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_heart_rate_lowest).text =
                "睡眠期间最低脉率：${reportDetails.heartMin?.toInt()}次/分钟,脉率" + ReportViewModel.getOtherParamStatusValue(reportDetails.heartMinStatus.toInt())
            if (reportDetails.indexDetailsHEART.isNullOrBlank() == false) {

            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_hr).visibility = View.GONE
        }

        // The blood-oxygen block appears only when oxygenSaturationMin is a non-empty string, and
        // that value is printed unchanged before the percent sign.
        if (reportDetails.oxygenSaturationMin.isNullOrEmpty() == false) {
            requireView().findViewById<LinearLayout>(R.id.ll_spo2).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_spo2_lowest).text =
                "睡眠期间平均血氧：${reportDetails.oxygenSaturationMin}%,血氧" + ReportViewModel.getOtherParamStatusValue(reportDetails.oxygenSaturationMinStatus.toInt())
            if (reportDetails.indexDetailsBLOOD.isNullOrBlank()==false){
                requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_spo2_desc).text = "　　${reportDetails.indexDetailsBLOOD}"
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_spo2).visibility = View.GONE
        }

        // The temperature block is shown only when norsMinute is neither null, empty nor "0"; for
        // example "0" hides the whole block.
        if (reportDetails.norsMinute.isNullOrEmpty() == false && "0" != reportDetails.norsMinute) {
            requireView().findViewById<LinearLayout>(R.id.ll_temp).visibility = View.VISIBLE
            if ("" != reportDetails.norsMinute) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_head_temp_normal).text =
                    "额温35.5℃-37.5℃ 总时长：${reportDetails.norsMinute}分钟，正常"
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_head_temp_normal).text =
                    "额温35.5℃-37.5℃ 总时长：0分钟"
            }

            // For the high and fever bands, "" or "0" prints a zero duration without a verdict.
            // Any other value goes through !!.toInt(), so null or a decimal such as "12.5" throws
            // and is caught by displayData.
            if ("" != reportDetails.highMinute && "0" != reportDetails.highMinute) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_head_temp_high).text =
                    "额温37.5℃-38.0℃ 总时长：${reportDetails.highMinute!!.toInt()}分钟，偏高"
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_head_temp_high).text =
                    "额温37.5℃-38.0℃ 总时长：0分钟"
            }

            if ("" != reportDetails.haveMinute && "0" != reportDetails.haveMinute) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_head_temp_highest).text =
                    "额温38.0℃以上 总时长：${reportDetails.haveMinute!!.toInt()}分钟，有发烧症状"
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_head_temp_highest).text =
                    "额温38.0℃以上 总时长：0分钟"
            }
            if (reportDetails.indexDetailsFRONTAL.isNullOrEmpty() == false) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_head_temp_desc).text =
                    "　　${reportDetails.indexDetailsFRONTAL}"
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_temp).visibility = View.GONE
        }

        // The body-position block depends on the minutes string; its text comes from
        // getBodyPosition, which combines the dominant position code with that duration.
        if (reportDetails.maxPositionMinuteStr.isNullOrEmpty() == false) {
            requireView().findViewById<LinearLayout>(R.id.ll_pos).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_body_position_data).text =
                getBodyPosition(reportDetails.maxPositionStatus, reportDetails.maxPositionMinuteStr)
            if (reportDetails.indexDetailsPOSITION.isNullOrEmpty() == false) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_sleep_body_position_desc).text =
                    "　　${reportDetails.indexDetailsPOSITION}"
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_pos).visibility = View.GONE
        }

        // The score is shown as given. A null beginTime throws through !!, while a null endTime is
        // interpolated as text.
        requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_overall_rating).text = reportDetails.sleepScore
        requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_user_detection_time).text =
            "${reportDetails.beginTime!!} ~ ${reportDetails.endTime}"
        // The score grade is turned into a rating word by getScoreStatus.
        requireView().findViewById<AppCompatTextView>(R.id.tv_daily_report_grade).text = getScoreStatus(reportDetails.sleepScoreStatus)

    }

    /**
     * Expects a date split by "-" into at least year, month and day, such as "1990-05-10"; fewer
     * parts or non-numeric parts throw. Characters at or below a space are trimmed first. Born in
     * month 5, day 10, with the current year 30 later and month 6, the result is "30岁", because
     * the year difference less one gets one added once the birthday is reached.
     */
    fun getAgeFromBirthTime(birthTimeString: String): String {
        // Only the exact empty string returns "--"; a blank string of spaces reaches the split and
        // fails on parsing.
        if ("" == birthTimeString) {
            return "--"
        }
        //根据年月日拆分
        val strArr = birthTimeString.trim { it <= ' ' }.split("-")
        var age = 0

        val birthYear = strArr[0].toInt()
        val birthMonth = strArr[1].toInt()
        val birthDay = strArr[2].toInt()

        //得到年月日
        val calendar = Calendar.getInstance()
        val yearNow = calendar.get(Calendar.YEAR)

        // Calendar.MONTH is zero-based, so one is added to compare with the one-based month in the
        // input.
        val monthNow = calendar.get(Calendar.MONTH) + 1
        val dayNow = calendar.get(Calendar.DAY_OF_MONTH)

        //年龄计算，出生年份晚于当前年份时为0
        if (yearNow - birthYear >= 0) {
            // The count starts one below the year difference and is raised once the birthday has
            // passed. Born "1990-05-10" and checked on 2020-05-09, the result is 29; on 2020-05-10
            // the day difference is 0, so it becomes 30.
            age = yearNow - birthYear - 1
            //今年生日已到或已过，年龄加一
            if (monthNow - birthMonth > 0 || (monthNow - birthMonth == 0 && dayNow - birthDay >= 0)) {
                age += 1
            }
        }
        return "${age}岁"
    }

    private fun getBodyPosition(position: Int, time: String): String {

        // Codes 0 to 7 select a prefix. Code 0 still gets the time and minutes appended after its
        // abnormal-data notice, and unknown codes get an empty prefix, so code 9 with "45" yields
        // "45分钟".
        val statusTip: String = when (position) {
            0 -> {
                "昨晚睡眠体位数据异常"
            }
            1 -> {
                "睡眠期间运动居多，持续时间"
            }
            2 -> {
                "睡眠期间以仰卧居多，持续时间"
            }
            3 -> {
                "睡眠期间以右侧卧居多，持续时间"
            }
            4 -> {
                "睡眠期间以左侧卧居多，持续时间"
            }
            5 -> {
                "睡眠期间以俯卧居多，持续时间"
            }
            6 -> {
                "睡眠期间以倒立居多，持续时间"
            }
            7 -> {
                "睡眠期间以直立居多，持续时间"
            }
            else -> ""
        }

        // Code 2 with "120" gives the supine-dominant prefix followed by "120分钟".
        return statusTip + time + "分钟"
    }


    private fun getScoreStatus(grade: Int): String {

        // Grades run from 0, the best rating, to 4, the worst; any other value gives an empty
        // string, which blanks the grade view.
        return when (grade) {
            0 -> {
                "极好"
            }
            1 -> {
                "良好"
            }
            2 -> {
                "较好"
            }
            3 -> {
                "一般"
            }
            4 -> {
                "较差"
            }
            else -> ""
        }

    }


    override fun isShowActionBar(): Boolean {
        // The action bar is requested for this page, and onDestroyView hides it again when the
        // view is torn down.
        return true;
    }
}

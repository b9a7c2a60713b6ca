/*
 * Holds the server addresses the app uses: a base URL, an override for it read from a system
 * property, and groups of endpoint constants nested by feature. Most constants are paths relative
 * to the Retrofit base URL. SleepUrl and MusicUrl values are absolute, built at compile time from
 * baseUrl. The web page links at the end are full literal URLs.
 */
package com.prirofen.comm.net

object UrlConfig {
    // 远程公网地址
    const val baseUrl = "http://203.0.113.10:8762/"

    /**
     * Same host as baseUrl, without the port or trailing slash.
     */
    const val baseHostUrl = "http://203.0.113.10"

    /** The server the app calls: the system property asleep.server where it is set, else [baseUrl]. */
    val serverUrl: String get() = System.getProperty("asleep.server") ?: baseUrl

    /**
     * These paths have no leading slash, so Retrofit appends them to the base URL path.
     */
    class UserUrl {
        companion object {
            /**
             * Login, code login and token refresh all use this one path.
             */
            const val USER_LOGIN_URL = "ETECSA-SERVER-AUTH/oauth/token"
            const val USER_LOGIN_BY_CODE_URL = "ETECSA-SERVER-AUTH/oauth/token"
            const val USER_REGISTER_URL = "ETECSA-SERVER-MEMBER/ums-members/register"
            const val USER_RESET_PASSWORD_URL = "ETECSA-SERVER-MEMBER/ums-members/phone-password"
            const val USER_GET_USER_INFO_URL = "ETECSA-SERVER-MEMBER/ums-members/get-info"
            const val USER_UPDATE_URL = "ETECSA-SERVER-MEMBER/ums-members/update-user"
            const val USER_GET_SMS_CODE_URL = "ETECSA-SERVER-MEMBER/api/authService/auth-code"
            /**
             * The leading slash makes this resolve from the host root; with a base URL that has no
             * path of its own, the result matches the others.
             */
            const val USER_GET_PUBLIC_KEY = "/user/getPublicKey" // 获取公钥地址
            const val USER_UPLOAD_PROFILE_URL = "ETECSA-SERVER-MEMBER/ums-members/upload-image"
            const val User_Change_Telphone = "ETECSA-SERVER-MEMBER/ums-members/update-phone"
            const val User_Change_Password = "ETECSA-SERVER-MEMBER/ums-members/old-password"

            const val User_Refresh_Token_Url = "ETECSA-SERVER-AUTH/oauth/token"
            const val Report_Statics_By_Day = "ASLEEP-ALPHA/file-monitors/getSleepReportData"

            const val Report_Statics_By_ID = "ASLEEP-ALPHA/file-monitors/getSleepMonitorData"

            const val GET_REPORT_WEEK_OR_MONTH = "ASLEEP-ALPHA/file-monitors/getSleepMonitorWeekAndMonthsStatistical"

            const val Report_Statics_Latest_Day = "ASLEEP-ALPHA/file-monitors/getLastSleepReportData"

            const val GET_LASTEST_REPORT_WEEK_OR_MONTH = "ASLEEP-ALPHA/file-monitors/getSleepMonitorWeekAndMonthsStatisticalLatest"

            const val Report_Statics_Analysis_Details = "ASLEEP-ALPHA/file-monitors/getSleepMonitorReportAnalysisData"

            const val GET_MUSIC_BY_TYPE = "ASLEEP-ALPHA/sleep-musics/getSleepMusicList"

            const val File_Monitors_GetSleepMonitorList = "ASLEEP-ALPHA/file-monitors/getSleepMonitorList"

            const val DP_RECORD = "ASLEEP-ALPHA/pulse-records"

            /**
             * The page size is fixed in this query string.
             */
            const val DP_RECORD_INFO = "ASLEEP-ALPHA/pulse-records/pages?pageSize=70"
        }
    }

    class SleepUrl {
        companion object {
            /**
             * Being const, these concatenate baseUrl at compile time, so serverUrl does not affect
             * them, and as full URLs they do not depend on the Retrofit base URL.
             */
            const val DEVICE_BIND_COUNT = UrlConfig.baseUrl + "ASLEEP-ALPHA/user-equipments/getEquipmentNum"
            const val START_SLEEP = UrlConfig.baseUrl + "ASLEEP-ALPHA/file-monitors/addSleepMonitor"
        }
    }

    class MusicUrl {
        companion object {
            /**
             * The trailing slash lets each following path be appended directly.
             */
            const val musicUrl = UrlConfig.baseUrl + "ASLEEP-ALPHA/"
            const val MUSIC_POST_BY_TYPE = musicUrl + "sleep-musics/getSleepMusicList"
            const val MUSIC_GET_AWAKE = musicUrl + "sleep-musics/getAwakenUpMusic"
            const val MUSIC_GET_HELP_LIST = musicUrl + "sleep-musics/getSleepMusic"
            const val MUSIC_POST_ADD = musicUrl + "sleep-music-listens/addMusicListen"
            const val MUSIC_POST_COLLECT = musicUrl + "sleep-music-collects/addMusicCollect"
            const val MUSIC_COLLECT_LIST = musicUrl + "sleep-music-collects/getUserCollectMusic"
            const val MUSIC_COLLECT_COUNT = musicUrl + "sleep-music-collects/getCollectMusicNum"
            /**
             * musicUrl already ends in ASLEEP-ALPHA/, so these three resolve to different
             * addresses than the same-named UserUrl paths.
             */
            const val USER_GET_USER_INFO_URL = musicUrl + "ETECSA-SERVER-MEMBER/ums-members/get-info"
            const val USER_UPDATE_URL = musicUrl + "ETECSA-SERVER-MEMBER/ums-members/update-user"
            const val USER_UPLOAD_PROFILE_URL = musicUrl + "ETECSA-SERVER-MEMBER/ums-members/upload-image"
        }
    }

    class JPUshUrl {
        companion object {
            const val Set_JPush_Message = "ASLEEP-ALPHA/message-pushs/jpushMessage"

            const val Delete_JPush_Message = "ASLEEP-ALPHA/message-pushs/deleteJpushMessage"
        }
    }

    class BluetoothDeviceUrl {
        companion object {
            const val Query_Bluetooth_Device_Url = "ASLEEP-ALPHA/user-equipments/get-user-equipment"

            const val Create_Bluetooth_Device_Url = "ASLEEP-ALPHA/user-equipments"
        }
    }

    class QuestionFeedbackUrl {
        companion object {
            const val Add_Question_Feedback_Url = "ASLEEP-ALPHA/question-feedbacks/addQuestionFeedback"
        }
    }

    class AboutUsUrl {
        companion object {
            /**
             * Web pages, written as literals rather than built from baseHostUrl, so a host change
             * must be made here too.
             */
            const val URL_Company_Intro = "http://203.0.113.10/companyIntrod/index.html"
            const val URL_Latest_News = "https://mp.weixin.qq.com/mp/homepage?__biz=YOUR_BIZ_ID&hid=1&sn=YOUR_SN&scene=18"
        }
    }

    class UserAgreeUrl {
        companion object {
            const val URL_USER_AGREE = "http://203.0.113.10/companyIntrod/user-agreement.html"
        }
    }

    class PrivatePolicyUrl {
        companion object {
            const val URL_PRIVATE_POLICY = "http://203.0.113.10/companyIntrod/privacy-policy.html"
        }
    }


}

package com.prirofen.comm.repository

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.prirofen.comm.bean.DpRecords
import com.prirofen.comm.bean.User
import com.prirofen.comm.db.DataBaseSingleton
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.net.RetrofitClientInstance
import com.prirofen.comm.net.TokenExpireEvent
import com.orhanobut.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

object UserRepository {

    /**
     * Stays null until getLocalUserInfo finds a stored row; deleteAllUsers does not reset it.
     */
    var curUserInfo: User? = null

    /**
     * @Desc    请求网络数据
     */
    suspend inline fun <reified T> postFormUrlRequest(url: String, paramsMap: MutableMap<*, *>): DataResult<T> =
        withContext(Dispatchers.IO) {
            Logger.d(Thread.currentThread().name)
            try {
                val response = RetrofitClientInstance.commApiService.submitFormUrlData(url, paramsMap)
                val string = response.string()
                val jsonObject = JSONObject(string)
                val code = jsonObject.getInt("code")
                val message = jsonObject.getString("message")
                // Builds the full generic type such as List<X> for Gson, which works only because
                // T is reified in this inline function.
                val listType = object : TypeToken<T>() {

                }.type
                // A missing "code", "message" or "data" key throws JSONException, which the catch
                // below turns into a DataResult.
                val data = GsonUtils.fromJson<T>(jsonObject.getString("data"), listType)
                val dataResult = DataResult(code, message, data)
                // 2000: the login token has expired
                if (code == 2000) {
                    dataResult.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
                    ToastUtils.showShort(dataResult.message)
                    EventBus.getDefault().post(TokenExpireEvent())
                }
                dataResult
            } catch (e: Exception) {
                // Network and parse failures come back as a DataResult rather than propagating to
                // the caller.
                DataResult.toApiResult(e)
            }
        }

    /**
     * @Desc    请求网络数据
     */
    suspend inline fun <reified T> getRequest(url: String, queryMaps: Map<*, *>): DataResult<T> =
        withContext(Dispatchers.IO) {
            Logger.d(Thread.currentThread().name)
            try {
                val response = RetrofitClientInstance.commApiService.submitGetData(url, queryMaps)
                val string = response.string()
                val jsonObject = JSONObject(string)
                val code = jsonObject.getInt("code")
                val message = jsonObject.getString("message")
                val listType = object : TypeToken<T>() {

                }.type
                val data = GsonUtils.fromJson<T>(jsonObject.getString("data"), listType)
                val dataResult = DataResult(code, message, data)
                // 2000: the login token has expired
                if (code == 2000) {
                    dataResult.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
                    ToastUtils.showShort(dataResult.message)
                    EventBus.getDefault().post(TokenExpireEvent())
                }
                dataResult
            } catch (e: Exception) {
                DataResult.toApiResult(e)
            }
        }

    suspend fun changePassword(url: String, paramsMap: MutableMap<*, *>): DataResult<Any> =
        postFormUrlRequest<Any>(url, paramsMap)

    suspend fun changeTelphone(url: String, paramsMap: MutableMap<*, *>): DataResult<Any> =
        postFormUrlRequest<Any>(url, paramsMap)

    suspend fun getDPInfo(url: String, queryMaps: Map<*, *>): DataResult<DpRecords.Data> =
        getRequest<DpRecords.Data>(url, queryMaps)

    suspend fun getLocalUserInfo() = withContext(Dispatchers.IO) {
        val list = DataBaseSingleton.getDataBase().userDao().getAll()
        // With an empty table the previous curUserInfo is kept unchanged.
        if (list.isNotEmpty()) {
            // Only the first stored row is used.
            curUserInfo = list[0]
        }
    }

    suspend fun deleteAllUsers() = withContext(Dispatchers.IO) {
        DataBaseSingleton.getDataBase().userDao().deletaAll()
    }

}

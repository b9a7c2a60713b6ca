/*
 * UserRepository is a singleton that wraps the member, auth and pulse-record endpoints. Each
 * endpoint returns the DataResult from RetrofitClientInstance or from its own inline helpers.
 * Successful logins cache the token through TokenRepository. Successful profile fetches and
 * updates write the user into curUserInfo and then into the local database through same-named
 * top-level functions. curUserInfo is shared state: it is filled from the first database row or by
 * saves, and it is read back through getLocalUserInfo.
 */
package com.prirofen.comm.repository

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.prirofen.comm.bean.Avatar
import com.prirofen.comm.bean.DPRecordModel
import com.prirofen.comm.bean.DpRecords
import com.prirofen.comm.bean.PublicKeyEntity
import com.prirofen.comm.bean.SleepID
import com.prirofen.comm.bean.Token
import com.prirofen.comm.bean.User
import com.prirofen.comm.bean.dto.LoginCodeDto
import com.prirofen.comm.bean.dto.LoginDto
import com.prirofen.comm.bean.dto.RegisterDto
import com.prirofen.comm.bean.dto.ResetPasswordDto
import com.prirofen.comm.bean.dto.SmsCodeDto
import com.prirofen.comm.db.DataBaseSingleton
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.net.ErrorCode
import com.prirofen.comm.net.RetrofitClientInstance
import com.prirofen.comm.net.TokenExpireEvent
import com.orhanobut.logger.Logger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 用户信息仓库
 *
 * 管理用户信息的登录和注册
 */
object UserRepository: BaseRepository() {

    //------------------------------------基本功能--------------------------------------------

    var curUserInfo: User? = null

    /**
     * 密码登录
     */
    suspend fun login(loginDto: LoginDto): DataResult<Token> {
        // The password grant sends the phone number as the username, and the map goes to
        // postLoginRequest as login fields.
        val map = mapOf(
            "username" to loginDto.phone,
            "password" to loginDto.passWord,
            "grant_type" to "password",
            "scope" to "all"
        )
        return RetrofitClientInstance.postLoginRequest("ETECSA-SERVER-AUTH/oauth/token", map)
        .also{
            // 结果中含有令牌，只记录是否成功
            Logger.d("login ok: ${it.isOk()}")
            // The token is cached only when the result is ok and data is non-null, so a failed
            // login leaves any earlier cached token in place; the caller gets the same DataResult
            // either way.
            if (it.isOk()) {
                it.data?.let { token -> TokenRepository.setCacheToken(token) }
            }
            Logger.d("login ok: ${it.isOk()}")
        }
    }

    /**
     * 获取短信验证码
     */
    suspend fun getSmsCode(smsCodeDto: SmsCodeDto): DataResult<String> {
        // These entries are sent as query parameters of a GET; the type field is passed through
        // unchanged from the DTO.
        val map = mapOf(
            "telephone" to smsCodeDto.telphone,
            "type" to smsCodeDto.type,
            "appId" to "YOUR_APP_ID"
        )
        return RetrofitClientInstance.getRequest<String>("ETECSA-SERVER-MEMBER/api/authService/auth-code", map)
        .also{
            Logger.d(it.toString())
            Logger.d(it.toString())
        }
    }

    /**
     * 短信验证码登录
     */
    suspend fun login(loginCodeDto: LoginCodeDto): DataResult<Token> {
        // This uses the same token endpoint as password login; grant_type "phone" selects the SMS
        // path, and captcha carries the code requested through getSmsCode.
        val map = mapOf(
            "phone" to loginCodeDto.phone,
            "grant_type" to "phone",
            "scope" to "all",
            "captcha" to loginCodeDto.code
        )
        return RetrofitClientInstance.postLoginRequest("ETECSA-SERVER-AUTH/oauth/token", map)
        .also{
            // 结果中含有令牌，只记录是否成功
            Logger.d("login ok: ${it.isOk()}")
            if (it.isOk()) {
                it.data?.let { token -> TokenRepository.setCacheToken(token) }
            }
            Logger.d("login ok: ${it.isOk()}")
        }
    }

    /**
     * 注册
     */
    suspend fun register(registerData: RegisterDto): DataResult<Any> {
        // The DTO is sent as the JSON body; registering stores neither a token nor a user locally.
        return RetrofitClientInstance.postJsonRequest<Any>("ETECSA-SERVER-MEMBER/ums-members/register", registerData)
        .also {
            Logger.d(it.toString())
            Logger.d(it.toString())
        }
    }

    /**
     * 忘记密码
     */
    suspend fun resetPassword(resetPasswordDto: ResetPasswordDto): DataResult<Any> {
        // These are form-encoded fields, and authCode is the SMS code the user received.
        val map = mapOf(
            "telephone" to resetPasswordDto.phone,
            "password" to resetPasswordDto.newPassword,
            "authCode" to resetPasswordDto.code
        )
        return RetrofitClientInstance.postFormUrlRequest<Any>("ETECSA-SERVER-MEMBER/ums-members/phone-password", map)
        .also{
            Logger.d(it.toString())
            Logger.d(it.toString())
        }
    }

    /**
     * 从远程获取用户信息
     */
    suspend fun getUserInfoFromRemote(): DataResult<User> {
        // This sends an empty query map. On success localSaveUserInfo both sets curUserInfo and
        // persists it; a null data payload is skipped by that method's guard.
        return RetrofitClientInstance.getRequest<User>("ETECSA-SERVER-MEMBER/ums-members/get-info", mapOf())
        .also {
            Logger.d("get user info ok: ${it.isOk()}")
            if (it.isOk()) {
                // 获取到用户信息时保存到本地
                localSaveUserInfo(it.data)
            }
        }
    }

    /**
     * 上传用户头像
     */
    suspend fun uploadUserPhoto(file: File, user: User): DataResult<Avatar> {
        val fileMap = mapOf("file" to file)
        // The file is sent under the part name "file", and the other two arguments of
        // postSingleFile are left empty.
        return postSingleFile<Avatar>(fileMap, "", mapOf(), "ETECSA-SERVER-MEMBER/ums-members/upload-image")
        .also{
            Logger.d(it.toString())
            if (it.isOk()) {
                // The caller's User is changed in place, so the caller sees the new avatar even
                // before the local copy is rewritten.
                user.avatar =  it.data?.image.toString()
                // 上传到远程成功，再把新的图片地址保存到本地
                updateLocalUserInfo(user)
            }
        }

    }

    /**
     * 用户信息的更新
     */
    suspend fun updateUserInfo(user: User): DataResult<User> {

        // The whole user is sent as the PUT body; on success the local copy is refreshed from the
        // argument, not from the returned data.
        return RetrofitClientInstance.putJsonRequest<User>("ETECSA-SERVER-MEMBER/ums-members/update-user", user)
        .also{
            Logger.d("update user info ok: ${it.isOk()}")
            if (it.isOk()) {
                // 用户更新远程信息成功后，本地的人物信息也要同步刷新
                updateLocalUserInfo(user)
            }
        }

    }

    /**
     * @Desc    请求网络数据
     */
    suspend inline fun <reified T> postFormUrlRequest(url: String, paramsMap: Map<String, String>): DataResult<T> =
        withContext(Dispatchers.IO) {
            // The thread name is logged to confirm the work runs on the IO dispatcher.
            Logger.d(Thread.currentThread().name)
            try {
                val response = RetrofitClientInstance.commApiService.submitFormUrlData(url, paramsMap)
                val string = response.string()
                // The body is read as an envelope with code, message and data; getInt or getString
                // throw if a key is missing, and the catch turns that into
                // DataResult.toApiResult(e).
                val jsonObject = JSONObject(string)
                val code = jsonObject.getInt("code")
                val message = jsonObject.getString("message")
                // The anonymous TypeToken subclass captures the concrete type argument, which
                // works because reified T is substituted at each call site; for example,
                // getRequest<DpRecords.Data> hands Gson the DpRecords.Data type.
                val type = object : TypeToken<T>() {

                }.type
                val data = GsonUtils.fromJson<T>(jsonObject.getString("data"), type)
                val dataResult = DataResult(code, message, data)
                // 2000: the login token has expired
                if (code == ErrorCode.CODE_EXPIRE_TOKEN) {
                    // The server message is replaced so the UI shows the re-login text. A toast is
                    // shown and a TokenExpireEvent is posted for subscribers, and the result is
                    // still returned with the expired code.
                    dataResult.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
                    ToastUtils.showShort(dataResult.message)
                    EventBus.getDefault().post(TokenExpireEvent())
                }
                dataResult
            } catch (e: Exception) {
                DataResult.toApiResult(e)
            }
        }

    /**
     * @Desc    请求网络数据
     */
    suspend inline fun <reified T> getRequest(url: String, queryMaps: Map<String, String>): DataResult<T> =
        withContext(Dispatchers.IO) {
            Logger.d(Thread.currentThread().name)
            try {
                // This mirrors postFormUrlRequest, except that the map becomes query parameters of
                // a GET.
                val response = RetrofitClientInstance.commApiService.submitGetData(url, queryMaps)
                val string = response.string()
                val jsonObject = JSONObject(string)
                val code = jsonObject.getInt("code")
                val message = jsonObject.getString("message")
                val type = object : TypeToken<T>() {

                }.type
                val data = GsonUtils.fromJson<T>(jsonObject.getString("data"), type)
                val dataResult = DataResult(code, message, data)
                // 2000: the login token has expired
                if (code == ErrorCode.CODE_EXPIRE_TOKEN) {
                    dataResult.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
                    ToastUtils.showShort(dataResult.message)
                    EventBus.getDefault().post(TokenExpireEvent())
                }
                dataResult
            } catch (e: Exception) {
                DataResult.toApiResult(e)
            }
        }

    /**
     * This overload takes a caller-supplied url and uses this object's inline helper; it is told
     * apart from changePassword(oldPassword, newPassword) only by its parameter types.
     */
    suspend fun changePassword(url: String, paramsMap: Map<String, String>): DataResult<Any> =
        postFormUrlRequest<Any>(url, paramsMap)

    suspend fun changeTelphone(url: String, paramsMap: Map<String, String>): DataResult<Any> =
        postFormUrlRequest<Any>(url, paramsMap)

    suspend fun getDPInfo(url: String, queryMaps: Map<String, String>): DataResult<DpRecords.Data> =
        getRequest<DpRecords.Data>(url, queryMaps)

    //------------------------------------本地功能--------------------------------------------

    /**
     * 提供唯一性使用的ID
     */
    suspend fun getUid(): String {
        // The unique ID is the stored user's phone number, or an empty string when no user is
        // stored.
        return getLocalUserInfo()?.phoneNumber ?: ""
    }

    /**
     * 直接获取本地用户信息
     */
    suspend fun getLocalUserInfo(): User? {
        // This reloads from the database first; when the table is empty, curUserInfo keeps
        // whatever value it already held in memory.
        withContext(Dispatchers.IO) {
            loadLocalUserInfo()
        }
        return curUserInfo
    }

    private suspend fun loadLocalUserInfo() = withContext(Dispatchers.IO) {
        // Only the first row is used, and any other rows are ignored.
        val list = DataBaseSingleton.getDataBase().userDao().getAll()
        if (list.isNotEmpty()) {
            curUserInfo = list[0]
        }
    }

    private suspend fun deleteAllUsersInDb() = withContext(Dispatchers.IO) {
        DataBaseSingleton.getDataBase().userDao().deletaAll()
    }

    /**
     * 保存用户信息到缓存
     */
    private suspend fun localSaveUserInfo(userInfo: User?) {
        if (userInfo == null) return
        // Memory is updated before the disk write, so readers in this process see the new user at
        // once.
        curUserInfo = userInfo
        Logger.d("save user")
        withContext(Dispatchers.IO) {
            // The fully qualified name calls the package-level function, not this private member,
            // which would otherwise recurse.
            com.prirofen.comm.repository.localSaveUserInfo(userInfo)
        }
    }

    /**
     * 刷新缓存用户信息
     */
    private suspend fun updateLocalUserInfo(userInfo: User?) {
        if (userInfo == null) return
        // User.copy() 不带 BaseEntity 的 id，沿用本地那一行的 id，否则 @Update 找不到记录
        if (userInfo.id == 0) userInfo.id = getLocalUserInfo()?.id ?: 0
        curUserInfo = userInfo
        // 保存到磁盘
        withContext(Dispatchers.IO) {
            // This is also the package-level function, which receives the user with its id already
            // filled in.
            com.prirofen.comm.repository.updateLocalUserInfo(userInfo)
        }
    }

    suspend fun getPublicKey(): DataResult<PublicKeyEntity> {
        // The request is posted with a null body.
        return RetrofitClientInstance.postJsonRequest<PublicKeyEntity>("/user/getPublicKey", null)
        .also{
            Logger.d(it.toString())
        }
    }


    suspend fun startSleep(): DataResult<SleepID> {

        // The body is a fixed single-entry map, and the returned SleepID is only logged here.
        return RetrofitClientInstance.postJsonRequest<SleepID>("ASLEEP-ALPHA/file-monitors/addSleepMonitor", mapOf("s" to "111"))
        .also{
            Logger.d(it.toString())
        }

    }

    /**
     * 修改密码
     */
    suspend fun changePassword(oldPassword: String, newPassword: String): DataResult<Any> {
        // The old and new passwords are sent as form fields to the old-password endpoint.
        return RetrofitClientInstance.postFormUrlRequest<Any>("ETECSA-SERVER-MEMBER/ums-members/old-password", mapOf("oldPassword" to oldPassword, "newPassword" to newPassword))
        .also{
            Logger.d(it.toString())
        }
    }

    suspend fun changeTelphone(newTelphone: String, smsCode: String): DataResult<Any> {
        // The new phone number and its SMS code are sent as form fields; the local user is not
        // changed here.
        return RetrofitClientInstance.postFormUrlRequest<Any>("ETECSA-SERVER-MEMBER/ums-members/update-phone", mapOf("phone" to newTelphone, "authCode" to smsCode))
        .also {
            Logger.d(it.toString())
        }
    }

    /**
     * Only database rows are removed; curUserInfo is not reset, so getLocalUserInfo still returns
     * the last in-memory user afterwards.
     */
    suspend fun deleteAllUsers() {
        withContext(Dispatchers.IO) {
            deleteAllUsersInDb()
        }
    }

    /**
     * 上传脉搏数据
     */
    suspend fun sendDPData(dpRecordModel: DPRecordModel): DataResult<Any>{
        // The pulse record is sent as the JSON body.
        return RetrofitClientInstance.postJsonRequest<Any>("ASLEEP-ALPHA/pulse-records", dpRecordModel)
        .also {
            Logger.d(it.toString())
        }
    }

    suspend fun getDPInfo(): DataResult<DpRecords.Data>{
        // The page size of 70 is fixed in the URL's query string, so the query map is empty.
        return RetrofitClientInstance.getRequest<DpRecords.Data>("ASLEEP-ALPHA/pulse-records/pages?pageSize=70", mapOf())
        .also{
            Logger.d(it.toString())
        }
    }

}

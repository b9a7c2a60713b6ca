/*
 * Wraps each HTTP reply as a code, a message and data, plus the exception when a call fails
 * locally. JSON replies go through the reified toApiResult, which reads the three keys and hands
 * data to Gson with the full generic type. Exceptions go through the other toApiResult. Only code
 * 200 counts as ok, and code 2000 also swaps the message, shows a toast and posts a
 * TokenExpireEvent.
 */
package com.prirofen.comm.net

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * http返回结果的包装类
 */
data class DataResult<T>
(
  @SerializedName("code")
  var code: Int = STATES_OK,
  @SerializedName("message")
  var message: String="",
  @SerializedName("data")
  var data: T?=null,
  val exception: Exception?=null
)
{
  /**
   * 判断接口返回结果的状态值[code]是否为[STATES_OK]
   */
  fun isOk():Boolean
  {
    return STATES_OK == code
  }

  companion object
  {
    /**
     * json key:code
     */
    const val CODE = "code"
    /**
     * json key:message
     */
    const val MESSAGE = "message"
    /**
     * json key:data
     */
    const val DATA = "data"

    /**
     * 请求正常,服务器返回的状态值
     */
    const  val STATES_OK = 200


    /**
     * 异常对象转换为[DataResult]
     */
    fun <T> toApiResult(e: Exception): DataResult<T>
    {
      val message = CommonExceptionHandler.parseErrorMsg(e)
      // Since -100 is not 200, isOk is false for every result built from an exception.
      return DataResult<T>(-100, message, null,e)
    }

    /**
     * 转化为DataResult
     */
    inline fun <reified T> toApiResult(jsonData: String): DataResult<T>
    {
      var jsonObject=JSONObject(jsonData)
      // getInt and getString throw JSONException when a key is absent, so a reply lacking code,
      // message or data fails here.
      val code=jsonObject.getInt(CODE)
      val message=jsonObject.getString(MESSAGE)
      // The anonymous TypeToken keeps T's type arguments, so T = List<User> parses as users, not
      // raw maps.
      val type = object : TypeToken<T>() {}.type
      val data=GsonUtils.fromJson<T>(jsonObject.getString(DATA),type)
      val dataResult=DataResult<T>(code,message,data)
      if (ErrorCode.CODE_EXPIRE_TOKEN==dataResult.code)
      {
        dataResult.message="用户在其它手机已登录或长时间未登录，请重新登录。"
        ToastUtils.showShort(dataResult.message)
        EventBus.getDefault().post(TokenExpireEvent())
      }
      return dataResult
    }
  }

}

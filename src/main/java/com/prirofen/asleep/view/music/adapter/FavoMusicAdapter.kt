/*
 * Binds each AudioBean to an item_music row: title with a fallback string, play count, favourite
 * icon state taken from collectStatus, and a circular cover image. Tapping the favourite icon
 * sends the opposite collectStatus to the addMusicCollect endpoint from a GlobalScope coroutine.
 * The request and JSON parsing run on Dispatchers.IO, and the view update runs on
 * Dispatchers.Main. On success the icon and item.collectStatus are flipped. In every case an
 * EventBean tagged MUSIC_FAVO_STATUS is posted with the item so that other screens can sync.
 */
package com.prirofen.asleep.view.music.adapter

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.prirofen.asleep.R
import com.prirofen.asleep.event.EventBean
import com.prirofen.asleep.view.music.constant.MusicConstant
import com.prirofen.asleep.view.music.util.GlideUtils
import com.prirofen.comm.bean.AudioBean
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.net.ErrorCode
import com.prirofen.comm.net.RetrofitClientInstance
import com.prirofen.comm.net.TokenExpireEvent
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.item_music.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 音乐列表
 */
class FavoMusicAdapter(layoutResId: Int = R.layout.item_music) :
    BaseQuickAdapter<AudioBean, BaseViewHolder>(
        layoutResId
    ) {

    /**
     * Runs for every row bind on a reused holder, so the click listener is replaced each time and
     * captures the item of this bind.
     */
    override fun convert(
        helper: BaseViewHolder,
        item: AudioBean
    ) {
        with(helper.itemView) {
            // A null or empty musicName falls back to the text_music_name string resource; any
            // other value is shown unchanged.
            tv_music_name.text = item.musicName.let {
                if (it.isNullOrEmpty()) context.getString(R.string.text_music_name) else it
            }
            tv_play_times.text = item.listenMusicNum.toString()
            // Only collectStatus == 1 shows the icon as selected; any other value shows it
            // unselected.
            img_music_favo.isSelected = item.collectStatus == 1
            img_music_favo.setOnClickListener {
                // The icon's current selection decides the request: selected sends collectStatus
                // "0" to remove the favourite, unselected sends "1" to add it.
                val isSelected = img_music_favo.isSelected
                if (isSelected) {
                    val parameter = mapOf(
                        "musicId" to item.musicId,
                        "collectStatus" to "0"
                    )
                    // The coroutine lives outside the adapter's lifecycle and keeps the captured
                    // view and item until the request finishes.
                    GlobalScope.launch {
                        val api = "${RetrofitClientInstance.baseUrl}ASLEEP-ALPHA/sleep-music-collects/addMusicCollect"
                        // The blocking call and body read happen on the IO dispatcher, and the
                        // resulting DataResult is handed back to the outer coroutine.
                        val dataResult: DataResult<Any> = withContext(Dispatchers.IO) {
                            Logger.d(Thread.currentThread().name)
                            try {
                                val json = GsonUtils.toJson(parameter)
                                val responseBody = RetrofitClientInstance.commApiService
                                    .submitJsonData(api, json.toRequestBody())
                                // The body must be a JSON object with code, message and data;
                                // getInt or getString throws if a key is missing, and the catch
                                // below handles that.
                                val jsonObject = JSONObject(responseBody.string())
                                val code = jsonObject.getInt("code")
                                val message = jsonObject.getString("message")
                                // data is parsed as an untyped Any because only the code is
                                // checked later.
                                val data = GsonUtils.fromJson<Any>(
                                    jsonObject.getString("data"),
                                    object : TypeToken<Any>() {}.type
                                )
                                val result = DataResult(code, message, data)
                                // 2000: login token expired
                                if (code == ErrorCode.CODE_EXPIRE_TOKEN) {
                                    // Replaces the server message with a fixed re-login prompt,
                                    // shows it, and broadcasts TokenExpireEvent so a listener can
                                    // react.
                                    result.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
                                    ToastUtils.showShort(result.message)
                                    EventBus.getDefault().post(TokenExpireEvent())
                                }
                                result
                            } catch (e: Exception) {
                                // Any exception from network, JSON or Gson becomes a DataResult
                                // here, so the Main step always has a code to check.
                                DataResult.toApiResult(e)
                            }
                        }
                        Logger.d(dataResult.toString())
                        withContext(Dispatchers.Main) {
                            // Only STATES_OK changes the icon and collectStatus; on failure both
                            // keep their previous values and only a toast is shown.
                            if (dataResult.code == DataResult.STATES_OK) {
                                img_music_favo.isSelected = false
                                item.collectStatus = 0
                                ToastUtils.showLong("取消收藏成功")
                            } else {
                                ToastUtils.showLong("取消收藏失败")
                            }
                            // Posted after both success and failure, so listeners get the item
                            // with its current collectStatus: 0 after a successful removal, still
                            // 1 after a failed one.
                            EventBus.getDefault().post(
                                EventBean(
                                    MusicConstant.MUSIC_FAVO_STATUS, "", item
                                )
                            )
                        }
                    }
                } else {
                    // Mirror of the removal branch, sending collectStatus "1" to add the
                    // favourite.
                    val parameter = mapOf(
                        "musicId" to item.musicId,
                        "collectStatus" to "1"
                    )
                    GlobalScope.launch {
                        val api = "${RetrofitClientInstance.baseUrl}ASLEEP-ALPHA/sleep-music-collects/addMusicCollect"
                        val dataResult: DataResult<Any> = withContext(Dispatchers.IO) {
                            Logger.d(Thread.currentThread().name)
                            try {
                                val json = GsonUtils.toJson(parameter)
                                val responseBody = RetrofitClientInstance.commApiService
                                    .submitJsonData(api, json.toRequestBody())
                                val jsonObject = JSONObject(responseBody.string())
                                val code = jsonObject.getInt("code")
                                val message = jsonObject.getString("message")
                                val data = GsonUtils.fromJson<Any>(
                                    jsonObject.getString("data"),
                                    object : TypeToken<Any>() {}.type
                                )
                                val result = DataResult(code, message, data)
                                // 2000: login token expired
                                if (code == ErrorCode.CODE_EXPIRE_TOKEN) {
                                    result.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
                                    ToastUtils.showShort(result.message)
                                    EventBus.getDefault().post(TokenExpireEvent())
                                }
                                result
                            } catch (e: Exception) {
                                DataResult.toApiResult(e)
                            }
                        }
                        Logger.d(dataResult.toString())
                        withContext(Dispatchers.Main) {
                            // On success the icon becomes selected and collectStatus becomes 1,
                            // matching the rule used at bind time.
                            if (dataResult.code == DataResult.STATES_OK) {
                                img_music_favo.isSelected = true
                                item.collectStatus = 1
                                ToastUtils.showLong("收藏成功")
                            } else {
                                ToastUtils.showLong("收藏失败")
                            }
                            // As in the other branch, the event carries the item whether or not
                            // the request succeeded.
                            EventBus.getDefault().post(
                                EventBean(
                                    MusicConstant.MUSIC_FAVO_STATUS, "", item
                                )
                            )
                        }
                    }
                }
            }
            // The cover is loaded only when musicImg is non-null; otherwise img_music_disc_bg is
            // left as it is.
            item.musicImg?.let {
                GlideUtils.loadCircleImage(context, it, img_music_disc_bg)
            }
        }
    }
}

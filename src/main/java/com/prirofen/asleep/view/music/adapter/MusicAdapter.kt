/*
 * Binds audio items into list rows showing name, play count, a cover image and a favourite toggle,
 * and talks to the server when that toggle is tapped. The bind step draws the toggle from the
 * item's collectStatus. A tap picks add or remove from the toggle's current selected state, posts
 * that status on an IO coroutine, and parses the reply into a DataResult. Only after a successful
 * code, on the main thread, are the icon and the item's collectStatus changed together, so later
 * binds draw the same state.
 */
package com.prirofen.asleep.view.music.adapter

import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.prirofen.asleep.R
import com.prirofen.asleep.view.music.util.GlideUtils
import com.prirofen.asleep.view.music.util.clickDelay
import com.prirofen.comm.bean.AudioBean
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.net.ErrorCode
import com.prirofen.comm.net.RetrofitClientInstance
import com.prirofen.comm.net.TokenExpireEvent
import com.orhanobut.logger.Logger

import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MusicAdapter(layoutResId: Int = R.layout.item_music) :
    BaseQuickAdapter<AudioBean, BaseViewHolder>(layoutResId) {
    /**
     * Runs for each row bind, including rebinds of recycled holders, so every view here is reset
     * from the item and the click listener is set again.
     */
    override fun convert(helper: BaseViewHolder, item: AudioBean) {
        // A null or empty musicName falls back to a string resource, so the row never shows a
        // blank title.
        helper.itemView.findViewById<TextView>(R.id.tv_music_name).text =
            if (item.musicName.isNullOrEmpty()) helper.itemView.context.getString(R.string.text_music_name) else item.musicName

        helper.itemView.findViewById<TextView>(R.id.tv_play_times).text =
            item.listenMusicNum.toString()

        // Selected means favourited: collectStatus 1 gives true, and any other value, including 0,
        // gives false.
        helper.itemView.findViewById<ImageView>(R.id.img_music_favo).isSelected =
            item.collectStatus == 1
        helper.itemView.findViewById<ImageView>(R.id.img_music_favo).clickDelay {

            // The icon is read at click time, not bind time, so the request matches what the user
            // currently sees after earlier taps.
            val imgMusicFavo = helper.itemView.findViewById<ImageView>(R.id.img_music_favo)
            if(imgMusicFavo.isSelected){
                //取消收藏

                val parameter = mapOf(
                    "musicId" to item.musicId,
                    "collectStatus" to "0",
                )

                // Removing sends collectStatus "0" to the same addMusicCollect path used for
                // adding; only that field tells the two requests apart.
                GlobalScope.launch {
                    val responseData: DataResult<Any> = withContext(Dispatchers.IO) {
                        Logger.d(Thread.currentThread().name)
                        // Network, parsing and server error codes all end as a DataResult, so the
                        // main-thread block below always has a code to test.
                        try {
                            val json = GsonUtils.toJson(parameter)
                            val responseBody: ResponseBody = RetrofitClientInstance.commApiService.submitJsonData(
                                "${RetrofitClientInstance.baseUrl}ASLEEP-ALPHA/sleep-music-collects/addMusicCollect",
                                json.toRequestBody()
                            )
                            // The reply must carry code, message and data keys; JSONObject throws
                            // if any is missing, and the catch below turns that into a DataResult.
                            val jsonObject = JSONObject(responseBody.string())
                            val code = jsonObject.getInt("code")
                            val message = jsonObject.getString("message")
                            val type = object : TypeToken<Any>() {}.type
                            // The data field is parsed as an untyped object because this call only
                            // needs the code.
                            val data = GsonUtils.fromJson<Any>(jsonObject.getString("data"), type)
                            val result = DataResult(code, message, data)
                            // 2000: token expired, the user has to log in again
                            if (code == ErrorCode.CODE_EXPIRE_TOKEN) {
                                // Overwrites the server's message for the expired-token code,
                                // shows it, and posts TokenExpireEvent so other code can react to
                                // the logout.
                                result.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
                                ToastUtils.showShort(result.message)
                                EventBus.getDefault().post(TokenExpireEvent())
                            }
                            result
                        } catch (e: Exception) {
                            // Exceptions are turned into a result by DataResult.toApiResult
                            // instead of ending the coroutine.
                            DataResult.toApiResult(e)
                        }
                    }

                    Logger.d(responseData.toString())

                    // View and model changes are moved to the main thread.
                    withContext(Dispatchers.Main){
                        // Any code other than STATES_OK, including the expired-token code, leaves
                        // the icon and collectStatus unchanged and only shows the failure text.
                        if (responseData.code == DataResult.STATES_OK) {
                            helper.itemView.findViewById<ImageView>(R.id.img_music_favo).isSelected = false
                            // Updating the model as well as the view matters: the next bind sets
                            // the icon from collectStatus, so without this the old state would
                            // come back on scroll.
                            item.collectStatus = 0;

                            ToastUtils.showLong("取消收藏成功")


                        } else {

                            ToastUtils.showLong("取消收藏失败")

                        }

                    }


                }

            }else{

                //加入收藏

                val parameter = mapOf(
                    "musicId" to item.musicId,
                    "collectStatus" to "1",
                )

                // Adding mirrors the removal path with collectStatus "1". For example, an item
                // with collectStatus 0 shows unselected, a tap sends "1", and a success reply sets
                // the icon selected and collectStatus to 1.
                GlobalScope.launch {
                    val responseData: DataResult<Any> = withContext(Dispatchers.IO) {
                        Logger.d(Thread.currentThread().name)
                        try {
                            val json = GsonUtils.toJson(parameter)
                            val responseBody: ResponseBody = RetrofitClientInstance.commApiService.submitJsonData(
                                "${RetrofitClientInstance.baseUrl}ASLEEP-ALPHA/sleep-music-collects/addMusicCollect",
                                json.toRequestBody()
                            )
                            val jsonObject = JSONObject(responseBody.string())
                            val code = jsonObject.getInt("code")
                            val message = jsonObject.getString("message")
                            val type = object : TypeToken<Any>() {}.type
                            val data = GsonUtils.fromJson<Any>(jsonObject.getString("data"), type)
                            val result = DataResult(code, message, data)
                            // 2000: token expired, the user has to log in again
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

                    Logger.d(responseData.toString())

                    withContext(Dispatchers.Main){
                        if (responseData.code == DataResult.STATES_OK) {
                            helper.itemView.findViewById<ImageView>(R.id.img_music_favo).isSelected = true
                            // Keeps the model in step with the icon so the next bind draws the
                            // item as favourited.
                            item.collectStatus = 1;

                            ToastUtils.showLong("收藏成功")


                        } else {

                            ToastUtils.showLong("收藏失败")

                        }

                    }

                }

            }


        }

        // When musicImg is null no load is started, so the disc image keeps whatever it showed
        // before, which on a recycled row may be another item's cover.
        item.musicImg?.let {
            GlideUtils.loadCircleImage(
                helper.itemView.context,
                it,
                helper.itemView.findViewById(R.id.img_music_disc_bg)
            )
        }
    }

}

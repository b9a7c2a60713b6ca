/*
 * Wraps the sleep-music backend endpoints as suspend functions. Each one builds a URL from
 * RetrofitClientInstance.baseUrl plus a fixed path, runs a JSON or multipart POST on the IO
 * dispatcher, and returns the DataResult to the caller unchanged. Most calls log the result with
 * Logger, but the two brain-file uploads return without logging. Only the play-count call touches
 * local storage, and only after the server reports success. Help and awaken requests each have a
 * JSON variant and a file-upload variant that post to the same path.
 */
package com.prirofen.asleep.view.music.repository

import com.prirofen.comm.bean.AudioBean
import com.prirofen.comm.bean.CollectMusicNum
import com.prirofen.comm.bean.DataPageInfo
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.net.RetrofitClientInstance
import com.orhanobut.logger.Logger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no fields of its own, so calls share no state here beyond what RetrofitClientInstance
 * keeps.
 */
object MusicRepository {

    /**
     * 获取音乐列表
     * @param pageInfo 分页信息
     * @return 请求结果
     */
    suspend fun getMusicList(pageInfo: DataPageInfo): DataResult<List<AudioBean>> {
        // The request runs on Dispatchers.IO and the caller suspends until it returns, so these
        // functions can be called from the main thread.
        val result = withContext(Dispatchers.IO) {
            RetrofitClientInstance.postJsonRequest<List<AudioBean>>(
                data = pageInfo,
                url = "${RetrofitClientInstance.baseUrl}ASLEEP-ALPHA/sleep-musics/getSleepMusicList"
            )
        }
        // Logging runs back on the caller's dispatcher, after the IO block has produced the
        // result.
        Logger.d(result.toString())
        return result
    }


    /**
     * 获取收藏列表
     * @param pageInfo 分页信息
     * @return 请求结果
     */
    suspend fun getCollectList(pageInfo: DataPageInfo): DataResult<List<AudioBean>> {
        val result = withContext(Dispatchers.IO) {
            RetrofitClientInstance.postJsonRequest<List<AudioBean>>(

                data = pageInfo,
                url = "${RetrofitClientInstance.baseUrl}ASLEEP-ALPHA/sleep-music-collects/getUserCollectMusic"
            )
        }
        Logger.d(result.toString())
        return result
    }

    /**
     * 增加音乐播放量
     * @param audio 音乐信息
     * @return 请求结果
     */
    suspend fun addMusicPlayCount(audio: AudioBean): DataResult<Any?> {
        // Only musicId goes into the request body; the whole AudioBean is passed on to the local
        // update below.
        val params = mapOf("musicId" to audio.musicId)
        val result = withContext(Dispatchers.IO) {
            RetrofitClientInstance.postJsonRequest<Any?>(
                data = params,
                url = "${RetrofitClientInstance.baseUrl}ASLEEP-ALPHA/sleep-music-listens/addMusicListen"
            )
        }
        Logger.d(result.toString())

        // On a failed result the local copy is left as it is, so local data changes only after the
        // server has accepted the listen.
        if (result.isOk()) { // 请求成功
            // 更新本地音乐
            updateLocalAudio(audio)
        }
        return result
    }


    /**
     * 收藏音乐
     * @param param 收藏音乐参数
     * @return 请求结果
     */
    suspend fun collectMusic(param: Map<String, String>): DataResult<Any?> {
        // param is posted unchanged as the JSON body; no fields are added here.
        val result = withContext(Dispatchers.IO) {
            RetrofitClientInstance.postJsonRequest<Any?>(
                data = param,
                url = "${RetrofitClientInstance.baseUrl}ASLEEP-ALPHA/sleep-music-collects/addMusicCollect"
            )
        }
        Logger.d(result.toString())
        return result
    }


    /**
     * 获取帮助音乐
     * @param param 参数
     * @return 请求结果
     */
    suspend fun getHelpMusic(param: Map<String, String>): DataResult<AudioBean> {
        val result = withContext(Dispatchers.IO) {
            RetrofitClientInstance.postJsonRequest<AudioBean>(
                data = param,
                url = "${RetrofitClientInstance.baseUrl}ASLEEP-ALPHA/sleep-musics/getSleepMusic"
            )
        }
        Logger.d(result.toString())
        return result
    }


    /**
     * 根据脑波文件获取帮助音乐
     * @param fileParam 文件参数
     * @param param 字符串参数
     */
    suspend fun getHelpMusicByBrainFile(
        fileParam: Map<String, File>,
        param: Map<String, String>
    ): DataResult<AudioBean> {
        // Posts the files as form data, with "file" given as the file key name, plus the string
        // params. It uses the same path that getHelpMusic posts JSON to, and returns the result
        // without logging.
        val result = withContext(Dispatchers.IO) {
            // 上传文件
            RetrofitClientInstance.postFormDataRequest<AudioBean>(
                fileMap = fileParam,
                fileKeyName = "file",
                paramMap = param,
                url = "${RetrofitClientInstance.baseUrl}ASLEEP-ALPHA/sleep-musics/getSleepMusic"
            )
        }
        return result
    }

    /**
     * 获取唤醒音乐
     * @param param 参数
     * @return 请求结果
     */
    suspend fun getAwakeMusic(param: Map<String, String>): DataResult<AudioBean> {
        val result = withContext(Dispatchers.IO) {
            RetrofitClientInstance.postJsonRequest<AudioBean>(
                data = param,
                url = "${RetrofitClientInstance.baseUrl}ASLEEP-ALPHA/sleep-musics/getAwakenUpMusic"
            )
        }
        Logger.d(result.toString())
        return result
    }

    /**
     * 根据脑波文件获取唤醒音乐
     * @param fileParam 文件参数
     * @param param 字符串参数
     */
    suspend fun getAwakeMusicByBrainFile(
        fileParam: Map<String, File>,
        param: Map<String, String>
    ): DataResult<AudioBean> {
        // Same form-data upload as getHelpMusicByBrainFile, but to the awaken path that
        // getAwakeMusic posts JSON to; no logging either.
        val result = withContext(Dispatchers.IO) {
            // 上传文件
            RetrofitClientInstance.postFormDataRequest<AudioBean>(
                fileMap = fileParam,
                fileKeyName = "file",
                paramMap = param,
                url = "${RetrofitClientInstance.baseUrl}ASLEEP-ALPHA/sleep-musics/getAwakenUpMusic"
            )
        }
        return result
    }


    /**
     * 更新本地音乐
     * @param audio 音乐信息
     */
    private suspend fun updateLocalAudio(audio: AudioBean) {
        // The fully qualified name selects the package-level updateLocalAudio. An unqualified call
        // would resolve to this member itself and recurse without end.
        com.prirofen.asleep.view.music.repository.updateLocalAudio(audio)
    }

    /**
     * 插入本地音乐
     * @param audio 音乐信息
     */
    private suspend fun insertLocalAudio(audio: AudioBean) {
        // Qualified for the same reason as updateLocalAudio: without the package prefix the call
        // would resolve to this member.
        com.prirofen.asleep.view.music.repository.insertLocalAudio(audio)
    }


    /**
     * 获取收藏音乐数量
     * @return 请求结果
     */
    suspend fun getCollectMusicCount(): DataResult<CollectMusicNum> {
        val result = withContext(Dispatchers.IO) {
            // The collect-count endpoint is given no parameters, so data is null.
            RetrofitClientInstance.postJsonRequest<CollectMusicNum>(
                data = null,
                url = "${RetrofitClientInstance.baseUrl}ASLEEP-ALPHA/sleep-music-collects/getCollectMusicNum"
            )
        }
        Logger.d(result.toString())
        return result
    }

}

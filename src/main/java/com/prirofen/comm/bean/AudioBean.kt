/*
 * Audio track model that Room stores in the audio table and that can also be passed around
 * serialized. Identity rests only on musicId, which is both the primary key and the sole input to
 * equals and hashCode.
 */
package com.prirofen.comm.bean

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "audio")
class AudioBean() : Serializable {

    var musicName: String? = ""

    /**
     * Non-null because it is the Room primary key and the equality key.
     */
    @PrimaryKey
    var musicId: String = ""

    var musicPath: String? = "" //默认音频文件

    // 音乐图片
    var musicImg: String? = ""

    //是否是收藏标签 音频收藏标签 0 取消收藏 1 收藏
    var collectStatus: Int? = 0

    // 是否已收听自然音乐统计 1表示是已收听过自然音乐
    var listenStatus: Int? = 0

    var listenMusicNum: Int? = 200

    var author: String? = ""

    var musicType: Int? = 0      //音频类型
    var totalTime: String? = ""
    var frequency: String? = ""
    var volume: String? = ""   //默认音量大小
    var sleepStage: String? = "" // 音频适用睡眠阶段
    var currPostion:Int? = 0// 音频适用当前时长
    var totalHours:Int? = 0 // 播放时总时长

    /**
     * Two beans with the same musicId are equal even if every other field differs, so sets and
     * list lookups collapse them into one.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null ) return false
        return if (other is AudioBean){
            other.musicId == musicId
        }else false
    }

    override fun hashCode(): Int = musicId.hashCode()

    override fun toString(): String {
        return "AudioBean(musicName=$musicName, musicId=$musicId, musicPath=$musicPath, musicImg=$musicImg, collectStatus=$collectStatus, listenStatus=$listenStatus, listenMusicNum=$listenMusicNum, author=$author, musicType=$musicType, totalTime=$totalTime, frequency=$frequency, volume=$volume, sleepStage=$sleepStage)"
    }

    companion object{
        /**
         * A fixed serialVersionUID keeps previously serialized instances readable after compatible
         * field changes, as long as this value stays the same.
         */
        private const val serialVersionUID:Long = -8656543208440745507L
    }
}

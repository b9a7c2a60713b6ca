/*
 * Holds string keys for music events and two request counters as mutable companion properties,
 * shared by all code in the process.
 */
package com.prirofen.asleep.view.music.constant

class MusicConstant {

    companion object{

        var MUSIC_PLAYER_AUDIO = "music_player_audio"

        var MUSIC_PLAYER_DEFAULT_AUDIO = "music_player_default_audio"

        var MUSIC_COLLECT = "music_collect"
        var MUSIC_UNCOLLECT = "music_uncollect"
        var MUSIC_ADD_PLAY_COUNT = "music_add_play_countr"

        var MUSIC_FAVO_STATUS = "music_favo_status"

        var MUSIC_AWAKEN_MUSIC = "music_awaken_music"

        var MUSIC_PLAYER_FAVO_LIST = "music_player_favo_list"

        /**
         * Both counters start at 0 and are public vars, so any code can change them.
         */
        public var awakenMusic_requestTimes : Int = 0
        public var helpMusic_requestTimes : Int = 0

    }

}

/*
 * Static front end for audio: an in-memory map of audio lists keyed by type, thin wrappers that
 * start NewMusicService or drive the AudioController singleton, and getters and setters for
 * playback settings stored in shared preferences. init must receive a Context before any
 * preference method or getFileFromAssets runs, since they all read mContext. ForegroundService
 * reads the awake-music and clock times stored here, and clear resets those settings to their
 * defaults. initPushMusic turns one pushed item into a limited-mode queue with per-item volumes.
 */
package com.prirofen.asleep.view.music.audio;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.prirofen.asleep.event.EventBean;
import com.prirofen.asleep.view.music.audio.core.AudioController;
import com.prirofen.asleep.view.music.audio.core.NewMusicService;
import com.prirofen.asleep.view.music.util.LogUtils;
import com.prirofen.asleep.view.music.util.SharePreferenceUtils;
import com.prirofen.comm.bean.AudioBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public final class AudioHelper {


    public static Integer playStatus = 0;
    private static Context mContext;


    public static String TYPE_BRAIN_WAVE = "1026-1";
    public static String TYPE_SLEEP_MUSIC = "1026-2";
    public static String TYPE_NATURE_MUSIC = "1026-3";

    private static String DATA_AUDIOS = "AUDIOS";
    private static String ACTION_START = "ACTION_START";
    private static String ACTION_AUDIO_BEAN = "ACTION_START";
    public static String MUSIC_TIMING = "music_timing";
    public static String MUSIC_TIMING_FINISH = "music_timing_finish";

    public static Map<String, ArrayList<AudioBean>> musicList = new HashMap<>();

    /**
     * Null or empty data is ignored. For a type already present, clear == 1 empties the list
     * before adding, any other value appends; for a new type the passed list object itself is
     * stored, so later additions for that type go into the caller's list.
     */
    public static void addMusicList(String type, int clear, ArrayList<AudioBean> data) {
        if (data != null && !data.isEmpty()) {
            if (musicList.get(type) != null) {
                if (clear == 1) {
                    musicList.get(type).clear();
                }
                musicList.get(type).addAll(data);
            } else {
                musicList.put(type, data);
            }
        }
    }


    /**
     * Empties the list but keeps its key, so a later addMusicList for that type appends into the
     * same list object.
     */
    public static void removeMusicList(String type) {
        if (TextUtils.isEmpty(type)) return;
        if (musicList.get(type) != null) {
            musicList.get(type).clear();
        }
    }

    public static void removeAllMusicList() {
        if (musicList != null) {
            musicList.clear();
        }
    }


    /**
     * Returns the stored list itself, so changes to it change the map; an unknown type gets a
     * fresh empty list that is not stored.
     */
    public static ArrayList<AudioBean> getMusicList(String type) {
        ArrayList<AudioBean> data = new ArrayList<>();
        if (musicList.get(type) != null) {
            data = musicList.get(type);
        }
        return data;
    }

    public static void init(Context context) {
        mContext = context;
    }

    public static void startMusicService(ArrayList<AudioBean> audioBean, AudioBean defaultBean) {
        NewMusicService.startMusicService(audioBean, defaultBean);
    }

    public static void startMusicService4favo(ArrayList<AudioBean> audioBean, AudioBean defaultBean) {
        NewMusicService.startMusicService4Favo(audioBean, defaultBean);
    }


    public static void addAudio(Activity context, AudioBean audioBean) {
        AudioController.getInstance().addAudio(audioBean);
    }


    public static void loadDefaultMusic(AudioBean defaultBean) {
        playStatus = 0;
        AudioController.getInstance().loadDefaultMusic(defaultBean);
    }


    public static boolean isStartState() {
        return AudioController.getInstance().isStartState();
    }


    /**
     * Each comma-separated volume part is a percentage scaled to 0–1, so "50,80" gives [0.5, 0.8];
     * the frequency string sets how many queue entries are built, so "3" gives three. A
     * non-numeric part makes parseDouble or parseInt throw NumberFormatException.
     */
    public static void initPushMusic(AudioBean pushAudioBean) {

        if (pushAudioBean == null) {
            return;
        }
        ArrayList<AudioBean> audios = new ArrayList<>();
        ArrayList<Float> limitVolumes = new ArrayList<>();
        String[] volumeParts = pushAudioBean.getVolume().split(",");
        for (int i = 0; i < volumeParts.length; i++) {
            Float volume = (float) Double.parseDouble(volumeParts[i]) / 100.0F;
            limitVolumes.add(volume);
        }

        for (int i = 0; i < Integer.parseInt(pushAudioBean.getFrequency()); i++) {
            pushAudioBean.setMusicId(i + 1 + "");
            audios.add(pushAudioBean);
        }
        // The old queue is cleared and the play mode set before the service starts, then the limit
        // volumes are handed over and the first one is applied at once to both channels.
        AudioController.getInstance().getQueue().clear();
        //跟其它模式的主要区别
        AudioController.getInstance().setPlayMode(AudioController.PlayMode.LIMIT);
        startMusicService(audios, audios.get(0));
        AudioController.getInstance().setLimitVolumes(limitVolumes);
        if (!limitVolumes.isEmpty() && limitVolumes.size() > 0) {
            AudioController.getInstance().setVolume(limitVolumes.get(0),limitVolumes.get(0));
        }

    }


    /**
     * Pauses only when the controller reports the start state; otherwise nothing happens.
     */
    public static void pauseAudio() {
        if (AudioController.getInstance().isStartState()) {
            AudioController.getInstance().pause();
        }
    }


    public static void resumeAudio() {
        AudioController.getInstance().resume();
    }


    public static Context getContext() {
        return mContext;
    }


    /**
     * Instance method, unlike the rest; opens a file under the assets "music/" folder and returns
     * null when the open fails with IOException.
     */
    public AssetFileDescriptor getFileFromAssets(String name) {

        AssetManager manager = mContext.getAssets();
        AssetFileDescriptor assetFileDescriptor = null;
        String filepath = "music/" + name;
        try {
            assetFileDescriptor = manager.openFd(filepath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return assetFileDescriptor;
    }


    public String getLocalMusicPath() {
        return "file:///android_asset/" + "aries_sad.mp3";
    }

    /**
     * The value is stored before the "music_push_type" event is posted.
     */
    public static void setPushMusicType(boolean type) {
        SharePreferenceUtils.putBoolean(mContext, "PushMusicType", type);
        EventBus.getDefault().post(new EventBean("music_push_type"));
    }

    public static boolean getPushMusicType() {
        return SharePreferenceUtils.getBoolean(mContext, "PushMusicType", false);
    }

    public static void setAwakeMusicTime(String time) {
        SharePreferenceUtils.putString(mContext, "AwakeMusicTime", time);
    }

    /**
     * The empty-string default is what ForegroundService.checkAwaken treats as no alarm set.
     */
    public static String getAwakeMusicTime() {
        return SharePreferenceUtils.getString(mContext, "AwakeMusicTime", "");
    }

    public static void setAwakeTime(String time) {
        SharePreferenceUtils.putString(mContext, "IntelligenceClockTime", time);
    }

    public static String getAwakeTime() {
        return SharePreferenceUtils.getString(mContext, "IntelligenceClockTime", "");
    }

    public static void setSleepRemind(String time) {
        SharePreferenceUtils.putString(mContext, "SleepRemind", time);
    }

    public static String getSleepRemind() {
        return SharePreferenceUtils.getString(mContext, "SleepRemind", "");
    }

    public static void setMusicLooper(Integer looper) {
        SharePreferenceUtils.putInt(mContext, "MusicLooper", looper);
    }

    /**
     * Defaults to 1 when nothing has been stored.
     */
    public static Integer getMusicLooper() {
        return SharePreferenceUtils.getInt(mContext, "MusicLooper", 1);
    }

    public static void setMusicLoopStatus(String status) {
        SharePreferenceUtils.putString(mContext, "MusicLoopStatus", status);
    }

    public static String getMusicLoopStatus() {
        return SharePreferenceUtils.getString(mContext, "MusicLoopStatus", "");
    }

    public static void setMusicTiming(Integer time) {
        SharePreferenceUtils.putInt(mContext, "MusicTiming", time);
    }

    /**
     * Defaults to 1 when nothing has been stored, the same value clear writes back.
     */
    public static Integer getMusicTiming() {
        return SharePreferenceUtils.getInt(mContext, "MusicTiming", 1);
    }

    /**
     * Called from ForegroundService.onDestroy; like pauseAudio, it calls pause only while the
     * controller reports the start state.
     */
    public static void stopAudio() {
        if (AudioController.getInstance().isStartState()) {
            AudioController.getInstance().pause();
        }
    }


    /**
     * Resets every stored setting here to its default: push type off, the three times emptied so
     * checkAwaken stops matching, loop status "LOOP" and timing 1.
     */
    public static void clear() {
        SharePreferenceUtils.putBoolean(mContext, "PushMusicType", false);
        setAwakeMusicTime("");
        setAwakeTime("");
        setSleepRemind("");
        setMusicLoopStatus("LOOP");
        setMusicTiming(1);
        LogUtils.instance().logI("getAwakeTime = " + getAwakeMusicTime());
    }

}

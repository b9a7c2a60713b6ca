/*
 * Singleton music player that drives one MediaPlayer on the main thread and reports each change on
 * EventBus. setQueueAndPlay fills the queue and calls load(), which resets or creates the player,
 * picks the volume and prepares asynchronously. onPrepared starts playback when mPlaying is set,
 * and onCompletion picks the next track by play mode, or walks a LIMIT queue once and stops. While
 * playing, a handler task posts the position every 500 ms; a second task, armed by a timing event,
 * pauses playback when it fires. onError releases the player, and resume() later rebuilds it.
 */
package com.prirofen.asleep.view.music.audio.core;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.orhanobut.logger.Logger;
import com.prirofen.asleep.event.EventBean;
import com.prirofen.asleep.view.music.audio.AudioHelper;
import com.prirofen.asleep.view.music.audio.event.AudioCompleteEvent;
import com.prirofen.asleep.view.music.audio.event.AudioErrorEvent;
import com.prirofen.asleep.view.music.audio.event.AudioLoadEvent;
import com.prirofen.asleep.view.music.audio.event.AudioPauseEvent;
import com.prirofen.asleep.view.music.audio.event.AudioPlayModeEvent;
import com.prirofen.asleep.view.music.audio.event.AudioProgressEvent;
import com.prirofen.asleep.view.music.audio.event.AudioRequestEvent;
import com.prirofen.asleep.view.music.audio.event.AudioStartEvent;
import com.prirofen.asleep.view.music.audio.event.AudioTimeEvent;
import com.prirofen.asleep.view.music.audio.exception.AudioQueueEmptyException;
import com.prirofen.comm.bean.AudioBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 音乐播放控制（单例，主线程调用）
 * LIMIT 为脑波推送模式：队列为同一首音乐重复 frequency 次，第 i 遍用音量列表第 i 个值（不足取最后一个），
 * 播完后若 isNeedRequest 则发 AudioRequestEvent 请求下一段脑波音乐。
 */
public class AudioController implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * LIMIT is never stored in mPlayMode; it only marks the next queue, so onCompletion switches
     * over the other three.
     */
    public enum PlayMode {LIMIT, RANDOM, LOOP, REPEAT}

    /**
     * LIMIT 队列播完后是否继续请求脑波音乐，由 MainActivity 按返回的睡眠阶段设置
     */
    public static boolean isNeedRequest = false;

    private static final int PROGRESS_INTERVAL = 500;
    /**
     * Created by getInstance on first use; the synchronized method keeps concurrent first calls to
     * one instance.
     */
    private static AudioController sInstance;

    private final ArrayList<AudioBean> mQueue = new ArrayList<>();
    private final ArrayList<Float> mLimitVolumes = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Random mRandom = new Random();
    private MediaPlayer mPlayer;
    private AudioBean mNowPlaying;
    /**
     * Queue position of mNowPlaying, from which LOOP and RANDOM step and from which LIMIT takes
     * its volume.
     */
    private int mIndex = -1;
    private PlayMode mPlayMode = PlayMode.LOOP;
    // setPlayMode(LIMIT) 只作用于紧接着设置的队列，用户的循环模式不被覆盖
    private boolean mLimitPending;
    /**
     * Fixed per queue: setQueueAndPlay copies it from mLimitPending, and loadDefaultMusic clears
     * it.
     */
    private boolean mLimitQueue;
    /**
     * Set in onPrepared and cleared by load and onError; position, seek and start calls wait for
     * it.
     */
    private boolean mPrepared;
    /**
     * The wanted state, not the player's: true during preparation means onPrepared will start the
     * track.
     */
    private boolean mPlaying;
    private float mLeftVolume = 1f;
    private float mRightVolume = 1f;

    /**
     * Reposts itself every 500 ms until removed, so each path that pauses, reloads, completes or
     * fails removes it first.
     */
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null && mPrepared) {
                int position = mPlayer.getCurrentPosition();
                int duration = mPlayer.getDuration();
                mNowPlaying.setCurrPostion(position);
                mNowPlaying.setTotalHours(duration);
                EventBus.getDefault().post(new AudioProgressEvent(position, duration));
            }
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    /**
     * Runs when the timer set by onTimingEvent expires: it pauses, then announces the end both as
     * an AudioTimeEvent and as MUSIC_TIMING_FINISH.
     */
    private final Runnable mTimingTask = new Runnable() {
        @Override
        public void run() {
            Logger.i("AudioController 定时结束");
            pause();
            EventBus.getDefault().post(new AudioTimeEvent());
            EventBus.getDefault().post(AudioHelper.MUSIC_TIMING_FINISH);
        }
    };

    private AudioController() {
        EventBus.getDefault().register(this);
    }

    public static synchronized AudioController getInstance() {
        if (sInstance == null) {
            sInstance = new AudioController();
        }
        return sInstance;
    }

    public boolean isStartState() {
        return mPlaying;
    }

    public boolean isPauseState() {
        return !mPlaying && mNowPlaying != null;
    }

    public AudioBean getNowPlaying() {
        return mNowPlaying;
    }

    public List<AudioBean> getQueue() {
        return mQueue;
    }

    public void setQueueAndPlay(ArrayList<AudioBean> audios, AudioBean audioBean) {
        // Consumes a pending setPlayMode(LIMIT): this queue becomes a LIMIT queue, and later ones
        // do not unless LIMIT is set again.
        mLimitQueue = mLimitPending;
        mLimitPending = false;
        mQueue.clear();
        if (audios != null) {
            mQueue.addAll(audios);
        }
        // With no tracks nothing loads, though the queue is already cleared and the LIMIT flag
        // taken.
        if (audioBean == null && mQueue.isEmpty()) {
            return;
        }
        // A null audioBean starts at the head; one not in the list is appended, so a three-item
        // list plays it at index 3.
        int index = audioBean == null ? 0 : mQueue.indexOf(audioBean);
        if (index < 0) {
            mQueue.add(audioBean);
            index = mQueue.size() - 1;
        }
        load(index, mQueue.get(index), true);
    }

    public void setQueueAndPlay4Favo(ArrayList<AudioBean> audios, AudioBean audioBean) {
        setQueueAndPlay(audios, audioBean);
    }

    public void addAudio(AudioBean audioBean) {
        if (audioBean != null && !mQueue.contains(audioBean)) {
            mQueue.add(audioBean);
        }
    }

    /**
     * 没有音乐时加载默认音乐，不播放
     */
    public void loadDefaultMusic(AudioBean audioBean) {
        if (audioBean == null || mNowPlaying != null) {
            return;
        }
        addAudio(audioBean);
        mLimitQueue = false;
        int index = mQueue.indexOf(audioBean);
        // Passing play as false leaves mPlaying false, so onPrepared prepares the track without
        // starting it.
        load(index, mQueue.get(index), false);
    }

    public void setPlayMode(PlayMode playMode) {
        if (playMode == PlayMode.LIMIT) {
            mLimitPending = true;
        } else {
            mPlayMode = playMode;
        }
        EventBus.getDefault().post(new AudioPlayModeEvent(playMode));
    }

    public void setLimitVolumes(ArrayList<Float> volumes) {
        mLimitVolumes.clear();
        if (volumes != null) {
            mLimitVolumes.addAll(volumes);
        }
    }

    public void setVolume(float left, float right) {
        mLeftVolume = left;
        mRightVolume = right;
        if (mPlayer != null) {
            mPlayer.setVolume(left, right);
        }
    }

    public void pause() {
        if (!mPlaying) {
            return;
        }
        mPlaying = false;
        mHandler.removeCallbacks(mProgressTask);
        // Before preparation only the flag changes, which stops onPrepared from starting the
        // track.
        if (mPrepared) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            mNowPlaying.setCurrPostion(mPlayer.getCurrentPosition());
        }
        EventBus.getDefault().post(new AudioPauseEvent());
    }

    public void resume() {
        if (mPlaying) {
            return;
        }
        // With nothing loaded, the queue head starts; a released player reloads the current track;
        // otherwise playback continues now, or when onPrepared runs.
        if (mNowPlaying == null) {
            if (mQueue.isEmpty()) {
                throw new AudioQueueEmptyException("播放队列为空");
            }
            load(0, mQueue.get(0), true);
        } else if (mPlayer == null) {
            // 出错后重新加载当前音乐
            load(mIndex, mNowPlaying, true);
        } else {
            mPlaying = true;
            if (mPrepared) {
                start();
            }
        }
    }

    public void playOrPause() {
        if (mPlaying) {
            pause();
        } else {
            resume();
        }
    }

    /**
     * progress 为进度条位置（0-1000）
     */
    public void setSeekTo(int progress) {
        if (mPlayer == null || !mPrepared) {
            return;
        }
        // progress counts thousandths of the duration: 500 of a 240000 ms track seeks to 120000
        // ms. The long cast stops products past int range, such as 1000 × 3000000, from
        // overflowing.
        int position = (int) ((long) progress * mPlayer.getDuration() / 1000);
        mPlayer.seekTo(position);
        mNowPlaying.setCurrPostion(position);
    }

    /**
     * 定时关闭：EventBean(MUSIC_TIMING, 分钟数)，"0" 取消定时
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimingEvent(EventBean event) {
        // Other EventBean tags arrive here too and are ignored.
        if (!AudioHelper.MUSIC_TIMING.equals(event.getTag())) {
            return;
        }
        mHandler.removeCallbacks(mTimingTask);
        // msg holds whole minutes: "30" delays the task by 1800000 ms, and "0" leaves only the
        // cancellation above. Non-numeric text makes parseLong throw.
        long minutes = Long.parseLong(event.getMsg());
        if (minutes > 0) {
            mHandler.postDelayed(mTimingTask, minutes * 60 * 1000);
        }
    }

    private void load(int index, AudioBean audioBean, boolean play) {
        mIndex = index;
        mNowPlaying = audioBean;
        mPlaying = play;
        mPrepared = false;
        mHandler.removeCallbacks(mProgressTask);
        // Pass i plays at volume i, clamped to the last: volumes [0.8, 0.5] with index 3 give 0.5.
        // An empty list keeps the previous volumes.
        if (mLimitQueue) {
            if (!mLimitVolumes.isEmpty()) {
                float volume = mLimitVolumes.get(Math.min(index, mLimitVolumes.size() - 1));
                mLeftVolume = volume;
                mRightVolume = volume;
            }
        } else {
            mLeftVolume = 1f;
            mRightVolume = 1f;
        }
        // After onError the player is null, and a fresh one gets the listeners; otherwise reset()
        // returns it to idle so a new source can be set.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
        } else {
            mPlayer.reset();
        }
        EventBus.getDefault().post(new AudioLoadEvent(audioBean));
        try {
            if ("assets".equals(audioBean.getAuthor())) {
                AssetFileDescriptor afd = new AudioHelper().getFileFromAssets(audioBean.getMusicName());
                if (afd == null) {
                    throw new IOException("no asset music/" + audioBean.getMusicName());
                }
                mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                mPlayer.setDataSource(audioBean.getMusicPath());
            }
            mPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Logger.e(e, "AudioController load " + audioBean.getMusicName());
            // Load failures take the error path, so the player is released and an AudioErrorEvent
            // is posted.
            onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void start() {
        mPlayer.start();
        mHandler.removeCallbacks(mProgressTask);
        mHandler.post(mProgressTask);
        EventBus.getDefault().post(new AudioStartEvent());
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        mp.setVolume(mLeftVolume, mRightVolume);
        mNowPlaying.setCurrPostion(0);
        mNowPlaying.setTotalHours(mp.getDuration());
        // A pause() during preparation cleared mPlaying, so the track stays prepared until
        // resume().
        if (mPlaying) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mHandler.removeCallbacks(mProgressTask);
        mNowPlaying.setCurrPostion(0);
        EventBus.getDefault().post(new AudioCompleteEvent());
        if (!mPlaying || mQueue.isEmpty()) {
            mPlaying = false;
            EventBus.getDefault().post(new AudioPauseEvent());
            return;
        }
        // A LIMIT queue plays each entry once in order; after the last it stops and posts
        // AudioRequestEvent if isNeedRequest is set.
        if (mLimitQueue) {
            if (mIndex + 1 < mQueue.size()) {
                load(mIndex + 1, mQueue.get(mIndex + 1), true);
            } else {
                mPlaying = false;
                EventBus.getDefault().post(new AudioPauseEvent());
                if (isNeedRequest) {
                    EventBus.getDefault().post(new AudioRequestEvent());
                }
            }
            return;
        }
        switch (mPlayMode) {
            case REPEAT:
                // Restarts the completed player without reloading and reposts the progress loop
                // removed above.
                mp.start();
                mHandler.post(mProgressTask);
                break;
            case RANDOM:
                // Picks among the other tracks: with 4 tracks and mIndex 2, nextInt(3) gives 0, 1
                // or 2, and 2 shifts to 3, so the current track never repeats. A single track
                // replays itself.
                int next = mQueue.size() == 1 ? 0 : mRandom.nextInt(mQueue.size() - 1);
                if (mQueue.size() > 1 && next >= mIndex) {
                    next++;
                }
                load(next, mQueue.get(next), true);
                break;
            default:
                int index = (mIndex + 1) % mQueue.size();
                load(index, mQueue.get(index), true);
                break;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.e("AudioController onError what=" + what + " extra=" + extra);
        mHandler.removeCallbacks(mProgressTask);
        mPrepared = false;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        boolean wasPlaying = mPlaying;
        mPlaying = false;
        EventBus.getDefault().post(new AudioErrorEvent());
        if (wasPlaying) {
            EventBus.getDefault().post(new AudioPauseEvent());
        }
        // Returning true marks the error handled, so MediaPlayer does not call onCompletion for
        // it.
        return true;
    }
}

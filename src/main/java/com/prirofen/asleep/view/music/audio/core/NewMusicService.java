/*
 * Starts an Android service that hands a track list and one chosen track to the shared
 * AudioController. The two static starters build an explicit Intent on AudioHelper's context, with
 * the action picking the normal or favourites path and both values as extras. onStartCommand reads
 * those extras into fields, replacing the previous ones on every start, then dispatches on the
 * action. onBind returns null, so clients can only start it, not bind.
 */
package com.prirofen.asleep.view.music.audio.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.prirofen.asleep.view.music.audio.AudioHelper;
import com.prirofen.comm.bean.AudioBean;

import java.util.ArrayList;

public class NewMusicService extends Service {

    /**
     * Extra keys and actions are shared by the starters and onStartCommand; renaming one side
     * silently yields null extras or no playback.
     */
    private static String DATA_AUDIOS = "AUDIOS";
    private static String DATA_AUDIO_BEAN = "DATA_AUDIO_BEAN";

    private static String ACTION_START = "ACTION_START";
    private static String ACTION_START_FOR_FAVO = "ACTION_START_FOR_FAVO";

    /**
     * Hold only the values from the latest start command.
     */
    private ArrayList<AudioBean> mAudioBeans;
    private AudioBean mPlayAudioBean;

    public static void startMusicService(ArrayList<AudioBean> audios, AudioBean audioBean) {
        Intent intent = new Intent(AudioHelper.getContext(), NewMusicService.class);
        intent.setAction(ACTION_START);
        intent.putExtra(DATA_AUDIOS, audios);
        intent.putExtra(DATA_AUDIO_BEAN, audioBean);
        AudioHelper.getContext().startService(intent);
    }

    public static void startMusicService4Favo(ArrayList<AudioBean> audios, AudioBean audioBean) {
        Intent intent = new Intent(AudioHelper.getContext(), NewMusicService.class);
        intent.setAction(ACTION_START_FOR_FAVO);
        intent.putExtra(DATA_AUDIOS, audios);
        intent.putExtra(DATA_AUDIO_BEAN, audioBean);
        AudioHelper.getContext().startService(intent);
    }

    public NewMusicService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart by the system can deliver a null intent; then nothing is read or played.
        if (intent != null) {
            mAudioBeans = (ArrayList<AudioBean>) intent.getSerializableExtra(DATA_AUDIOS);
            mPlayAudioBean = (AudioBean) intent.getSerializableExtra(DATA_AUDIO_BEAN);
            // The two action checks are independent, so an unknown action still reads the extras
            // but starts nothing.
            if (ACTION_START.equals(intent.getAction())) {
                playMusic();
            }

            if (ACTION_START_FOR_FAVO.equals(intent.getAction())) {
                playMusic4Favo();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void playMusic() {
        AudioController.getInstance().setQueueAndPlay(mAudioBeans, mPlayAudioBean);
    }

    private void playMusic4Favo() {
        AudioController.getInstance().setQueueAndPlay4Favo(mAudioBeans, mPlayAudioBean);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

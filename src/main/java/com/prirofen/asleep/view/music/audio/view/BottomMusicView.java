/*
 * Bottom player bar that inflates its layout into itself and shows the current track's circular
 * cover, title, progress bar, play/pause button, and two buttons that cycle play order and the
 * sleep-timer setting. Player state arrives as EventBus events handled on the main thread. User
 * actions go out to the AudioController singleton and to AudioHelper's static settings. The cover
 * spins under a single ObjectAnimator that setAnimator replaces. Wherever mAudioBean gets set,
 * showLoadView runs first, because it creates the animator that showPauseView and showPlayView
 * later pause or resume. The bar registers on the bus at construction, unregisters on detach, and
 * registers again on re-attach.
 */
package com.prirofen.asleep.view.music.audio.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.prirofen.asleep.R;
import com.prirofen.asleep.event.EventBean;
import com.prirofen.asleep.view.music.audio.AudioHelper;
import com.prirofen.asleep.view.music.audio.core.AudioController;
import com.prirofen.asleep.view.music.audio.event.AudioLoadEvent;
import com.prirofen.asleep.view.music.audio.event.AudioPauseEvent;
import com.prirofen.asleep.view.music.audio.event.AudioProgressEvent;
import com.prirofen.asleep.view.music.audio.event.AudioStartEvent;
import com.prirofen.asleep.view.music.audio.event.AudioStartNewEvent;
import com.prirofen.asleep.view.music.audio.event.AudioTimeEvent;
import com.prirofen.asleep.view.music.util.DateTimeUtil;
import com.prirofen.asleep.view.music.util.GlideCircleTransformWithBorder;
import com.prirofen.asleep.view.music.util.LogUtils;
import com.prirofen.comm.bean.AudioBean;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 当前播放条
 */
public class BottomMusicView extends RelativeLayout {
    /**
     * Prefix for the timer button's log line.
     */
    private static String TAG = "BottomMusicView";
    /**
     * 控制播放暂停
     */
    private ImageView mPlayView;
    /**
     * Target of the cover images and of the rotation animation.
     */
    private ImageView iv_music_select_bg;
    /**
     * 音乐标题控件
     */
    private TextView mTitleView;
    /**
     * 正在播放时间
     */
    private TextView tv_music_curr_play_length;
    /**
     * 总播放时间
     */
    private TextView tv_music_length;
    /**
     * 音乐播放进度条
     */
    private SeekBar seek_bar_music_length;
    /**
     * 切换播放顺序
     */
    private Button tb_play_loop_type;
    /**
     * 设置播放时长
     */
    private Button btn_set_time;
    /**
     * 1:关闭定时器 / 2：10分钟 / 3:20分钟 / 4：30分钟
     */
    private Integer currPlayTimes = 1;
    /**
     * 定时编号对应的分钟数
     */
    private LinkedHashMap<Integer, String> countDownMap = new LinkedHashMap<Integer, String>();
    /**
     * 播放顺序：1 随机 2：列表循环 3：单曲循环
     */
    private Integer currPlayStatus = 1;
    /**
     * 当前音频
     */
    private AudioBean mAudioBean;
    private Context mContext;
    /**
     * The one rotation animator; setAnimator cancels and replaces it, and it stays null until the
     * first showLoadView.
     */
    private ObjectAnimator animator;

    /**
     * Views created in code end up in the three-argument constructor with null attrs and style 0.
     */
    public BottomMusicView(Context context) {
        this(context, null);
    }

    public BottomMusicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Timer codes 1 to 4 map to minute strings, and code 1 maps to "0", meaning timer off. The
        // click handler posts these strings.
        countDownMap.clear();
        countDownMap.put(1, "0");
        countDownMap.put(2, "10");
        countDownMap.put(3, "20");
        countDownMap.put(4, "30");
        //EventBus注册
        EventBus.getDefault().register(this);
        // initView inflates the layout and at once syncs it with the controller's current state,
        // so a bar created during playback shows the playing track.
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a non-null root, inflate attaches the layout under this bar and returns that root,
        // so view is this bar itself.
        View view = inflater.inflate(R.layout.view_music_player, this);
        mPlayView = view.findViewById(R.id.iv_play);
        iv_music_select_bg = view.findViewById(R.id.iv_music_select_bg);
        tv_music_curr_play_length = view.findViewById(R.id.tv_music_curr_play_length);
        tv_music_length = view.findViewById(R.id.tv_music_length);
        mTitleView = view.findViewById(R.id.tv_title);
        seek_bar_music_length = view.findViewById(R.id.seek_bar_music_length);
        tb_play_loop_type = view.findViewById(R.id.tb_play_loop_type);
        btn_set_time = view.findViewById(R.id.btn_set_time);

        // Only the release of a drag seeks, so the player gets one seek per gesture while
        // intermediate changes are just logged.
        seek_bar_music_length.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtils.instance().logI("onProgressChanged: " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                LogUtils.instance().logI("onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //按钮改变播放进度
                LogUtils.instance().logI("onStopTrackingTouch：progress = " + seekBar.getProgress());
                // Once setProgress has run, the bar's max is 1000, so the value sent here is on
                // that 0 to 1000 scale and setSeekTo must convert it back to a position.
                AudioController.getInstance().setSeekTo(seekBar.getProgress());
            }
        });

        tb_play_loop_type.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 1 to 2 to 3 and back to 1; for example, 3 + 1 gives 4, which wraps to 1.
                currPlayStatus += 1;
                if (currPlayStatus == 4) {
                    currPlayStatus = 1;
                }
                // Saves the new mode in AudioHelper first, then setLoopStatus updates the icon and
                // label and pushes the mode to the controller.
                AudioHelper.setMusicLooper(currPlayStatus);
                setLoopStatus(currPlayStatus);
            }

        });

        btn_set_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles codes 1 to 4; 4 + 1 gives 5, which wraps to 1 (timer off).
                currPlayTimes += 1;
                if (currPlayTimes == 5) {
                    currPlayTimes = 1;
                }
                LogUtils.instance().logI(TAG + " audioProgress", "times = " + countDownMap.get(currPlayTimes));
                //根据时间id设置UI
                setTiming(currPlayTimes);
                // Saves the code, then posts its minute string tagged MUSIC_TIMING; for example,
                // code 3 posts "20".
                AudioHelper.setMusicTiming(currPlayTimes);
                EventBus.getDefault().post(new EventBean(AudioHelper.MUSIC_TIMING, countDownMap.get(currPlayTimes)));
            }

        });
        // Setting a listener makes the bar clickable, so taps on its empty area are consumed here
        // instead of reaching views behind it.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        mPlayView.setImageResource(R.mipmap.icon_play);
        mPlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty queue the tap only shows a toast and leaves playStatus unchanged.
                if (AudioController.getInstance().getQueue().size() == 0) {
                    ToastUtils.showLong("暂无歌曲信息");
                    return;
                }
                // playStatus counts user taps on this button, and onAudioStartEvent reads a
                // nonzero count as proof that the user pressed play.
                AudioHelper.playStatus += 1;
                AudioController.getInstance().playOrPause();
            }
        });

        //设置定时任务ui
        setTiming(AudioHelper.getMusicTiming());
        // Together with the setTiming call above, this restores the saved timer and loop settings;
        // setLoopStatus also reapplies the play mode to the controller.
        setLoopStatus(AudioHelper.getMusicLooper());
        // Playing state shows the loaded track with the cover spinning, paused state shows it
        // still with its saved progress, and any other state shows the default disc. mAudioBean is
        // set before showLoadView because that method does nothing when it is null.
        if (AudioController.getInstance().isStartState()) {
            mAudioBean = AudioController.getInstance().getNowPlaying();
            showLoadView();
            showPlayView();
            LogUtils.instance().logI("isStartState");
        } else if (AudioController.getInstance().isPauseState()) {
            mAudioBean = AudioController.getInstance().getNowPlaying();
            showLoadView();
            showPauseView();
            LogUtils.instance().logI("isPauseState");
        } else {
            showDefaultDiscBg();
            showPauseView();
            LogUtils.instance().logI("showPauseView");
        }

    }

    /**
     * Maps codes 1 to 3 to random, list-loop and single-repeat, setting the top icon, the label
     * and the controller's play mode; any other code only updates the field.
     */
    private void setLoopStatus(Integer currPlayStatus) {
        this.currPlayStatus = currPlayStatus;
        switch (currPlayStatus) {
            case 1:
                // setCompoundDrawables draws a drawable at its existing bounds, so without
                // setBounds the icon would have zero size.
                Drawable drawable0 = getResources().getDrawable(R.mipmap.icon_random_looper);
                drawable0.setBounds(0, 0, drawable0.getMinimumWidth(), drawable0.getMinimumHeight());
                tb_play_loop_type.setCompoundDrawables(null, drawable0, null, null);//只放上面
                AudioController.getInstance().setPlayMode(AudioController.PlayMode.RANDOM);/*设置随机播放模式*/
                tb_play_loop_type.setText("随机播放");
                break;
            case 2:
                Drawable drawable1 = getResources().getDrawable(R.mipmap.icon_list_looper);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                tb_play_loop_type.setCompoundDrawables(null, drawable1, null, null);//只放上面
                AudioController.getInstance().setPlayMode(AudioController.PlayMode.LOOP);/*设置列表循环模式*/
                tb_play_loop_type.setText("列表循环");
                break;
            case 3:
                Drawable drawable2 = getResources().getDrawable(R.mipmap.icon_sigle_looper);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                tb_play_loop_type.setCompoundDrawables(null, drawable2, null, null);//只放上面
                AudioController.getInstance().setPlayMode(AudioController.PlayMode.REPEAT);/*设置单曲循环模式*/
                tb_play_loop_type.setText("单曲循环");
                break;
            default:
                break;
        }
    }

    /**
     * Only swaps the timer icon for codes 1 to 4; saving the code and posting the event are left
     * to the caller.
     */
    private void setTiming(Integer currPlayTimes) {
        this.currPlayTimes = currPlayTimes;
        switch (currPlayTimes) {
            case 1:
                Drawable drawable3 = getResources().getDrawable(R.mipmap.icon_set_play_time_0);
                drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
                btn_set_time.setCompoundDrawables(null, drawable3, null, null);//只放上面
                break;
            case 2:
                Drawable drawable4 = getResources().getDrawable(R.mipmap.icon_set_play_time_1);
                drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
                btn_set_time.setCompoundDrawables(null, drawable4, null, null);//只放上面
                break;
            case 3:
                Drawable drawable5 = getResources().getDrawable(R.mipmap.icon_set_play_time_2);
                drawable5.setBounds(0, 0, drawable5.getMinimumWidth(), drawable5.getMinimumHeight());
                btn_set_time.setCompoundDrawables(null, drawable5, null, null);//只放上面
                break;
            case 4:
                Drawable drawable6 = getResources().getDrawable(R.mipmap.icon_set_play_time_3);
                drawable6.setBounds(0, 0, drawable6.getMinimumWidth(), drawable6.getMinimumHeight());
                btn_set_time.setCompoundDrawables(null, drawable6, null, null);//只放上面
                break;
            default:
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A bar attached again after a detach registers again, so it keeps following the player.
        if (!EventBus.getDefault().isRegistered(this)) {
            // The constructor has already registered once, and EventBus rejects a second
            // registration of the same subscriber, hence the isRegistered check.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops the bus from delivering events to, and holding, a view
        // that is off screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every String posted on the bus; only MUSIC_TIMING_FINISH has any effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTiming(String tag) {
        LogUtils.instance().logI("music tag = " + tag);
        // The setTiming(1) below resolves to the Integer overload by boxing, so it resets the
        // field and icon to timer off without posting anything.
        if (tag.equals(AudioHelper.MUSIC_TIMING_FINISH)) {
            //定时删除任务执行后，处理
            setTiming(1);
        }
    }

    /**
     * Stores the new track and shows its cover and title with the rotation reset to 0° and paused.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioLoadEvent(AudioLoadEvent event) {
        LogUtils.instance().logI("music tag = AudioLoadEvent");
        mAudioBean = event.mAudioBean;
        showLoadView();
    }

    /**
     * A track with an empty frequency only shows the pause icon when the user has tapped play and
     * the push-music flag is off; otherwise playback is paused again. A track with a frequency
     * always shows the play view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioStartEvent(AudioStartEvent event) {
        LogUtils.instance().logI("music tag = onAudioStartEvent");
        //设置按钮为暂停模式
        if (TextUtils.isEmpty(mAudioBean.getFrequency())) {
            if (AudioHelper.playStatus != 0 && !AudioHelper.getPushMusicType()) {
                showPlayView();
            } else {
                //点击暂停或者延时推送打开模式也是暂停
                AudioHelper.pauseAudio();
            }
        } else {
            showPlayView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioPauseEvent(AudioPauseEvent event) {
        LogUtils.instance().logI("music tag = onAudioPauseEvent");
        //设置按钮为播放模式
        AudioHelper.stopAudio();
        showPauseView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioProgressEvent(AudioProgressEvent event) {
        LogUtils.instance().logI("music tag = AudioProgressEvent");
        setProgress(event.progress, event.maxLength);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioTimeEvent(AudioTimeEvent event) {
        LogUtils.instance().logI("music tag = onTimingFinish");
        // Only the tag "AudioTimeEvent" resets the timer icon, the same way the String event does.
        if (event.getTag().equals("AudioTimeEvent")) {
            //定时删除任务执行后，处理
            setTiming(1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioStartNewEvent(AudioStartNewEvent event) {
        AudioBean newBean = event.getAudioBean();
        // Resets to the default look only when a different musicId starts; the same id, or a null
        // on either side, leaves the bar unchanged.
        if (mAudioBean != null && newBean != null && !mAudioBean.getMusicId().equals(newBean.getMusicId())) {
            LogUtils.instance().logI("music tag = onAudioStartNewEvent");
            showDefaultBg();
        }
    }

    /**
     * Scales progress to 0 to 1000 with integer division; for example, progress 45000 of maxLength
     * 180000 gives 45000 * 1000 / 180000 = 250. A maxLength of zero or less is ignored, which also
     * avoids dividing by zero.
     */
    private void setProgress(int progress, int maxLength) {
        LogUtils.instance().logI("audioProgress musicProgress = " + progress);
        LogUtils.instance().logI("audioProgress musicLength = " + maxLength);
        if (maxLength > 0) {
            //设置进度条进度 0-1000
            int currLength = progress * 1000 / maxLength;
            //设置进度条最大值
            seek_bar_music_length.setMax(1000);
            //设置进度条进度
            seek_bar_music_length.setProgress(currLength);
            LogUtils.instance().logI("audioProgress currLength = " + currLength);
            tv_music_length.setText(DateTimeUtil.getMmSs(maxLength));
            tv_music_curr_play_length.setText(DateTimeUtil.getMmSs(progress));

            LogUtils.instance().logI("audioProgress maxTime = " + DateTimeUtil.getMmSs(maxLength));
            LogUtils.instance().logI("audioProgress currTime = " + DateTimeUtil.getMmSs(progress));
        }
    }

    /**
     * 显示没有动画背景状态下的资源
     */
    private void showDefaultDiscBg() {
        // Draws the default disc, circle-cropped, with a border of width 1 in the bar's accent
        // color.
        GlideCircleTransformWithBorder glideCircleTransformWithBorder = new GlideCircleTransformWithBorder(1, Color.parseColor("#6675FC"));//选定边框大小以及颜色
        Glide.with(BottomMusicView.this).load(R.mipmap.ic_defalut_music_disc).apply(new RequestOptions().circleCrop().placeholder(R.mipmap.ic_defalut_music_disc).
                transform(glideCircleTransformWithBorder)).into(iv_music_select_bg);
    }

    /**
     * 显示准备加载状态下的资源
     */
    private void showLoadView() {
        if (mAudioBean != null) {
            LogUtils.instance().logI("music tag = showLoadView");
            // An author of "assets" selects a fixed bundled image; any other track loads its
            // musicImg.
            if (!TextUtils.isEmpty(mAudioBean.getAuthor()) && mAudioBean.getAuthor().equals("assets")) {
                GlideCircleTransformWithBorder glideCircleTransformWithBorder = new GlideCircleTransformWithBorder(1, Color.parseColor("#6675FC"));//选定边框大小以及颜色
                Glide.with(BottomMusicView.this).load(R.mipmap.aries_sad).apply(new RequestOptions().circleCrop().placeholder(R.mipmap.ic_defalut_music_disc).
                        transform(glideCircleTransformWithBorder)).into(iv_music_select_bg);
            } else {
                String musicUrl = mAudioBean.getMusicImg();
                LogUtils.instance().logI("music tag = showLoadView musicurl =" + musicUrl);

                // Memory and disk caching are both turned off, so every call loads the image
                // again.
                Glide.with(BottomMusicView.this)
                        .load(mAudioBean.getMusicImg())
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .apply(new RequestOptions().
                                circleCrop().
                                placeholder(R.mipmap.ic_defalut_music_disc).
                                transform(new GlideCircleTransformWithBorder(1, Color.parseColor("#6675FC"))))//选定边框大小以及颜色
                        .into(iv_music_select_bg);


            }
            mTitleView.setText(mAudioBean.getMusicName());
            mPlayView.setImageResource(R.mipmap.icon_play);
            // Starting a fresh 0° to 360° animator and pausing it at once resets the cover angle
            // and leaves the animator ready for resume in showPlayView.
            setAnimator(0, 360);
            animator.pause();
        }

    }

    /**
     * 显示准备暂停状态下的资源
     */
    private void showPauseView() {
        if (mAudioBean != null) {
            mPlayView.setImageResource(R.mipmap.icon_play);//显示播放
            //设置音频进度条
            if (mAudioBean.getCurrPostion() > 0 && mAudioBean.getTotalHours() > 0) {
                setProgress(mAudioBean.getCurrPostion(), mAudioBean.getTotalHours());
            }
            animator.pause();
        }
    }

    /**
     * 显示准备播放状态下的资源
     */
    private void showPlayView() {
        if (mAudioBean != null) {
            mPlayView.setImageResource(R.mipmap.icon_pause);//显示暂停
            float currDegree = iv_music_select_bg.getRotation();
            //继续播放旋转角度
            if (animator.isPaused()) {
                animator.resume();
            } else {
                LogUtils.instance().logI("music tag = currDegree start = " + currDegree);
                float nextDegree = currDegree + 360;
                setAnimator(currDegree, nextDegree);
                LogUtils.instance().logI("music tag = currDegree end = " + nextDegree);
            }
        }
    }

    /**
     * 恢复默认状态下的资源
     */
    private void showDefaultBg() {
        mPlayView.setImageResource(R.mipmap.icon_play);
        // Pauses the animator only if it is running, and leaves the title and total length text as
        // they were.
        if (animator.isRunning()) {
            animator.pause();
        }
        showDefaultDiscBg();
        tv_music_curr_play_length.setText("00:00");
        seek_bar_music_length.setProgress(0);
    }

    private void setAnimator(float start, float end) {
        if (animator != null) {
            // Removing the listeners and cancelling the old animator keeps two animators from
            // driving the cover's rotation at once.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        animator = ObjectAnimator.ofFloat(iv_music_select_bg, View.ROTATION.getName(), start, end);
        // One full turn every 10,000 ms at constant speed, repeating until it is paused or
        // cancelled.
        animator.setDuration(10000);
        animator.setInterpolator(new LinearInterpolator());//线性
        animator.setRepeatCount(ObjectAnimator.INFINITE);//无限重复
        animator.start();
    }
}

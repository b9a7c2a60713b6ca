package com.prirofen.asleep.view.music.util;

import com.orhanobut.logger.Logger;

/**
 * 音乐模块日志
 */
public class LogUtils {

    private static final LogUtils INSTANCE = new LogUtils();

    public static LogUtils instance() {
        return INSTANCE;
    }

    public void logI(String msg) {
        Logger.i(msg);
    }

    public void logI(String tag, String msg) {
        Logger.t(tag).i(msg);
    }
}

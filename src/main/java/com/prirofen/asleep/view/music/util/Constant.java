/*
 * Two mutable static values shared process-wide, starting at zero and empty.
 */
package com.prirofen.asleep.view.music.util;

public class Constant {

    /**
     * 本次睡眠监测开始时间（毫秒）
     */
    public static long SLEEP_START_TIME = 0;

    /**
     * 当前用户手机号
     */
    public static String USER_PHONE = "";
}

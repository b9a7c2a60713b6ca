package com.prirofen.asleep.view.music.audio.event

import com.prirofen.asleep.event.EventBean

/**
 * 去“我的”页面
 */
class ToMineEvent : EventBean()

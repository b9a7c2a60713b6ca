/*
 * Home screen fragment that inflates fra_home_layout and wires its two cards: the music card opens
 * MusicActivity, while the cardview_Low_frequency_pulse card gets a listener with an empty body.
 */
package com.prirofen.asleep.view.home

import android.content.Intent

import androidx.cardview.widget.CardView

import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.BaseFragment
import com.prirofen.asleep.view.music.MusicActivity

class HomeFragment : BaseFragment() {

    override fun inflaterRootView()= R.layout.fra_home_layout


    override fun initView() {
        super.initView()
        // requireView throws if the root view does not exist yet, so initView must run after the
        // layout is inflated.
        requireView().findViewById<CardView>(R.id.cardView_music).setOnClickListener {
            startActivity(Intent(activity, MusicActivity::class.java))
        }
        requireView().findViewById<CardView>(R.id.cardview_Low_frequency_pulse).setOnClickListener {
        }
    }


}

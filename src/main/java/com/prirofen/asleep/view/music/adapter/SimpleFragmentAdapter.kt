/*
 * Serves a fixed list of fragments to ViewPager2, with each page position equal to its list index;
 * the page count is the list size, read on every call.
 */
package com.prirofen.asleep.view.music.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * One ViewPager2 page per fragment, in list order.
 */
class SimpleFragmentAdapter(activity: FragmentActivity, private val fragments: List<Fragment>) :
    FragmentStateAdapter(activity) {

    override fun createFragment(position: Int): Fragment = fragments[position]

    override fun getItemCount(): Int = fragments.size
}

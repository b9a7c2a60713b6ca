/*
 * Supplies the guide ViewPager with three pages, each a WelcomeGuideFragment created for its
 * position; as a FragmentStatePagerAdapter it may destroy off-screen fragments and keep only their
 * saved state.
 */
package com.prirofen.asleep.view.splash;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class GuideViewPagerAdapter extends FragmentStatePagerAdapter {

    public GuideViewPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return WelcomeGuideFragment.Companion.newFragment(position);
    }

    @Override
    public int getCount() {
        // WelcomeGuideActivity's three dots and its last-page check at position 2 rely on this
        // count.
        return 3;
    }
}

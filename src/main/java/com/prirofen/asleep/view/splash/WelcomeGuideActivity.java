/*
 * Shows the first-run guide: a ViewPager of three pages from GuideViewPagerAdapter above a row of
 * dots that tracks the current page. onCreate makes the status bar transparent, then initView
 * wires the pager and its listener before initDots marks the first dot as focused. Selecting a
 * page refocuses the matching dot and hides the dot row on the last page. Each time the activity
 * pauses, it stores true under GUID_IS_FIRST through SPUtils.
 */
package com.prirofen.asleep.view.splash;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.prirofen.asleep.R;
import com.prirofen.asleep.view.base.BaseActivity;

public class WelcomeGuideActivity extends BaseActivity {

    public static final String GUID_IS_FIRST = "Guid_is_first";
    private ViewPager vp;
    private GuideViewPagerAdapter adapter;

    private ImageView[] dots;
    private LinearLayout llDots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        initView();
        initDots();
    }

    private void initView() {
        vp = findViewById(R.id.vp_guide);

        adapter = new GuideViewPagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        vp.setAdapter(adapter);
        vp.addOnPageChangeListener(new PageChangeListener());
    }

    private void initDots() {
        int i = 0;
        llDots = findViewById(R.id.ll_dots);

        // Needs ll_dots to hold at least three ImageView children: a missing child gives null and
        // fails on setTag, and any other view type fails the cast.
        dots = new ImageView[3];

        for (; i < dots.length; i++) {
            dots[i] = (ImageView) llDots.getChildAt(i);
            dots[i].setTag(i);
            if (i == 0) {
                dots[i].setBackgroundResource(R.drawable.dot_focused);
            } else {
                dots[i].setBackgroundResource(R.drawable.dot_normal);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Written on every pause, so leaving the guide partway through also records true.
        SPUtils.getInstance().put(GUID_IS_FIRST, true);
    }

    private void setCurDot(int position) {
        // Walks all children of llDots rather than the dots array, so every child except the
        // selected one gets dot_normal.
        for (int i = 0; i < llDots.getChildCount(); i++) {
            if (i == position) {
                llDots.getChildAt(i).setBackgroundResource(R.drawable.dot_focused);
            } else {
                llDots.getChildAt(i).setBackgroundResource(R.drawable.dot_normal);
            }
        }

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            // Position 2 is the last of the three pages.
            if (position == 2) {
                llDots.setVisibility(View.INVISIBLE);
            }else{
                llDots.setVisibility(View.VISIBLE);
            }
            setCurDot(position);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_guide;
    }
}

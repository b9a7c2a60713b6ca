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

    /**
     * Preference key written as true every time this activity pauses.
     */
    public static final String GUID_IS_FIRST = "Guid_is_first";
    private ViewPager vp;
    private GuideViewPagerAdapter adapter;

    private ImageView[] dots;
    private LinearLayout ll_dotcs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        initView();
        initDots();
    }

    private void initView() {
        vp = findViewById(R.id.vp_guide);

        // Only the visible guide page is resumed; the other pages stay started.
        adapter = new GuideViewPagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        vp.setAdapter(adapter);
        vp.addOnPageChangeListener(new PageChangeListener());
    }

    private void initDots() {
        int i = 0;
        ll_dotcs = (LinearLayout) findViewById(R.id.ll_dots);

        // ll_dots needs at least three child ImageViews. With fewer, getChildAt returns null and
        // setTag throws.
        dots = new ImageView[3];

        for (; i < dots.length; i++) {
            dots[i] = (ImageView) ll_dotcs.getChildAt(i);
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
        // This runs on every pause, including when the app is backgrounded, not only when the
        // guide finishes.
        SPUtils.getInstance().put(GUID_IS_FIRST, true);
    }

    /**
     * This walks the layout's children rather than the dots array, so any extra child is reset
     * too.
     */
    private void setCurDot(int positon) {
        for (int i = 0; i < ll_dotcs.getChildCount(); i++) {
            if (i == positon) {
                ll_dotcs.getChildAt(i).setBackgroundResource(R.drawable.dot_focused);
            } else {
                ll_dotcs.getChildAt(i).setBackgroundResource(R.drawable.dot_normal);
            }
        }

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            // The dots are hidden on the last page (index 2) and shown again when swiping back.
            if (position == 2) {
                ll_dotcs.setVisibility(View.INVISIBLE);
            }else{
                ll_dotcs.setVisibility(View.VISIBLE);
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

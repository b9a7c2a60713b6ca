/*
 * Shows a help screen with seven fixed sections that expand and collapse on tap. Each container
 * click flips a Boolean in dataMap keyed by the container's name, shows or hides the matching
 * child layout and rotates its arrow icon between 0 and 90 degrees with a short animation.
 * initView must run before initData, which hides the child layouts that initView looked up, and
 * dataMap must be seeded before any click. The back icon closes the screen and the tutorial button
 * opens GraphicTutorialsActivity.
 */
package com.prirofen.asleep.view.mine.help;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.prirofen.asleep.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity itself is the click listener for all seven containers, and onClick tells them apart
 * by view id; the back icon and tutorial button get their own anonymous listeners.
 */
public class NewHelpActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView img_back;

    private Button mBtnTutorails;

    // 父节点容器布局
    private LinearLayout container1, container2, container3, container4,
                         container5, container6, container7;

    // 父节点容器布局中展开/合并图标
    private ImageView imgExpand1, imgExpand2, imgExpand3, imgExpand4,
                      imgExpand5, imgExpand6, imgExpand7;

    // 子节点布局
    private LinearLayout child_layout_1, child_layout_2, child_layout_3, child_layout_4,
                         child_layout_5, child_layout_6, child_layout_7;


    //Map集合用来存放展开/合并标识
    private Map<String, Boolean> dataMap = new HashMap<>();

    /**
     * setContentView must come first so that findViewById can find the views initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_new_help);
        initView();
        initData();
    }

    // 初始化控件
    private void initView() {
        // Every id here must exist in activity_mine_new_help; a missing one leaves its field null,
        // and the listener or visibility call that follows throws NullPointerException.
        container1 = findViewById(R.id.container1);
        container2= findViewById(R.id.container2);
        container3 = findViewById(R.id.container3);
        container4 = findViewById(R.id.container4);
        container5= findViewById(R.id.container5);
        container6= findViewById(R.id.container6);
        container7 = findViewById(R.id.container7);


        // Icon n and child layout n belong to container n; onClick relies on this pairing.
        imgExpand1 = findViewById(R.id.expend1);
        imgExpand2 = findViewById(R.id.expend2);
        imgExpand3 = findViewById(R.id.expend3);
        imgExpand4= findViewById(R.id.expend4);
        imgExpand5= findViewById(R.id.expend5);
        imgExpand6 = findViewById(R.id.expend6);
        imgExpand7= findViewById(R.id.expend7);

        child_layout_1 = findViewById(R.id.child_layout_1);
        child_layout_2= findViewById(R.id.child_layout_2);
        child_layout_3= findViewById(R.id.child_layout_3);
        child_layout_4= findViewById(R.id.child_layout_4);
        child_layout_5= findViewById(R.id.child_layout_5);
        child_layout_6= findViewById(R.id.child_layout_6);
        child_layout_7= findViewById(R.id.child_layout_7);
        //事件注册
        container1.setOnClickListener(this);
        container2.setOnClickListener(this);
        container3.setOnClickListener(this);
        container4.setOnClickListener(this);
        container5.setOnClickListener(this);
        container6.setOnClickListener(this);
        container7.setOnClickListener(this);
        mBtnTutorails = findViewById(R.id.btn_tutorails);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //小贴士
        mBtnTutorails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewHelpActivity.this,GraphicTutorialsActivity.class));
            }
        });
    }

    private void initData() {
        // All seven keys must be seeded because onClick unboxes dataMap.get(...) directly; a
        // missing key returns null, and unboxing it throws NullPointerException. The value false
        // matches the GONE state set below.
        dataMap.put("container1",false);
        dataMap.put("container2",false);
        dataMap.put("container3",false);
        dataMap.put("container4",false);
        dataMap.put("container5",false);
        dataMap.put("container6",false);
        dataMap.put("container7",false);

        // Children start hidden whatever the layout file says, so visibility begins in step with
        // the false flags.
        child_layout_1.setVisibility(View.GONE);
        child_layout_2.setVisibility(View.GONE);
        child_layout_3.setVisibility(View.GONE);
        child_layout_4.setVisibility(View.GONE);
        child_layout_5.setVisibility(View.GONE);
        child_layout_6.setVisibility(View.GONE);
        child_layout_7.setVisibility(View.GONE);
    }
    @Override
    public void onClick(View v) {
        // Views other than the seven containers match no case, and nothing happens.
        switch (v.getId()){
            // Example for container1: the first tap finds false, animates the icon from 0 to 90,
            // stores true and shows the child; the next tap finds true and reverses all three. The
            // other six cases repeat this with their own key, icon and child, and each string key
            // must match the one seeded in initData.
            case R.id.container1:
            //如果子布局可见
            if (dataMap.get("container1")) {
                //合并
                rotationExpandIcon(90,0,imgExpand1);
                // Flag, icon angle and visibility change together; updating only one of them would
                // make the next tap take the wrong branch.
                dataMap.put("container1", false);
                child_layout_1.setVisibility(View.GONE);
            } else {
                //展开
                rotationExpandIcon(0,90,imgExpand1);
                dataMap.put("container1", true);
                child_layout_1.setVisibility(View.VISIBLE);
            }
            // Without this break, control would fall into the container2 case and toggle that
            // section too.
            break;
            case R.id.container2:
                //如果子布局可见
                if (dataMap.get("container2")) {
                    //合并
                    rotationExpandIcon(90,0,imgExpand2);
                    dataMap.put("container2", false);
                    child_layout_2.setVisibility(View.GONE);
                } else {
                    //展开
                    rotationExpandIcon(0,90,imgExpand2);
                    dataMap.put("container2", true);
                    child_layout_2.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.container3:
                //如果子布局可见
                if (dataMap.get("container3")) {
                    //合并
                    rotationExpandIcon(90,0,imgExpand3);
                    dataMap.put("container3", false);
                    child_layout_3.setVisibility(View.GONE);
                } else {
                    //展开
                    rotationExpandIcon(0,90,imgExpand3);
                    dataMap.put("container3", true);
                    child_layout_3.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.container4:
                //如果子布局可见
                if (dataMap.get("container4")) {
                    //合并
                    rotationExpandIcon(90,0,imgExpand4);
                    dataMap.put("container4", false);
                    child_layout_4.setVisibility(View.GONE);
                } else {
                    //展开
                    rotationExpandIcon(0,90,imgExpand4);
                    dataMap.put("container4", true);
                    child_layout_4.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.container5:
                //如果子布局可见
                if (dataMap.get("container5")) {
                    //合并
                    rotationExpandIcon(90,0,imgExpand5);
                    dataMap.put("container5", false);
                    child_layout_5.setVisibility(View.GONE);
                } else {
                    //展开
                    rotationExpandIcon(0,90,imgExpand5);
                    dataMap.put("container5", true);
                    child_layout_5.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.container6:
                //如果子布局可见
                if (dataMap.get("container6")) {
                    //合并
                    rotationExpandIcon(90,0,imgExpand6);
                    dataMap.put("container6", false);
                    child_layout_6.setVisibility(View.GONE);
                } else {
                    //展开
                    rotationExpandIcon(0,90,imgExpand6);
                    dataMap.put("container6", true);
                    child_layout_6.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.container7:
                //如果子布局可见
                if (dataMap.get("container7")) {
                    //合并
                    rotationExpandIcon(90,0,imgExpand7);
                    dataMap.put("container7", false);
                    child_layout_7.setVisibility(View.GONE);
                } else {
                    //展开
                    rotationExpandIcon(0,90,imgExpand7);
                    dataMap.put("container7", true);
                    child_layout_7.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 使用属性动画旋转图标
     * @param from 开始旋转的角度
     * @param to 结束旋转的角度
     * @param mImageView 需要旋转的ImageView
     */
    private void rotationExpandIcon(float from, float to,final View mImageView){
        // ValueAnimator and setRotation need API 11; below that the icon does not rotate, but the
        // flag and visibility still change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // The pivot sits at the icon's center, using integer division: a 48-pixel-wide icon
            // pivots at x 24.
            mImageView.setPivotX(mImageView.getWidth()/2);
            mImageView.setPivotY(mImageView.getHeight()/2);
            // The animation starts from the given angle, not the icon's current rotation: expand
            // passes 0 to 90 and collapse passes 90 to 0.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
            // Runs for 400 ms on a decelerating curve, moving fast at first and slowing toward the
            // end angle.
            valueAnimator.setDuration(400);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // For ofFloat the animated value is a boxed Float, which is cast and unboxed
                    // for setRotation on every frame.
                    mImageView.setRotation((Float) valueAnimator.getAnimatedValue());
                }
            });
            // start() runs on the calling thread's Looper; here that is the main thread, since the
            // call comes from onClick.
            valueAnimator.start();
        }
    }
}

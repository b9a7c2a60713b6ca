// Small stand-in replacement for NewbieGuide (com.app.hubert.guide), written for this project; not the library's code.
package com.app.hubert.guide.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

/** Shows a builder's pages one after another over the activity's decor view; a tap moves to the next page. */
public class Controller {
    private final Builder builder;
    private FrameLayout overlay;
    private int index = -1;

    Controller(Builder builder) {
        this.builder = builder;
    }

    void show() {
        if (builder.activity == null || builder.pages.isEmpty()) return;
        final ViewGroup decor = (ViewGroup) builder.activity.getWindow().getDecorView();
        decor.post(() -> {
            if (builder.activity.isFinishing()) return;
            SharedPreferences prefs = builder.activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
            if (builder.label != null) {
                int shown = prefs.getInt(builder.label, 0);
                if (shown >= builder.showCounts) return;
                prefs.edit().putInt(builder.label, shown + 1).apply();
            }
            overlay = new Overlay(builder.activity);
            overlay.setClickable(true);
            overlay.setOnClickListener(v -> next());
            decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (builder.listener != null) builder.listener.onShowed(this);
            next();
        });
    }

    private void next() {
        index++;
        if (index >= builder.pages.size()) {
            remove();
            return;
        }
        overlay.removeAllViews();
        int layout = builder.pages.get(index).getLayoutResId();
        if (layout != 0) {
            overlay.addView(LayoutInflater.from(builder.activity).inflate(layout, overlay, false));
        }
        overlay.invalidate();
    }

    /**
     * Private in this stub, so the guide closes only after its last page is tapped past, whereas
     * the library's Controller offers a public remove().
     */
    private void remove() {
        if (overlay == null) return;
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        overlay = null;
        if (builder.listener != null) builder.listener.onRemoved(this);
    }

    private class Overlay extends FrameLayout {
        private final Paint dim = new Paint();
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private final int[] own = new int[2], target = new int[2];

        Overlay(Context context) {
            super(context);
            setWillNotDraw(false);
            dim.setColor(0xB3000000);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        /**
         * Takes every touch, so views inside a page's layout never get taps and any tap moves to
         * the next page; the library lets views in the guide layout handle their own clicks.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawRect(0, 0, getWidth(), getHeight(), dim);
            if (index >= 0 && index < builder.pages.size()) {
                GuidePage page = builder.pages.get(index);
                getLocationInWindow(own);
                for (HighLight light : page.getHighLights()) {
                    if (light.getView().getWidth() == 0) continue;
                    light.getView().getLocationInWindow(target);
                    float left = target[0] - own[0], top = target[1] - own[1];
                    rect.set(left, top, left + light.getView().getWidth(), top + light.getView().getHeight());
                    if (light.getShape() == HighLight.Shape.CIRCLE) {
                        canvas.drawCircle(rect.centerX(), rect.centerY(), Math.max(rect.width(), rect.height()) / 2f, clear);
                    } else if (light.getShape() == HighLight.Shape.ROUND_RECTANGLE) {
                        float r = light.getRound() >= 0 ? light.getRound() : 8 * getResources().getDisplayMetrics().density;
                        canvas.drawRoundRect(rect, r, r, clear);
                    } else {
                        canvas.drawRect(rect, clear);
                    }
                }
            }
            canvas.restoreToCount(save);
        }
    }
}

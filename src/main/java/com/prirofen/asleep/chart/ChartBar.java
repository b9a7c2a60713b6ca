/*
 * Draws a column chart in which each entry of a data array becomes an equal-width column rising
 * from a baseline to one of a few fixed row levels, filled with a vertical gradient. onLayout
 * fixes the plot rectangle from the measured size, padding and basePadding. onDraw then paints the
 * title labels, the baseline with ticks, the x labels, the y labels with grid lines, and finally
 * the columns. Data arrives through chained setters either as strings (mode 0) or integers (any
 * other mode), and the y labels must be set before drawing because row height depends on their
 * count. If enabled by attribute, start() animates a 0–1 fraction that scales every column's
 * height.
 */
package com.prirofen.asleep.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.prirofen.asleep.ASleepApplication;
import com.prirofen.asleep.R;

public class ChartBar extends BaseChart {
    /**
     * Selects the data mode: 0 draws from the datas strings through drawRect, any other value
     * draws from the datasPos integers through drawRectPos.
     */
    private int mType = 0;
    private Paint basePaint, baseLabelPaint, xPaint, xyPaint, outerPaint, hintPaint, rectPaint;
    /**
     * startY is the bottom baseline and endY the top edge of the plot, so endY is smaller than
     * startY in screen coordinates.
     */
    private float startX, startY, endX, endY, moveX, moveY;    // 初始点
    /**
     * Base spacing in pixels; the plot bounds, the title positions and the y-label offset are
     * multiples of it, so changing it shifts the layout.
     */
    private float basePadding = 35;
    private String labelStrs, labelStrRight;
    /**
     * Integer levels used when mType is nonzero; only the codes 2, 3, 4, 5 and 7 produce a column.
     */
    private int[] datasPos;
    private String[] datas, labelXStrs, labelYStrs;
    /**
     * Color resource ids, one per y label; drawY indexes it with the y-label index, so it must be
     * at least as long as labelYStrs.
     */
    private int[] labelColors;
    private Shader shader;

    private float downX, downY;

    private boolean isCanTouch;

    //是否开启属性动画
    private boolean isUserAnimator;

    private int Type;

    private long duration;

    private ValueAnimator valueAnimator;
    /**
     * Set when startAnimator launches an animation so that a repeated start does not create a
     * second animator.
     */
    private boolean starting = false;
    /**
     * Scales every column's height when isUserAnimator is set; it starts at 0, so with animation
     * enabled the columns have zero height until start() runs, and it ends at mAnimatedValueMax
     * (1).
     */
    private float mAnimatedValue, mAnimatedValueMax = 1.0F;

    private boolean onTouch;

    private Handler handler = new Handler();

    public ChartBar(Context context) {
        super(context);
    }

    public ChartBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The paints are created before the attributes are read because the attribute colors are
     * applied to xyPaint and hintPaint; without an AttributeSet touch handling and animation stay
     * off.
     */
    @Override
    public void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        initPaint();
        if (attrs != null) {
            // Attributes are read by index: 0 is the animation duration in ms (default 2000), 1
            // enables touch handling, 2 enables the growth animation, and index 4 supplies both
            // the xyPaint and hintPaint colors; drawY later replaces the xyPaint color per row.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ChartBar, 0, 0);
            try {
                duration = a.getInteger(0, 2000);
                isCanTouch = a.getBoolean(1, false);
                isUserAnimator = a.getBoolean(2, false);

                int canvasColor = a.getColor(4, Color.parseColor("#FF6472F5"));
                int pointColor = a.getColor(4, getResources().getColor(R.color.green));
                xyPaint.setColor(canvasColor);
                hintPaint.setColor(pointColor);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.toString());
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * The plot rectangle is recomputed only when the bounds change. Example with no padding, width
     * 1080, height 900 and basePadding 35: startX = 105 + dip2px(5), endX = 1080 - 70 = 1010,
     * startY = 900 - 105 = 795, endY = 140.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            startX = getPaddingLeft() + (basePadding * 3) + dip2px(5);
            endX = (float) getMeasuredWidth() - getPaddingRight() - (basePadding * 2);
            startY = (float) getMeasuredHeight() - getPaddingBottom() - (basePadding * 3);
            endY = getPaddingTop() + (basePadding * 4);
        }
    }

    /**
     * 设置矩形显示的数据
     *
     * @param datas 矩形显示数据
     * @return 当前图表
     */
    public ChartBar setRectData(String[] datas) {
        // Like the other setters, this only stores the array reference and returns this for
        // chaining; none of them invalidates, so the new data appears on the next redraw, for
        // example from start().
        this.datas = datas;
        return this;
    }

    /**
     * Integer data for the nonzero mode; see datasPos for the codes that draw a column.
     */
    public ChartBar setData(int[] dataPos) {
        this.datasPos = dataPos;
        return this;
    }


    /**
     * 设置矩形显示的数据类型
     *
     * @param type 0使用字符串数据，其他使用整型数据
     * @return 当前图表
     */
    public ChartBar setRectDataType(int type) {
        mType = type;
        return this;
    }

    /**
     * 矩形显示的数据颜色
     *
     * @param mLabelColors 颜色数组
     * @return 当前图表
     */
    public ChartBar setRectDataColor(int[] mLabelColors) {
        this.labelColors = mLabelColors;
        return this;
    }

    /**
     * The y labels fix the number of rows: getDy divides the plot height by their count and drawY
     * loops over them, so they must be set before the first draw.
     */
    public ChartBar setLabelYStrs(String[] mLabelYStr) {
        this.labelYStrs = mLabelYStr;
        return this;
    }

    /**
     * X labels are placed at every second tick; when none are set drawX prints 0 to 8.
     */
    public ChartBar setLabelXStrs(String[] mLabelXStr) {
        this.labelXStrs = mLabelXStr;
        return this;
    }

    /**
     * The columns are drawn last, so they cover the grid lines from drawY and the baseline.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLabels(canvas);
        drawLine(canvas);
        drawX(canvas);
        drawY(canvas);
        drawNoTouch(canvas);
    }

    /**
     * With touch disabled the event goes straight to the default handling. Down and move events
     * only log the touch position and then fall through to the default handling; an up event is
     * consumed by returning true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isCanTouch) {
            return super.onTouchEvent(event);
        }
        int compare;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                Log.i("devlog", "endX-basePadding*3:" + (endX - basePadding * 3));
                Log.i("devlog", "endY - basePadding * 2.0f:" + (endY - basePadding * 2));
                Log.i("devlog", "moveX:" + moveX);
                Log.i("devlog", "moveY:" + moveY);

                if (moveX > endX - basePadding * 3) {
                    compare = Float.compare(moveY, endY - basePadding * 2);
                }
                break;
            case MotionEvent.ACTION_UP:
                return true;
        }
        return super.onTouchEvent(event);
    }

    //在没有触摸效果下绘制矩形
    private void drawNoTouch(Canvas canvas) {
        // Nothing is drawn until the array for the current mode holds data; the other mode's array
        // is ignored.
        if (mType == 0 && (datas == null || datas.length == 0)) {
            return;
        }
        if (mType != 0 && (datasPos == null || datasPos.length == 0)) {
            return;
        }
        if (xyPaint == null) {
            return;
        }
        if (mType == 0) {
            drawRect(canvas);
        } else {
            drawRectPos(canvas);
        }
    }

    private void drawText(Canvas canvas) {
        int xRatio = labelYStrs.length;
        Paint bgPaint = new Paint(baseLabelPaint);
        bgPaint.setTextSize(size2sp(30, getContext()));
        bgPaint.setTextAlign(Paint.Align.LEFT);
        bgPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.DEFAULT_BOLD.getStyle()));

    }

    /**
     * Draws the baseline along startY and 17 ticks hanging 10 px below it, spaced getDx apart; 17
     * ticks over 16 intervals put the first at startX and the last at endX.
     */
    private void drawLine(Canvas canvas) {
        canvas.drawLine(startX, startY, endX, startY, basePaint);
        float dx = getDx();
        for (int i = 0; i < 17; i++) {
            canvas.drawLine(startX + i * dx, startY, startX + i * dx,
                    startY + 10, basePaint);
        }
    }

    /**
     * The right-hand label is drawn only when the left one is non-empty. Both sit 2.5 basePadding
     * above endY, above the plot's top edge; the left one starts 2 basePadding left of startX, the
     * right one 3 basePadding left of endX, in black at 15 dp.
     */
    private void drawLabels(Canvas canvas) {
        if (labelStrs != null && !labelStrs.equals("")) {
            float baseLabelY = endY - basePadding * 2.5f;
            Paint bgPaint = new Paint(baseLabelPaint);
            bgPaint.setTextSize(size2dp(15, getContext()));
            bgPaint.setTextAlign(Paint.Align.LEFT);
            bgPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.DEFAULT_BOLD.getStyle()));
            canvas.drawText(labelStrs, startX - basePadding * 2, baseLabelY, bgPaint);
            if (labelStrRight != null && !labelStrRight.equals("")) {
                float baseLabelXR = endX - basePadding * 3;
                float baseLabelYR = endY - basePadding * 2.5f;
                Paint bgPaintR = new Paint(basePaint);
                bgPaintR.setTextSize(dip2px(15));
                bgPaintR.setColor(Color.BLACK);
                bgPaintR.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(labelStrRight, baseLabelXR, baseLabelYR, bgPaintR);
            }
        }
    }

    /**
     * String mode. The column width splits the plot width evenly over all entries, and dh from
     * getDy is negative, so adding multiples of it to startY raises the top edge. Heights: W 4
     * rows, REM 3, N1 and N2 2, N3 1. Each right edge is widened by the stroke width so
     * neighbouring columns meet. An unrecognised string returns, leaving that column and all later
     * ones undrawn. Example: 5 y labels, startY 795, endY 140 give dh = -131, so a REM top is 795
     * - 393 = 402 with animation off.
     */
    private void drawRect(Canvas canvas) {
        // 列宽
        float dw = (endX - startX) / datas.length;
        // 行高
        float dh = getDy();
        rectPaint = new Paint(basePaint);
        for (int i = 0; i < datas.length; i++) {
            if (datas[i].equals("W")) {
                RectF rectF = new RectF(startX + i * dw, startY + (dh * 4 * (isUserAnimator ? mAnimatedValue : 1)),
                        startX + (i + 1) * dw + rectPaint.getStrokeWidth(), startY);
                //渐变色W
                shader = new LinearGradient(startX + (i * dw), startY + (dh * 4 * (isUserAnimator ? mAnimatedValue : 1)),
                        startX + (i * dw), startY, Color.parseColor("#E5BE2C"), Color.parseColor("#DC9017"), Shader.TileMode.CLAMP);
                // The shader is rebuilt per column because its endpoints follow that column's top,
                // so each column shades from its first color at the top to its second at the
                // baseline whatever its height; setting it on the shared rectPaint replaces the
                // previous column's gradient.
                rectPaint.setShader(shader);
                canvas.drawRect(rectF, rectPaint);
            } else if (datas[i].equals("REM")) {
                RectF rectF = new RectF(startX + i * dw, startY + (dh * 3 * (isUserAnimator ? mAnimatedValue : 1)),
                        startX + (i + 1) * dw + rectPaint.getStrokeWidth(), startY);
                //渐变色REM
                shader = new LinearGradient(startX + (i * dw), startY + (dh * 3 * (isUserAnimator ? mAnimatedValue : 1)),
                        startX + (i * dw), startY, Color.parseColor("#C68FFE"), Color.parseColor("#856AF9"), Shader.TileMode.CLAMP);
                rectPaint.setShader(shader);
                canvas.drawRect(rectF, rectPaint);
            } else if (datas[i].equals("N1")) {
                RectF rectF = new RectF(startX + i * dw, startY + (dh * 2 * (isUserAnimator ? mAnimatedValue : 1)),
                        startX + (i + 1) * dw + rectPaint.getStrokeWidth(), startY);
                //渐变色N1
                shader = new LinearGradient(startX + (i * dw), startY + (dh * 2 * (isUserAnimator ? mAnimatedValue : 1)),
                        startX + (i * dw), startY, Color.parseColor("#8FF6EB"), Color.parseColor("#00CBCB"), Shader.TileMode.CLAMP);
                rectPaint.setShader(shader);
                canvas.drawRect(rectF, rectPaint);
            } else if (datas[i].equals("N2")) {
                RectF rectF = new RectF(startX + i * dw, startY + (dh * 2 * (isUserAnimator ? mAnimatedValue : 1)),
                        startX + (i + 1) * dw + rectPaint.getStrokeWidth(), startY);
                //渐变色N2
                shader = new LinearGradient(startX + (i * dw), startY + (dh * 2 * (isUserAnimator ? mAnimatedValue : 1)),
                        startX + (i * dw), startY, Color.parseColor("#8FF6EB"), Color.parseColor("#00CBCB"), Shader.TileMode.CLAMP);
                rectPaint.setShader(shader);
                canvas.drawRect(rectF, rectPaint);
            } else if (datas[i].equals("N3")) {
                RectF rectF = new RectF(startX + i * dw, startY + (dh * 1 * (isUserAnimator ? mAnimatedValue : 1)),
                        startX + (i + 1) * dw + rectPaint.getStrokeWidth(), startY);
                //渐变色N3
                shader = new LinearGradient(startX + (i * dw), startY + (dh * 1 * (isUserAnimator ? mAnimatedValue : 1)),
                        startX + (i * dw), startY, Color.parseColor("#7C94FE"), Color.parseColor("#546DFA"), Shader.TileMode.CLAMP);
                rectPaint.setShader(shader);
                canvas.drawRect(rectF, rectPaint);
            } else {
                return;
            }
        }
    }

    /**
     * Returns the change in label2Int value from entry pos to the next one, e.g. "N3" followed by
     * "W" gives 5 - 1 = 4; the last index gives 0 and an index past the end gives 10.
     */
    private int getDifference(int pos) {
        if (pos < datas.length - 1) {
            return label2Int(datas[pos + 1]) - label2Int(datas[pos]);
        } else if (pos == datas.length - 1) {
            return 0;
        } else {
            return 10;
        }

    }

    /**
     * Ranks the stage strings from W = 5 down to N3 = 1; any other string, including a different
     * letter case, maps to 0.
     */
    private int label2Int(String letter) {
        int value = 0;
        switch (letter) {
            case "W":
                value = 5;
                break;
            case "REM":
                value = 4;
                break;
            case "N1":
                value = 3;
                break;
            case "N2":
                value = 2;
                break;
            case "N3":
                value = 1;
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Integer mode, laid out like drawRect but with per-code heights: 5 is 1 row, 3 is 2, 4 is 3,
     * 7 is 4 and 2 is 5, each with its own gradient. Unlike string mode, an unknown code only
     * leaves its own column empty and the loop continues.
     */
    private void drawRectPos(Canvas canvas) {
        // 列宽
        float dx = (endX - startX) / datasPos.length;
        // 行高
        float dy = getDy();
        rectPaint = new Paint(basePaint);
        for (int i = 0; i < datasPos.length; i++) {
            if (datasPos[i] == 5) {
                RectF rectF = new RectF(startX + (i * dx), startY + (dy * 1 * (isUserAnimator ? mAnimatedValue : 1)), startX + ((i + 1) * dx) + rectPaint.getStrokeWidth(), startY);
                //渐变色
                shader = new LinearGradient(startX + (i * dx), startY + (dy * 1 * (isUserAnimator ? mAnimatedValue : 1)), startX + (i * dx), startY, Color.parseColor("#FF377BFA"), Color.parseColor("#FF1C2DB4"), Shader.TileMode.CLAMP);
                rectPaint.setShader(shader);
                canvas.drawRect(rectF, rectPaint);
            } else if (datasPos[i] == 3) {
                RectF rectF = new RectF(startX + (i * dx), startY + (dy * 2 * (isUserAnimator ? mAnimatedValue : 1)), startX + ((i + 1) * dx) + rectPaint.getStrokeWidth(), startY);
                //渐变色
                shader = new LinearGradient(startX + (i * dx), startY + (dy * 2 * (isUserAnimator ? mAnimatedValue : 1)), startX + (i * dx), startY, Color.parseColor("#FF11CCFF"), Color.parseColor("#FF1773F0"), Shader.TileMode.CLAMP);
                rectPaint.setShader(shader);
                canvas.drawRect(rectF, rectPaint);
            } else if (datasPos[i] == 4) {
                RectF rectF = new RectF(startX + (i * dx), startY + (dy * 3 * (isUserAnimator ? mAnimatedValue : 1)), startX + ((i + 1) * dx) + rectPaint.getStrokeWidth(), startY);
                //渐变色
                shader = new LinearGradient(startX + (i * dx), startY + (dy * 3 * (isUserAnimator ? mAnimatedValue : 1)), startX + (i * dx), startY, Color.parseColor("#FF69F9FF"), Color.parseColor("#FF3695D1"), Shader.TileMode.CLAMP);
                rectPaint.setShader(shader);
                canvas.drawRect(rectF, rectPaint);
            } else if (datasPos[i] == 7) {
                RectF rectF = new RectF(startX + (i * dx), startY + (dy * 4 * (isUserAnimator ? mAnimatedValue : 1)), startX + ((i + 1) * dx) + rectPaint.getStrokeWidth(), startY);
                //渐变色
                shader = new LinearGradient(startX + (i * dx), startY + (dy * 4 * (isUserAnimator ? mAnimatedValue : 1)), startX + (i * dx), startY, Color.parseColor("#FF5272F7"), Color.parseColor("#FF9F4FFC"), Shader.TileMode.CLAMP);
                rectPaint.setShader(shader);
                canvas.drawRect(rectF, rectPaint);
            } else if (datasPos[i] == 2) {
                RectF rectF = new RectF(startX + (i * dx), startY + (dy * 5 * (isUserAnimator ? mAnimatedValue : 1)), startX + ((i + 1) * dx) + rectPaint.getStrokeWidth(), startY);
                //渐变色
                shader = new LinearGradient(startX + (i * dx), startY + (dy * 5 * (isUserAnimator ? mAnimatedValue : 1)), startX + (i * dx), startY, Color.parseColor("#FFE8C73A"), Color.parseColor("#FFDB8511"), Shader.TileMode.CLAMP);
                rectPaint.setShader(shader);
                canvas.drawRect(rectF, rectPaint);
            }
        }
    }

    /**
     * Labels sit at ticks 0, 2, 4 and so on via (i + i) * dx, 40 px below the baseline,
     * right-aligned because xPaint copies basePaint's alignment. The default 0–8 fills the nine
     * even ticks exactly; more than nine supplied labels run past endX.
     */
    private void drawX(Canvas canvas) {
        float dx = getDx();
        if (labelXStrs != null && labelXStrs.length != 0) {
            for (int i = 0; i < labelXStrs.length; i++) {
                canvas.drawText(labelXStrs[i], startX + (i + i) * dx, startY + 40, xPaint);
            }
        } else {
            for (int i = 0; i < 9; i++) {
                canvas.drawText("" + i, startX + (i + i) * dx, startY + 40, xPaint);
            }
        }
    }

    /**
     * Row i + 1 gets labelYStrs[i] and a grid line, so the first label marks the lowest line above
     * the baseline. The text is right-aligned, ending basePadding left of the axis, and its color
     * from labelColors[i] is resolved through the application context, overwriting xyPaint's
     * attribute color on each draw.
     */
    private void drawY(Canvas canvas) {
        float dy = getDy();
        for (int i = 0; i < labelYStrs.length; i++) {
            //y轴文字颜色
            xyPaint.setColor(ContextCompat.getColor(ASleepApplication.aSleepApplication, labelColors[i]));
            canvas.drawText(String.valueOf(labelYStrs[i]), startX - basePadding, startY + (dy * (i + 1)), xyPaint);
            canvas.drawLine(startX, startY + (dy * (i + 1)), endX, startY + (dy * (i + 1)), basePaint);
        }
    }

    public ChartBar setLabels(String label, String labelRight) {
        this.labelStrRight = labelRight;
        this.labelStrs = label;
        return this;
    }

    /**
     * The derived paints are copied from basePaint after it is configured, so they inherit its
     * anti-aliasing, 8 dp text size and right alignment; moving these copies above the basePaint
     * setup would lose those settings.
     */
    private void initPaint() {
        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        basePaint.setColor(Color.parseColor("#28495D"));
        basePaint.setStrokeWidth(0.5f);
        basePaint.setTextSize(dip2px(8));
        basePaint.setTextAlign(Paint.Align.RIGHT);
        basePaint.setStrokeCap(Paint.Cap.ROUND);
        basePaint.setDither(true);

        baseLabelPaint = new Paint();
        baseLabelPaint.setColor(ContextCompat.getColor(getContext(), R.color.normal_text_color));
        baseLabelPaint.setTextSize(dip2px(12));
        baseLabelPaint.setTextAlign(Paint.Align.LEFT);
        //文字加粗
        Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.DEFAULT_BOLD.getStyle());
        baseLabelPaint.setTypeface(font);

        xyPaint = new Paint(basePaint);
        xyPaint.setColor(Color.parseColor("#98BFD8"));
        xyPaint.setStrokeWidth(dip2px(1));

        xPaint = new Paint(basePaint);
        xPaint.setColor(Color.parseColor("#FF5468FF"));
        xPaint.setStrokeWidth(dip2px(1));

        hintPaint = new Paint(basePaint);
        hintPaint.setStrokeWidth(0.5f);

        //外圈
        outerPaint = new Paint(xyPaint);
        outerPaint.setStrokeWidth(5);
    }


    /**
     * Tick spacing: the plot width split into 16 intervals, matching the 17 ticks of drawLine and
     * the even-tick labels of drawX.
     */
    private float getDx() {
        return (endX - startX) / 16;
    }

    /**
     * Row height, negative because endY lies above startY; the division is in float, so zero y
     * labels give negative infinity rather than an exception.
     */
    private float getDy() {
        return (endY - startY) / labelYStrs.length;
    }

    /**
     * Below API level 23 the animator start is posted to the view's message queue instead of
     * running immediately.
     */
    @Override
    public void start() {
        super.start();
        if (Build.VERSION.SDK_INT >= 23) {
            startAnimator();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    startAnimator();
                }
            });
        }
    }

    /**
     * Without animation the columns jump to full height with one redraw. Otherwise a new
     * ValueAnimator runs from 0 to 1 over duration ms, and each update stores the fraction and
     * invalidates, so onDraw redraws every column scaled by it.
     */
    private void startAnimator() {
        if (!isUserAnimator) {
            mAnimatedValue = mAnimatedValueMax;
            invalidate();
            return;
        }
        // A second start is ignored until setStarting(false) clears the flag. Nothing else in this
        // class resets it.
        if (starting) {
            return;
        }
        starting = true;
        valueAnimator = ValueAnimator.ofFloat(0.0F, mAnimatedValueMax).setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAnimatedValue = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    /**
     * Passing false lets the next start() create a new animation; it does not stop one that is
     * already running.
     */
    public ChartBar setStarting(boolean starting) {
        this.starting = starting;
        return this;
    }

}

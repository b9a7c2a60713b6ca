/*
 * Draws four concentric progress rings with gradients. Each ring is a 300-degree track starting at
 * 120 degrees; its value is printed just past the end of the filled arc and a fixed name is
 * centred in the gap at the bottom. setProgress stores the four values, turns each into a sweep
 * angle and calls invalidate. onDraw then paints the rings in the order outer, mid, inner,
 * outermost. One stroke Paint, one RectF and one Path are shared and set up again for each ring,
 * and the centre and shaders are cached between draws.
 */
package com.prirofen.asleep.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;

public class ThreeProgress extends View {

    /**
     * Ring radii in pixels, converted from dp once when the class loads. With half of the 8dp
     * stroke added, the outermost ring reaches 124dp from the centre, so the view needs about
     * 248dp in each direction to show it whole.
     */
    private static final float OUTER_RADIUS = SizeUtils.dp2px(100);
    private static final float OUTERMOST_RADIUS = SizeUtils.dp2px(120);
    private static final float MID_RADIUS = SizeUtils.dp2px(80);
    private static final float INNER_RADIUS = SizeUtils.dp2px(60);

    private float outerProgress;
    private float midProgress;
    private float innerProgress;
    private float outermostProgress;


    /**
     * Sweep angles set by setProgress, at 3 degrees per unit of progress.
     */
    float outerDegree;
    float midDegree;
    float innerDegree;
    float outermostDegree;

    private RectF rect = new RectF();
    /**
     * A two-stop gradient for each ring. The second stop also colours that ring's value and name
     * text.
     */
    private int[] innerColors = new int[]{Color.parseColor("#FAA2D6"), Color.parseColor("#FC41B3")};
    private int[] midColors = new int[]{Color.parseColor("#9FDCFF"), Color.parseColor("#18A9FE")};
    private int[] outerColors = new int[]{Color.parseColor("#FFE5AE"), Color.parseColor("#F0A44A")};
    private int[] outermostColors = new int[]{Color.parseColor("#BFFBC3"), Color.parseColor("#30C03A")};

    float centerX;
    float centerY;

    /**
     * Horizontal gradients that span each ring's diameter. onDraw builds them and rebuilds them
     * only when the centre moves.
     */
    Shader outerShader;
    Shader midShader;
    Shader innerShader;
    Shader outermostShader;

    private Path path = new Path();
    private Paint paint, paintText, paintName;
    private Paint mBgPaint;
    /**
     * The summed advance width of one three-character name, measured with paintName at 13dp. Half
     * of it is subtracted from centerX to centre each of the four names.
     */
    private float textWidth;

    /**
     * Each constructor builds the same four paints: a gradient stroke for progress, a
     * single-colour stroke for the unfilled track, 8dp text for the values and 13dp text for the
     * names.
     */
    public ThreeProgress(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(SizeUtils.dp2px(8));
        paint.setStrokeCap(Paint.Cap.ROUND);

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setColor(Color.parseColor("#0E567E"));
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeCap(Paint.Cap.ROUND);
        mBgPaint.setStrokeWidth(SizeUtils.dp2px(8));

        paintText = new Paint();
        paintText.setTextSize(SizeUtils.dp2px(8));
        paintText.setAntiAlias(true);
        paintText.setStyle(Paint.Style.FILL);

        paintName = new Paint();
        paintName.setTextSize(SizeUtils.dp2px(13));
        paintName.setAntiAlias(true);
        paintName.setStyle(Paint.Style.FILL);

        // textWidth starts at 0 for each new instance, so adding the three glyph widths gives the
        // width of the whole word.
        float[] widths = new float[3];
        paintName.getTextWidths("喜好度", 0, 3, widths);
        for (int i = 0; i < 3; i++) {
            textWidth += widths[i];
        }

    }

    public ThreeProgress(Context context, AttributeSet attr) {
        super(context, attr);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(SizeUtils.dp2px(8));
        paint.setStrokeCap(Paint.Cap.ROUND);

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setColor(Color.parseColor("#0E567E"));
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeCap(Paint.Cap.ROUND);
        mBgPaint.setStrokeWidth(SizeUtils.dp2px(8));

        paintText = new Paint();
        paintText.setTextSize(SizeUtils.dp2px(8));
        paintText.setAntiAlias(true);
        paintText.setStyle(Paint.Style.FILL);

        paintName = new Paint();
        paintName.setTextSize(SizeUtils.dp2px(13));
        paintName.setAntiAlias(true);
        paintName.setStyle(Paint.Style.FILL);

        float[] widths = new float[3];
        paintName.getTextWidths("喜好度", 0, 3, widths);
        for (int i = 0; i < 3; i++) {
            textWidth += widths[i];
        }
    }

    public ThreeProgress(Context context, AttributeSet attr, int themes) {
        super(context, attr, themes);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(SizeUtils.dp2px(8));
        paint.setStrokeCap(Paint.Cap.ROUND);

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setColor(Color.parseColor("#0E567E"));
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeCap(Paint.Cap.ROUND);
        mBgPaint.setStrokeWidth(SizeUtils.dp2px(8));

        paintText = new Paint();
        paintText.setTextSize(SizeUtils.dp2px(8));
        paintText.setAntiAlias(true);
        paintText.setStyle(Paint.Style.FILL);

        paintName = new Paint();
        paintName.setTextSize(SizeUtils.dp2px(13));
        paintName.setAntiAlias(true);
        paintName.setStyle(Paint.Style.FILL);

        float[] widths = new float[3];
        paintName.getTextWidths("喜好度", 0, 3, widths);
        for (int i = 0; i < 3; i++) {
            textWidth += widths[i];
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns only the outer ring's value; there is no getter for the other three.
     */
    public float getProgress() {
        return this.outerProgress;
    }

    /**
     * A value of 100 gives 100 × 3 = 300 degrees, a full track, and 50 gives a 150-degree sweep.
     * invalidate schedules onDraw so the new angles are drawn.
     */
    public void setProgress(float outerProgress, float midProgress, float innerProgress,float outermostProgress) {
        this.outerProgress = outerProgress;
        this.midProgress = midProgress;
        this.innerProgress = innerProgress;
        this.outermostProgress =outermostProgress;
        this.outerDegree = outerProgress * 3f;
        this.midDegree = midProgress * 3f;
        this.innerDegree = innerProgress * 3f;
        this.outermostDegree = outermostProgress *3f;
        this.invalidate();
    }

    /**
     * 当view被附加到一个窗口时，就会被调用
     * 表明了，View被附加到了屏幕上，开始渲染边框动画是很合适的。
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * 当View从窗口分离的时候调用，也就是在关闭Activity的时候调用。
     * 一般会在方法中停止动画，释放动态消耗内存的资源
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The centre and gradients are computed on the first draw and again after a size change.
        if (outerShader == null || centerX != getWidth() / 2 || centerY != getHeight() / 2) {
            centerX = getWidth() / 2;
            centerY = getHeight() / 2;
            outerShader = new LinearGradient(centerX - OUTER_RADIUS, centerY, centerX + OUTER_RADIUS, centerY, outerColors, null, Shader.TileMode.CLAMP);
            midShader = new LinearGradient(centerX - MID_RADIUS, centerY, centerX + MID_RADIUS, centerY, midColors, null, Shader.TileMode.CLAMP);
            innerShader = new LinearGradient(centerX - INNER_RADIUS, centerY, centerX + INNER_RADIUS, centerY, innerColors, null, Shader.TileMode.CLAMP);
            outermostShader = new LinearGradient(centerX - OUTERMOST_RADIUS, centerY, centerX + OUTERMOST_RADIUS, centerY, outermostColors, null, Shader.TileMode.CLAMP);
        }

        //外层进度条
        paint.setShader(outerShader);
        paintText.setColor(outerColors[1]);
        paintName.setColor(outerColors[1]);

        // The bounding square of a circle of OUTER_RADIUS around the centre; drawArc strokes along
        // that circle.
        rect.set(this.centerX - OUTER_RADIUS, centerY - OUTER_RADIUS,
                this.centerX + OUTER_RADIUS, centerY + OUTER_RADIUS);

        // The track starts where the progress ends and covers the rest of the 300 degrees. For
        // example, progress 40 gives a 120-degree sweep, so the track starts at 240 degrees and
        // sweeps 180, ending at 420, which is 60 degrees. Angles run clockwise from three o'clock,
        // so the gap from 60 to 120 degrees lies at the bottom.
        canvas.drawArc(rect, 120f + outerDegree, 300f - outerDegree, false, mBgPaint);
        canvas.drawArc(rect, 120f, outerDegree, false, paint);

        // The value label runs along a 10-degree arc that starts 4 degrees past the end of the
        // progress, offset 10 pixels from the ring.
        path.addArc(rect, 124f + outerDegree, 10);
        canvas.drawTextOnPath(((int) outerProgress) + "", path, 0, 10, paintText);
        // addArc appends to the path, so it is cleared after each label so that the next ring's
        // label does not also follow this arc.
        path.reset();

        // The baseline sits at the ring's lowest point, inside the bottom gap.
        canvas.drawText("疲劳度", centerX - textWidth / 2f, centerY + OUTER_RADIUS, paintName);

        //中间进度条
        paint.setShader(midShader);
        paintText.setColor(midColors[1]);
        paintName.setColor(midColors[1]);

        rect.set(this.centerX - MID_RADIUS, centerY - MID_RADIUS,
                this.centerX + MID_RADIUS, centerY + MID_RADIUS);

        // Same layout as the outer ring, at MID_RADIUS.
        canvas.drawArc(rect, 120 + midDegree, 300 - midDegree, false, mBgPaint);
        canvas.drawArc(rect, 120, midDegree, false, paint);

        path.addArc(rect, 124 + midDegree, 10);
        canvas.drawTextOnPath(((int) midProgress) + "", path, 0, 10, paintText);
        path.reset();

        canvas.drawText("专注度", centerX - textWidth / 2f, centerY + MID_RADIUS, paintName);

        //内层进度条
        paint.setShader(innerShader);
        paintText.setColor(innerColors[1]);
        paintName.setColor(innerColors[1]);

        rect.set(this.centerX - INNER_RADIUS, centerY - INNER_RADIUS,
                this.centerX + INNER_RADIUS, centerY + INNER_RADIUS);

        // Same layout again, at INNER_RADIUS, the smallest ring.
        canvas.drawArc(rect, 120 + innerDegree, 300 - innerDegree, false, mBgPaint);
        canvas.drawArc(rect, 120, innerDegree, false, paint);

        path.addArc(rect, 124 + innerDegree, 10);
        canvas.drawTextOnPath(((int) innerProgress) + "", path, 0, 10, paintText);
        path.reset();

        canvas.drawText("喜好度", centerX - textWidth / 2f, centerY + INNER_RADIUS, paintName);

        //最外层进度条
        paint.setShader(outermostShader);
        paintText.setColor(outermostColors[1]);
        paintName.setColor(outermostColors[1]);

        rect.set(this.centerX - OUTERMOST_RADIUS, centerY - OUTERMOST_RADIUS,
                this.centerX + OUTERMOST_RADIUS, centerY + OUTERMOST_RADIUS);

        canvas.drawArc(rect, 120f + outermostDegree, 300f - outermostDegree, false, mBgPaint);
        canvas.drawArc(rect, 120f, outermostDegree, false, paint);

        path.addArc(rect, 124f + outermostDegree, 10);
        // The value label is cast to int, so 72.9 is printed as 72.
        canvas.drawTextOnPath(((int) outermostProgress) + "", path, 0, 10, paintText);
        path.reset();

        canvas.drawText("放松度", centerX - textWidth / 2f, centerY + OUTERMOST_RADIUS, paintName);
    }
}

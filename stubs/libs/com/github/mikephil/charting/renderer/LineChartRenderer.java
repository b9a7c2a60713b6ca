// Small stand-in replacement for MPAndroidChart written for this project (not the library's code).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Draws the data sets of a LineChart: lines, circles and values. The lines are drawn with
 * getPaintRender(), so a shader set on that paint colours them.
 */
public class LineChartRenderer {
    private final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Takes no arguments in this stub, unlike MPAndroidChart, whose constructor takes the chart,
     * an animator and a viewport handler.
     */
    public LineChartRenderer() {
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeCap(Paint.Cap.ROUND);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public Paint getPaintRender() {
        return mRenderPaint;
    }

    /** Maps values in [xMin, xMax] x [yMin, yMax] onto content; density turns dp into pixels. */
    public void drawData(Canvas canvas, LineData data, RectF content, float xMin, float xMax,
                         float yMin, float yMax, float density) {
        // MPAndroidChart's drawData takes only the canvas; this stub is handed the content
        // rectangle, bounds and density instead.
        float sx = content.width() / (xMax - xMin);
        float sy = content.height() / (yMax - yMin);
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> values = set.getValues();
            int n = values.size();
            float[] px = new float[n];
            float[] py = new float[n];
            for (int i = 0; i < n; i++) {
                px[i] = content.left + (values.get(i).getX() - xMin) * sx;
                py[i] = content.bottom - (values.get(i).getY() - yMin) * sy;
            }

            canvas.save();
            canvas.clipRect(content);
            mRenderPaint.setStrokeWidth(set.getLineWidth() * density);
            for (int i = 0; i + 1 < n; i++) {
                mRenderPaint.setColor(set.getColor(i));
                canvas.drawLine(px[i], py[i], px[i + 1], py[i + 1], mRenderPaint);
            }
            canvas.restore();

            float radius = set.isDrawCirclesEnabled() ? set.getCircleRadius() * density : 0f;
            mValuePaint.setTextSize(set.getValueTextSize() * density);
            // Values take the line's first colour here, while MPAndroidChart uses the data set's
            // value text colour, black by default.
            mValuePaint.setColor(set.getColor());
            for (int i = 0; i < n; i++) {
                if (px[i] < content.left - 1 || px[i] > content.right + 1
                        || py[i] < content.top - 1 || py[i] > content.bottom + 1) {
                    continue;
                }
                if (radius > 0) {
                    mCirclePaint.setColor(set.getCircleColor(i));
                    canvas.drawCircle(px[i], py[i], radius, mCirclePaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        mCirclePaint.setColor(Color.WHITE);
                        canvas.drawCircle(px[i], py[i], radius / 2, mCirclePaint);
                    }
                }
                if (set.isDrawValuesEnabled()) {
                    String text = set.getValueFormatter().getFormattedValue(values.get(i).getY());
                    canvas.drawText(text, px[i], py[i] - radius - 4 * density, mValuePaint);
                }
            }
        }
    }
}

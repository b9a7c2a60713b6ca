// Small stand-in replacement for Android-PickerView (com.bigkoo.pickerview), written for this project; not the library's code.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.interfaces.IPickerViewData;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/** A bottom dialog with one to three linked wheel columns, a title, a cancel and a confirm button. */
public class OptionsPickerView {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String title;
    private final int titleColor, submitColor, cancelColor, dividerColor, textColorCenter, textColorOut, textSizeSp;
    private final int[] selected;
    private List<?> items1;
    private List<? extends List<?>> items2;
    private List<? extends List<? extends List<?>>> items3;
    private NumberPicker[] wheels;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, int titleColor,
                             int submitColor, int cancelColor, int dividerColor, int textColorCenter,
                             int textColorOut, int textSizeSp, int[] selected) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.titleColor = titleColor;
        this.submitColor = submitColor;
        this.cancelColor = cancelColor;
        this.dividerColor = dividerColor;
        this.textColorCenter = textColorCenter;
        this.textColorOut = textColorOut;
        this.textSizeSp = textSizeSp;
        this.selected = selected;
    }

    public void setPicker(List<?> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2) {
        setPicker(options1, options2, null);
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2,
                          List<? extends List<? extends List<?>>> options3) {
        items1 = options1;
        items2 = options2;
        items3 = options2 == null ? null : options3;
    }

    public void show() {
        final float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        // Always a Dialog pinned to the bottom in this stub; the library by default adds the
        // picker to the activity's decor view and uses a Dialog only when asked to.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad / 2, pad, pad / 2);
        TextView cancel = text("取消", cancelColor, 16);
        TextView titleView = text(title, titleColor, 18);
        titleView.setGravity(Gravity.CENTER);
        final TextView submit = text("确定", submitColor, 16);
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(submit);
        root.addView(bar);

        int columns = items3 != null ? 3 : items2 != null ? 2 : 1;
        LinearLayout row = new LinearLayout(context);
        wheels = new NumberPicker[columns];
        for (int i = 0; i < columns; i++) {
            // Each column is a platform NumberPicker rather than the library's own wheel view, so
            // the color and size of unselected rows take effect only from Android 10, where these
            // setters exist.
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                wheel.setTextColor(textColorOut);
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                        context.getResources().getDisplayMetrics()));
                wheel.setSelectionDividerHeight(0);
            }
            for (int c = 0; c < wheel.getChildCount(); c++) {
                if (wheel.getChildAt(c) instanceof EditText) {
                    ((EditText) wheel.getChildAt(c)).setTextColor(textColorCenter);
                    ((EditText) wheel.getChildAt(c)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
                }
            }
            wheels[i] = wheel;
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        fill(0, items1, selected[0]);
        if (columns > 1) fill(1, sub(items2, selected[0]), selected[1]);
        if (columns > 2) fill(2, sub(sub(items3, selected[0]), wheels[1].getValue()), selected[2]);
        if (columns > 1) wheels[0].setOnValueChangedListener((picker, oldVal, newVal) -> {
            fill(1, sub(items2, newVal), 0);
            if (wheels.length > 2) fill(2, sub(sub(items3, newVal), 0), 0);
        });
        if (columns > 2) wheels[1].setOnValueChangedListener((picker, oldVal, newVal) ->
                fill(2, sub(sub(items3, wheels[0].getValue()), newVal), 0));

        FrameLayout body = new FrameLayout(context);
        body.addView(row);
        body.addView(new View(context) {
            private final Paint paint = new Paint();

            @Override
            protected void onDraw(Canvas canvas) {
                paint.setColor(dividerColor);
                paint.setStrokeWidth(density);
                float half = 24 * density, mid = getHeight() / 2f;
                canvas.drawLine(0, mid - half, getWidth(), mid - half, paint);
                canvas.drawLine(0, mid + half, getWidth(), mid + half, paint);
            }
        }, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(body);

        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            int o1 = wheels[0].getValue();
            int o2 = wheels.length > 1 ? wheels[1].getValue() : 0;
            int o3 = wheels.length > 2 ? wheels[2].getValue() : 0;
            dialog.dismiss();
            if (listener != null) listener.onOptionsSelect(o1, o2, o3, submit);
        });
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private TextView text(String s, int color, int sp) {
        TextView view = new TextView(context);
        view.setText(s);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return view;
    }

    private static <E> E sub(List<? extends E> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private void fill(int column, List<?> items, int select) {
        int n = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(1, n)];
        texts[0] = "";
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        NumberPicker wheel = wheels[column];
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(Math.max(0, Math.min(select, texts.length - 1)));
        wheel.setWrapSelectorWheel(false);
    }
}

/*
 * Popup that shows a month calendar below an anchor, dims the host activity's window while it is
 * open, and marks days with colored schemes. The constructors inflate pop_day_new, plug in the
 * given MonthView class (IndexMonthView by default) and call refreshData. refreshData posts a
 * scroll to the given date 60 ms later through the shared handler and runnable, and dismiss
 * removes that scroll if it has not run yet. setSchemeDate marks a run of consecutive days with
 * one fixed color, while showMonthFlag marks each record's day with a color chosen from its score
 * status and the score as text.
 */
package com.prirofen.asleep.view.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.haibin.calendarview.MonthView;
import com.prirofen.asleep.R;
import com.prirofen.asleep.view.report.ReportViewModel;
import com.prirofen.asleep.view.widgets.monthview.CustCalendarView;
import com.prirofen.asleep.view.widgets.monthview.IndexMonthView;
import com.prirofen.comm.bean.StatisticsBean;
import com.prirofen.comm.utils.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarPop extends PopupWindow {


    Handler handler = new Handler();
    private Activity activity;
    private CustCalendarView calendarViewNew;
    Runnable runnable;

    public CalendarPop(Context context, long timeMis, Class<? extends MonthView> monthBGView) {
        super(context);
        setBackgroundDrawable(null);
        // The context must be an Activity, or this cast throws; the activity is kept so bgAlpha
        // can change its window.
        activity = (Activity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_day_new, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        calendarViewNew = view.findViewById(R.id.calendarView_day);
        calendarViewNew.setMonthView(monthBGView);
        refreshData(timeMis);
    }

    public CalendarPop(Context context, Date date) {
        this(context, date.getTime(), IndexMonthView.class);
    }

    public CalendarPop(Context context, long timeMis) {
        this(context, timeMis, IndexMonthView.class);
    }

    public void setSchemeDate(long startTime, int count) {
        Map<String, Calendar> map = new HashMap<>();
        long dayStamp = 24 * 60 * 60 * 1000;
        int color = Color.parseColor("#FF84E5AC");
        for (int index = 0; index < count; index++) {
            // dayStamp is a long, so index * dayStamp is computed in long arithmetic; for example,
            // index 2 adds 172,800,000 ms to startTime.
            long time = startTime + index * dayStamp;
            Date date = new Date(time);
            int year = DateUtils.getYear(date);
            int month = DateUtils.getMonth(date) + 1;
            int days = DateUtils.getCurDays(date);
            Calendar schemeCalendar = CustCalendarView.Companion.getSchemeCalendar(year, month, days, color, "测");
            // Entries are keyed by the scheme calendar's toString, so when two entries give the
            // same key the later one replaces the earlier.
            map.put(schemeCalendar.toString(), schemeCalendar);
        }
        // When count is zero or negative the map stays empty, and the calendar is not given a new
        // map.
        if (!map.isEmpty()) {
            calendarViewNew.setSchemeDate(map);
        }

    }

    public void setListener(CalendarView.OnCalendarSelectListener listener) {
        calendarViewNew.setOnCalendarSelectListener(listener);
    }

    @Override
    public void showAsDropDown(View view, int x, int y, int gravity) {
        super.showAsDropDown(view, x, y, gravity);
        // The window is dimmed to alpha 0.8 once the popup is shown, and dismiss restores it to 1.
        bgAlpha(0.8f);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        bgAlpha(1f);
        // Removes a scroll that is still pending so it cannot run after the popup has closed.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    private void bgAlpha(float bgAlpha) {
        // The window attributes are left alone once the activity is finishing.
        if (activity != null && !activity.isFinishing()) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = bgAlpha;
            activity.getWindow().setAttributes(lp);
        }
    }

    public void refreshData(long timeMis) {
        refreshData(new Date(timeMis));
    }

    public void refreshData(Date dateInfo) {
        int year = DateUtils.getYear(dateInfo);
        int month = DateUtils.getMonth(dateInfo) + 1;
        int days = DateUtils.getCurDays(dateInfo);
        // The lambda captures the computed year, month and day, and clears the field after
        // running, so dismiss only removes a scroll that has not run yet.
        runnable = () -> {
            calendarViewNew.scrollToCalendar(year, month, days);
            runnable = null;
        };
        handler.postDelayed(runnable, 60l);
    }

    public void setChangeYearMonthListener(CustCalendarView.YearMonthChangeListener listener) {
        calendarViewNew.setYearMonthListener(listener);
    }

    public void showMonthFlag(List<StatisticsBean> dataList) {
        Map<String, Calendar> map = new HashMap<>();
        for (StatisticsBean bean : dataList) {
            // Each record's beginTime is parsed with the full date format before its year, month
            // and day are taken.
            Date date = DateUtils.getDateByFullFormat(bean.getBeginTime());
            int year = DateUtils.getYear(date);
            int month = DateUtils.getMonth(date) + 1;
            int days = DateUtils.getCurDays(date);

            // The dot color comes from the score status, and the label text is the score turned
            // into a string.
            int color = ReportViewModel.Companion.chooseColor(bean.getSleepScoreStatus());

            Calendar schemeCalendar = CustCalendarView.Companion.getSchemeCalendar(year, month, days, color, bean.getSleepScore() + "");
            map.put(schemeCalendar.toString(), schemeCalendar);
        }
        // Unlike setSchemeDate, this passes the map on even when dataList is empty.
        calendarViewNew.setSchemeDate(map);
    }
}

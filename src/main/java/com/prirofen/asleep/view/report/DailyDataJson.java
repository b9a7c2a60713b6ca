/*
 * Builds a sample sleep report from a bundled JSON asset and keeps it in a static field, so later
 * calls return the same DataResult. getDailyData reads the asset through getJson and pulls code
 * and message out with org.json. It then parses the data field into a Report with Gson, marks the
 * report as a sample, and rewrites its times to span yesterday 23:00:33 to today 06:15:21.
 */
package com.prirofen.asleep.view.report;

import android.content.Context;
import android.content.res.AssetManager;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.prirofen.comm.bean.Report;
import com.prirofen.comm.net.DataResult;
import com.prirofen.comm.utils.DateUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyDataJson {

    private static DataResult<Report> s_cacheDemoData;

    public static DataResult<Report> getDailyData(Context context) throws JSONException {
        // Once cached, the times stay those set on the first call's day, even if the method is
        // called again on a later day.
        if(s_cacheDemoData != null) return s_cacheDemoData;
        String jsonStr = getJson(context.getApplicationContext(), "dayRecordDefault.json");
        JSONObject jsonObject = new JSONObject(jsonStr);
        int code = jsonObject.getInt("code");
        String msg = jsonObject.getString("message");
        TypeToken<Report> reportTypeToken = new TypeToken<Report>(){};
        Report report = GsonUtils.fromJson(jsonObject.getString("data"), reportTypeToken.getType());
        report.setSample(true);
        // 24 * 60 * 60 * 1000 = 86,400,000 ms fits in an int; subtracting it from now gives
        // yesterday's date, so the sample night runs from yesterday evening into this morning.
        String startTime = DateUtils.formatDateSimpleFormat(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000)) + " 23:00:33";
        String endTime = DateUtils.formatDateSimpleFormat(new Date()) + " 06:15:21";
        report.setCreatedTime(startTime);
        report.setSleepEndTime(endTime);
        s_cacheDemoData = new DataResult<Report>(code, msg, report, null);
        return s_cacheDemoData;
    }


    /**
     * Reads an asset file and returns its lines joined into one string.
     */
    private static String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
            		                       assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                // readLine drops line terminators, so the lines are concatenated with no
                // separator.
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // On an IOException the text read so far is returned; an empty result makes new
            // JSONObject in getDailyData throw JSONException.
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}

/*
 * Builds option lists for a user profile form and shows wheel pickers from the Android-PickerView
 * library, which report the chosen text back through a callback. Region data is read from a JSON
 * asset into three parallel static lists: provinces, the city names of each province, and the
 * district names of each city. The init methods fill the flat lists for height, weight, age,
 * marital status, gender and blood type. All lists are static and shared, so the matching init
 * method must run before its show method, and a picker over an empty list reports "". Each show
 * method turns the current value into a preselected index by exact text match, then builds and
 * shows the picker. On confirm it passes the selected entry to DataOptionListener.showOptions.
 */
package com.prirofen.asleep.view.mine.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.prirofen.asleep.R;
import com.prirofen.asleep.view.mine.pickerView.JsonBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds only static state and static methods, so no instance is needed; every list here lives for
 * the process and is shared by all callers.
 */
public class UserDataParseUtil {

    /**
     * Passed as the type argument of showProvinceView, where it decides how many wheel columns are
     * shown and how many of province, city and district are joined into the result text.
     */
    public static final int OPTION_TYPE_ONE_LAYER = 1;
    public static final int OPTION_TYPE_THREE_LAYER = 3;
    public static final int OPTION_TYPE_TWO_LAYER = 2;

    //省市区数据
    public static List<JsonBean> options1Items = new ArrayList<>();
    /**
     * options2Items.get(i) lists the city names of the province at options1Items index i, and
     * options3Items.get(i).get(c) lists the district names of city c there; the three lists must
     * stay index-aligned or the picker columns and the lookups in showProvinceView disagree.
     */
    public static ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private static ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    //身高体重年龄婚否性别血型
    public static List<String> listStature = new ArrayList<>();
    public static List<String> listWeight = new ArrayList<>();
    public static List<String> listBloodType = new ArrayList<>();
    public static List<String> listAges = new ArrayList<>();
    public static List<String> listMaritalStatus = new ArrayList<>();//婚否
    public static List<String> listGender = new ArrayList<>();//性别

    /**
     * Last text handed to the listener by the province picker; showProvinceView resets it to "" on
     * every call, and it stays "" when type is not 1, 2 or 3.
     */
    public static String choseOptions = "";

    /**
     * Callback shared by every picker here: it receives the confirmed entry as text, or "" when
     * the list behind the picker was empty.
     */
    public interface DataOptionListener {
        void showOptions(String options);
    }

    //初始化省市区
    public static void initProvince(Context context) throws JSONException {
        String str = "province.json";//assets目录下的json文件
        //pickerView解析
        ArrayList<JsonBean> jsonBean = parseData(getJson(context.getApplicationContext(), str));
        // Province order in the asset becomes the index order shared by all three region lists.
        options1Items = jsonBean;
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（市）
            ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();//该省的所有地区列表（区或者县）
            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有市
                String cityName = jsonBean.get(i).getCityList().get(c).getName();
                cityList.add(cityName);//添加市
                ArrayList<String> city_AreaList = new ArrayList<>();//该城市的所有地区列表

                // A city with a null or empty area list gets one "" entry, so every city has at
                // least one district; the third wheel then has a row to show, and
                // options3Items.get(p).get(c).get(0) in showProvinceView yields "" instead of
                // throwing.
                if (jsonBean.get(i).getCityList().get(c).getArea() == null || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {//如果无地区数据，添加空字符串占位
                    city_AreaList.add("");
                } else {
                    city_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                }
                // Districts are grouped per city inside the province, so the outer index of
                // province_AreaList equals the city index c used for cityList.
                province_AreaList.add(city_AreaList);//添加该省所有地区数据
            }
            options2Items.add(cityList);
            /**
             * 添加地区数据
             */
            options3Items.add(province_AreaList);
        }
    }

    /**
     * Each array element is turned back into its JSON text and mapped onto JsonBean by Gson,
     * keeping the asset order.
     */
    private static ArrayList<JsonBean> parseData(String result) throws JSONException {//Gson解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        JSONArray data = new JSONArray(result);
        Gson gson = new Gson();
        for (int i = 0; i < data.length(); i++) {
            JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
            detail.add(entity);
        }
        return detail;
    }

    private static String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        // try-with-resources closes the reader, and with it the asset stream, even when reading
        // fails.
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {
            String line;
            // readLine drops the line breaks, so the lines are joined with nothing between them;
            // JSON parsing does not need them.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // An IOException is only printed, and the text read up to that point is returned,
            // possibly empty.
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    //血型数据
    public static void initBloodType() {
        // Clearing first means a second call rebuilds the list instead of doubling it; the other
        // init methods follow the same rule.
        listBloodType.clear();
        listBloodType.add("A型");
        listBloodType.add("B型");
        listBloodType.add("O型");
        listBloodType.add("AB型");
    }

    //性别数据
    public static void initGender() {
        listGender.clear();
        listGender.add("男");
        listGender.add("女");
    }

    //婚否
    public static void initMaritalStatus() {
        listMaritalStatus.clear();
        listMaritalStatus.add("是");
        listMaritalStatus.add("否");
    }


    //年龄数据
    public static void initAge() {
        listAges.clear();
        // Produces "1" to "120": index i holds the text of i + 1, so index 19 is "20".
        for (int i = 0; i < 120; i++) {
            listAges.add("" + (i + 1));
        }
    }

    //体重数据
    public static void initWeight() {
        listWeight.clear();
        int k = 5;
        // Produces "5kg" to "199kg": index i holds i + 5 followed by "kg", e.g. index 51 is
        // "56kg".
        for (int i = 0; i < 195; i++) {
            listWeight.add((i + k) + "kg");
        }
    }

    //体高数据
    public static void initStature() {
        listStature.clear();
        int k = 30;
        // Produces "30cm" to "249cm": index i holds i + 30 followed by "cm", so index 120 is
        // "150cm".
        for (int i = 0; i < 220; i++) {
            listStature.add((i + k) + "cm");
        }
    }

    /*
     * 选择是否弹框方法
     * */
    public static void showMaritalStatusView(Context context, String name, final DataOptionListener listener) {
        // Preselects "是" at index 0 unless name is exactly "否", which selects index 1; this relies
        // on the order set by initMaritalStatus.
        int index = 0;
        if (!TextUtils.isEmpty(name) && name.equals("否")) {
            index = 1;
        }
        OptionsPickerView mMaritalStatusPicker = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String options = "";
                if (listMaritalStatus.size() > 0) {
                    // options1 is the row index confirmed in listMaritalStatus; the size check
                    // keeps an empty list from throwing.
                    options = listMaritalStatus.get(options1);
                }
                listener.showOptions(options);
            }
        }).setTitleText("婚否")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项的颜色
                .setContentTextSize(18)
                .setSelectOptions(index)
                .build();
        // setPicker binds the shared list, which the callback reads again on confirm, so it must
        // not change while the picker is open.
        mMaritalStatusPicker.setPicker(listMaritalStatus);
        mMaritalStatusPicker.show();
    }

    /*
     * 性别选择方法
     * */
    public static void showGender(Context context, String gender, final DataOptionListener listener) {
        int index = 0;
        // Same scheme as the marital picker: "女" selects index 1, and anything else, including
        // null, selects "男" at index 0.
        if (!TextUtils.isEmpty(gender) && gender.equals("女")) {
            index = 1;
        }

        OptionsPickerView genderPicker = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String gender = "";
                if (listGender.size() > 0) {
                    gender = listGender.get(options1);
                }
                listener.showOptions(gender);

            }
        }).setTitleText("性别")
                .setDividerColor(Color.parseColor("#6675FC"))
                .setTextColorCenter(Color.parseColor("#6675FC"))//设置选中项的颜色
                .setTitleColor(Color.parseColor("#6675FC"))
                .setTextColorOut(Color.parseColor("#C8CEFE"))
                .setSubmitColor(Color.parseColor("#6675FC"))
                .setCancelColor(Color.parseColor("#6675FC"))
                .setContentTextSize(18)
                .setSelectOptions(index)
                .build();

        genderPicker.setPicker(listGender);
        genderPicker.show();
    }

    /*
     * 年龄选择方法
     * */
    public static void showAge(Context context, String age, final DataOptionListener listener) {
        // With no match the default stays at 19, and age must equal the stored text exactly, e.g.
        // "30".
        int index = 19;
        // The scan compares text exactly and stops at the first hit; index 19 points at "20" only
        // after initAge has filled listAges.
        if (!TextUtils.isEmpty(age)) {
            for (int i = 0; i < listAges.size(); i++) {
                if (listAges.get(i).equals(age)) {
                    index = i;
                    break;
                }
            }
        }
        OptionsPickerView agePicker = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String options = "";
                if (listAges.size() > 0) {
                    options = listAges.get(options1);
                }

                listener.showOptions(options);


            }
        }).setTitleText("年龄")
                .setDividerColor(Color.parseColor("#6675FC"))
                .setTextColorCenter(Color.parseColor("#6675FC"))
                .setTitleColor(Color.parseColor("#6675FC"))
                .setTextColorOut(Color.parseColor("#C8CEFE"))
                .setSubmitColor(Color.parseColor("#6675FC"))
                .setCancelColor(Color.parseColor("#6675FC"))
                .setContentTextSize(18)
                .setSelectOptions(index)
                .build();

        agePicker.setPicker(listAges);
        // The picker is built and bound to its data before show, so it opens on the preselected
        // row.
        agePicker.show();
    }

    /*
     * 血型选择方法
     * */
    public static void showBloodType(Context context, String bloodType, final DataOptionListener listener) {
        // The default index 1 preselects "B型" when bloodType is empty or matches no entry.
        int index = 1;
        // Comparison is exact, so only the full text, such as "AB型", matches; an empty bloodType
        // skips the scan.
        if (!TextUtils.isEmpty(bloodType)) {
            for (int i = 0; i < listBloodType.size(); i++) {
                if (listBloodType.get(i).equals(bloodType)) {
                    index = i;
                    break;
                }
            }
        }
        OptionsPickerView bloodPicker = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String mBloodType = "";
                if (listBloodType.size() > 0) {

                    // options1 indexes listBloodType in the order set by initBloodType, e.g. row 3
                    // gives "AB型".
                    mBloodType = listBloodType.get(options1);
                }
                listener.showOptions(mBloodType);
            }
        }).setTitleText("血型")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(context.getResources().getColor(R.color.text_color_blue_dark)) //设置选中项的颜色
                .setContentTextSize(18)
                .setSelectOptions(index)
                .build();
        bloodPicker.setPicker(listBloodType);
        bloodPicker.show();
    }

    /*
     * 体重选择方法
     * */
    public static void showWeightView(Context context, String weight, final DataOptionListener listener) {
        // Default index 51 is "56kg" once initWeight has run; the weight must include the "kg"
        // suffix to match, e.g. "70kg" gives index 65.
        int index = 51;
        if (!TextUtils.isEmpty(weight)) {
            for (int i = 0; i < listWeight.size(); i++) {
                if (listWeight.get(i).equals(weight)) {
                    index = i;
                    break;
                }
            }
        }
        OptionsPickerView weightPicker = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String mWeightType = "";
                if (listWeight.size() > 0) {
                    mWeightType = listWeight.get(options1);
                }
                listener.showOptions(mWeightType);

            }
        }).setTitleText("体重")
                .setDividerColor(Color.parseColor("#6675FC"))
                .setTextColorCenter(Color.parseColor("#6675FC"))
                .setTitleColor(Color.parseColor("#6675FC"))
                .setTextColorOut(Color.parseColor("#C8CEFE"))
                .setSubmitColor(Color.parseColor("#6675FC"))
                .setCancelColor(Color.parseColor("#6675FC"))
                .setContentTextSize(18).setSelectOptions(index)
                .build();
        weightPicker.setPicker(listWeight);
        weightPicker.show();
    }

    /*
     * 体高选择方法
     * */
    public static void showStatureView(Context context, String stature, final DataOptionListener listener) {
        // Default index 120 is "150cm"; a stored "175cm" matches index 145.
        int index = 120;
        if (!TextUtils.isEmpty(stature)) {
            for (int i = 0; i < listStature.size(); i++) {
                if (listStature.get(i).equals(stature)) {
                    index = i;
                    break;
                }
            }
        }
        OptionsPickerView staturePicker = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String mStatureType = "";
                if (listStature.size() > 0) {
                    mStatureType = listStature.get(options1);
                }
                listener.showOptions(mStatureType);

            }
        }).setTitleText("身高")
                .setDividerColor(Color.parseColor("#6675FC"))
                .setTextColorCenter(Color.parseColor("#6675FC"))
                .setTitleColor(Color.parseColor("#6675FC"))
                .setTextColorOut(Color.parseColor("#C8CEFE"))
                .setSubmitColor(Color.parseColor("#6675FC"))
                .setCancelColor(Color.parseColor("#6675FC"))
                .setContentTextSize(18).setSelectOptions(index)
                .build();
        staturePicker.setPicker(listStature);
        staturePicker.show();
    }

    /*
     * 省市区选择方法
     * */
    public static void showProvinceView(Context context, String pro, String city, String dis, int type, final DataOptionListener listener) {
        // Reset first so that a dismissed picker leaves no earlier result in choseOptions.
        choseOptions = "";
        int index1 = 0;
        int index2 = 0;
        int index3 = 0;
        // Preselection runs only when both pro and city are non-empty; otherwise all three wheels
        // start at 0.
        if (!TextUtils.isEmpty(pro) && !TextUtils.isEmpty(city)) {
            // There is no break, so with duplicate names the last match wins; an unknown province
            // leaves index1 at 0, and the city is then searched in the first province.
            for (int i = 0; i < options1Items.size(); i++) {
                if (options1Items.get(i).getName().equals(pro)) {
                    index1 = i;
                }
            }

            for (int j = 0; j < options1Items.get(index1).getCityList().size(); j++) {
                if (options1Items.get(index1).getCityList().get(j).getName().equals(city)) {
                    index2 = j;
                }
            }

            //在选中城市的地区列表中查找区县
            if (index2 < options1Items.get(index1).getCityList().size()) {
                // index2 is either 0 or a found city index, so the guard above fails only when the
                // province has no cities; dis may be null, in which case equals never matches and
                // index3 stays 0.
                List<String> areaList = options1Items.get(index1).getCityList().get(index2).getArea();
                if (areaList != null) {
                    for (int k = 0; k < areaList.size(); k++) {
                        if (areaList.get(k).equals(dis)) {
                            index3 = k;
                        }
                    }
                }
            }


        }

        OptionsPickerView pvOptions = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String province = "";
                if (options1Items.size() > 0) {
                    province = options1Items.get(options1).getPickerViewText();
                }
                String city = "";
                // Each deeper level is read only when its list for this province is non-empty, and
                // all lookups share the options1 index; e.g. options1=2, options2=0, options3=3
                // reads options3Items.get(2).get(0).get(3).
                if (options2Items.size() > 0 && options2Items.get(options1).size() > 0) {
                    city = options2Items.get(options1).get(options2);
                }
                String district = "";
                if (options3Items.size() > 0 && options3Items.get(options1).size() > 0) {
                    district = options3Items.get(options1).get(options2).get(options3);
                }

                // Values are joined with single spaces, so type 2 yields the province text, a
                // space and the city; a type other than 1, 2 or 3 sends "".
                if (type == OPTION_TYPE_ONE_LAYER) {
                    choseOptions = province;
                } else if (type == OPTION_TYPE_TWO_LAYER) {
                    choseOptions = province + " " + city;
                } else if (type == OPTION_TYPE_THREE_LAYER) {
                    choseOptions = province + " " + city + " " + district;
                }
                listener.showOptions(choseOptions);
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.parseColor("#6675FC"))
                .setTextColorCenter(Color.parseColor("#6675FC"))
                .setTitleColor(Color.parseColor("#6675FC"))
                .setTextColorOut(Color.parseColor("#C8CEFE"))
                .setSubmitColor(Color.parseColor("#6675FC"))
                .setCancelColor(Color.parseColor("#6675FC"))
                .setContentTextSize(18)
                .setSelectOptions(index1, index2, index3)
                .build();
        // Any type other than 1 or 2 shows three wheels, though the callback above then sends ""
        // for a type other than 3.
        if (type == OPTION_TYPE_ONE_LAYER) {
            pvOptions.setPicker(options1Items);
        } else if (type == OPTION_TYPE_TWO_LAYER) {
            pvOptions.setPicker(options1Items, options2Items);
        } else {
            pvOptions.setPicker(options1Items, options2Items, options3Items);
        }

        // show comes after setPicker, so the wheels already hold the data and the preselected
        // indices when the picker opens.
        pvOptions.show();
    }


}

/*
 * Gson maps a province record onto this class, reading the nested city list from the "city" key.
 */
package com.prirofen.asleep.view.mine.pickerView;

import com.bigkoo.pickerview.interfaces.IPickerViewData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One province of assets/province.json: {"name": ..., "city": [{"name": ..., "area": [...]}]}.
 */
public class JsonBean implements IPickerViewData {
    private String name;
    @SerializedName("city")
    private List<CityBean> cityList;

    public String getName() {
        return name;
    }

    public List<CityBean> getCityList() {
        return cityList;
    }

    /**
     * The text the picker shows for this province.
     */
    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {
        private String name;
        /**
         * The city's area names as plain strings.
         */
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}

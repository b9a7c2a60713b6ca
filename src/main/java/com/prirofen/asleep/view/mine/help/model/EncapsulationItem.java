package com.prirofen.asleep.view.mine.help.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the child rows currently inserted under expanded parents.
 */
public class EncapsulationItem {
    private static final List<DataBean> listBeanData = new ArrayList<>();

    public static List<DataBean> getListBeanData() {
        return listBeanData;
    }

    public static void clearListBeanData() {
        listBeanData.clear();
    }
}

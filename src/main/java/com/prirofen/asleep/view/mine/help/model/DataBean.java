/*
 * Holds one help-list row: type, PARENT_ITEM or CHILD_ITEM, decides which layout RecyclerAdapter
 * uses, and isExpand records whether a parent has its answer row inserted.
 */
package com.prirofen.asleep.view.mine.help.model;

/**
 * One help entry: a parent row (type 0) with its question, and the child row that holds the
 * answer.
 */
public class DataBean {
    public static final int PARENT_ITEM = 0;
    public static final int CHILD_ITEM = 1;

    private String ID;
    /**
     * Defaults to 0, which is PARENT_ITEM, when never set.
     */
    private int type;
    private String parentLeftTxt;
    private String childLeftTxt;
    /**
     * The optional source of the answer text; when it is null, expand uses this bean's own
     * childLeftTxt.
     */
    private DataBean childBean;
    private boolean isExpand;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getParentLeftTxt() {
        return parentLeftTxt;
    }

    public void setParentLeftTxt(String parentLeftTxt) {
        this.parentLeftTxt = parentLeftTxt;
    }

    public String getChildLeftTxt() {
        return childLeftTxt;
    }

    public void setChildLeftTxt(String childLeftTxt) {
        this.childLeftTxt = childLeftTxt;
    }

    public DataBean getChildBean() {
        return childBean;
    }

    public void setChildBean(DataBean childBean) {
        this.childBean = childBean;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }
}

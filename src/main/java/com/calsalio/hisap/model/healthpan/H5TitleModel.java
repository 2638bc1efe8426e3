/*
 * Holds seven int fields and a String title, each with a plain getter and setter and no
 * validation. Nothing here interprets the int values, so their meaning rests with whoever fills or
 * reads the model. toString prints all eight fields.
 */
package com.calsalio.hisap.model.healthpan;


public class H5TitleModel {


    /**
     * Field names start with set, so the JavaBean accessors come out as getSetX and setSetX;
     * renaming a field also changes the key that a field-based JSON mapper looks for.
     */
    private int setNavHide;
    private int setNavTitleHide;
    private int setNavRightBtnHide;
    private int setStatusBarStyle;
    /**
     * setNavTitle is an int kept apart from the String title; updating one never touches the
     * other.
     */
    private int setNavTitle;
    private String title;
    /**
     * setNavRightBtnHiden and setNavRightBtnHide are two independent fields, and each accessor
     * pair reads and writes only its own.
     */
    private int setNavRightBtnHiden;
    private int setBackBtnHide;

    public int getSetNavTitle() {
        return setNavTitle;
    }

    public void setSetNavTitle(int setNavTitle) {
        this.setNavTitle = setNavTitle;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }



    public int getSetNavRightBtnHiden() {
        return setNavRightBtnHiden;
    }

    public void setSetNavRightBtnHiden(int setNavRightBtnHiden) {
        this.setNavRightBtnHiden = setNavRightBtnHiden;
    }


    public int getSetBackBtnHide() {
        return setBackBtnHide;
    }

    public void setSetBackBtnHide(int setBackBtnHide) {
        this.setBackBtnHide = setBackBtnHide;
    }

    public int getSetNavHide() {
        return setNavHide;
    }

    public void setSetNavHide(int setNavHide) {
        this.setNavHide = setNavHide;
    }

    public int getSetNavTitleHide() {
        return setNavTitleHide;
    }

    public void setSetNavTitleHide(int setNavTitleHide) {
        this.setNavTitleHide = setNavTitleHide;
    }

    public int getSetNavRightBtnHide() {
        return setNavRightBtnHide;
    }

    public void setSetNavRightBtnHide(int setNavRightBtnHide) {
        this.setNavRightBtnHide = setNavRightBtnHide;
    }

    public int getSetStatusBarStyle() {
        return setStatusBarStyle;
    }

    public void setSetStatusBarStyle(int setStatusBarStyle) {
        this.setStatusBarStyle = setStatusBarStyle;
    }

    @Override
    public String toString() {
        return "H5TitleModel{" +
                "setNavHide=" + setNavHide +
                ", setNavTitleHide=" + setNavTitleHide +
                ", setNavRightBtnHide=" + setNavRightBtnHide +
                ", setStatusBarStyle=" + setStatusBarStyle +
                ", setNavTitle=" + setNavTitle +
                ", title='" + title + '\'' +
                ", setNavRightBtnHiden=" + setNavRightBtnHiden +
                ", setBackBtnHide=" + setBackBtnHide +
                '}';
    }
}

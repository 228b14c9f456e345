/*
 * Holds one entry tagged with a WastageType: a title, today's and yesterday's readings and a
 * currYesterday figure, all as text with the unit held apart, plus two int resource ids. It is a
 * plain bean, so no comparison between today and yesterday is computed here and values are
 * returned as set.
 */
package com.alvatec.ydb.model;

/**
 * End Power监控  耗能信息
 */
public class WastageModel {

    private String title;
    private String today;
    private String yesterday;
    /**
     * currYesterday is set independently of yesterday; nothing here relates the two.
     */
    private String currYesterday;
    /**
     * iconId and drawableId are separate ids with no link enforced between them, and either one
     * left unset reads as 0.
     */
    private int iconId;
    private WastageType wastageType;
    private String unit;
    private int drawableId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getToday() {
        return today;
    }

    public void setToday(String today) {
        this.today = today;
    }

    public String getYesterday() {
        return yesterday;
    }

    public void setYesterday(String yesterday) {
        this.yesterday = yesterday;
    }

    public String getCurrYesterday() {
        return currYesterday;
    }

    public void setCurrYesterday(String currYesterday) {
        this.currYesterday = currYesterday;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public WastageType getWastageType() {
        return wastageType;
    }

    public void setWastageType(WastageType wastageType) {
        this.wastageType = wastageType;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }
}

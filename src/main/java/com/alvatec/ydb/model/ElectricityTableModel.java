/*
 * Holds one table row as text: for each of the f, g, j and p groups a price and a Tpe value with a
 * ratio for each, plus a total price and a total Tpe. It is a plain bean with only getters and
 * setters, so values are stored and returned exactly as given, and any field not set reads as
 * null. It shares its fields with ElectricityChartModel but has no getDate, so a row carries no
 * time of its own.
 */
package com.alvatec.ydb.model;

/**
 * 电力日报、月报表格
 */
public class ElectricityTableModel {
    /**
     * The sixteen group fields follow one pattern, prefix letter then Price, PriceRatio, Tpe,
     * TpeRatio; a new group would need all four fields and their accessors added the same way.
     */
    private String fPrice;
    private String fPriceRatio;
    private String fTpe;
    private String fTpeRatio;
    private String gPrice;
    private String gPriceRatio;
    private String gTpe;
    private String gTpeRatio;
    private String jPrice;
    private String jPriceRatio;
    private String jTpe;
    private String jTpeRatio;
    private String pPrice;
    private String pPriceRatio;
    private String pTpe;
    private String pTpeRatio;
    /**
     * The totals have no ratio fields, and nothing here derives them from the groups.
     */
    private String totalPrice;
    private String totalTpe;


    /**
     * The lower-case letter after get or set, as in getfPrice, gives the JavaBeans property name
     * fPrice; a getter named getFPrice would map to FPrice instead.
     */
    public String getfPrice() {
        return fPrice;
    }

    public void setfPrice(String fPrice) {
        this.fPrice = fPrice;
    }

    public String getfPriceRatio() {
        return fPriceRatio;
    }

    public void setfPriceRatio(String fPriceRatio) {
        this.fPriceRatio = fPriceRatio;
    }

    public String getfTpe() {
        return fTpe;
    }

    public void setfTpe(String fTpe) {
        this.fTpe = fTpe;
    }

    public String getfTpeRatio() {
        return fTpeRatio;
    }

    public void setfTpeRatio(String fTpeRatio) {
        this.fTpeRatio = fTpeRatio;
    }

    public String getgPrice() {
        return gPrice;
    }

    public void setgPrice(String gPrice) {
        this.gPrice = gPrice;
    }

    public String getgPriceRatio() {
        return gPriceRatio;
    }

    public void setgPriceRatio(String gPriceRatio) {
        this.gPriceRatio = gPriceRatio;
    }

    public String getgTpe() {
        return gTpe;
    }

    public void setgTpe(String gTpe) {
        this.gTpe = gTpe;
    }

    public String getgTpeRatio() {
        return gTpeRatio;
    }

    public void setgTpeRatio(String gTpeRatio) {
        this.gTpeRatio = gTpeRatio;
    }

    public String getjPrice() {
        return jPrice;
    }

    public void setjPrice(String jPrice) {
        this.jPrice = jPrice;
    }

    public String getjPriceRatio() {
        return jPriceRatio;
    }

    public void setjPriceRatio(String jPriceRatio) {
        this.jPriceRatio = jPriceRatio;
    }

    public String getjTpe() {
        return jTpe;
    }

    public void setjTpe(String jTpe) {
        this.jTpe = jTpe;
    }

    public String getjTpeRatio() {
        return jTpeRatio;
    }

    public void setjTpeRatio(String jTpeRatio) {
        this.jTpeRatio = jTpeRatio;
    }

    public String getpPrice() {
        return pPrice;
    }

    public void setpPrice(String pPrice) {
        this.pPrice = pPrice;
    }

    public String getpPriceRatio() {
        return pPriceRatio;
    }

    public void setpPriceRatio(String pPriceRatio) {
        this.pPriceRatio = pPriceRatio;
    }

    public String getpTpe() {
        return pTpe;
    }

    public void setpTpe(String pTpe) {
        this.pTpe = pTpe;
    }

    public String getpTpeRatio() {
        return pTpeRatio;
    }

    public void setpTpeRatio(String pTpeRatio) {
        this.pTpeRatio = pTpeRatio;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getTotalTpe() {
        return totalTpe;
    }

    public void setTotalTpe(String totalTpe) {
        this.totalTpe = totalTpe;
    }
}

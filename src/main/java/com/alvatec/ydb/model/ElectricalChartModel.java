/*
 * One reading of the electrical-parameter curve: a time plus one string per measured value.
 * Nothing in the class assigns its fields, so they are set only by reflective deserialization, and
 * any value missing from the data stays null.
 */
package com.alvatec.ydb.model;

/**
 * 电参量曲线上的一个点：时间及各相电流、负荷、功率因数、无功功率、电压
 */
public class ElectricalChartModel {

    /**
     * Kept as received, not parsed into a date; the accessor name getGetTime comes from this field
     * name.
     */
    private String getTime;
    /**
     * Every value is a string, so a chart must convert it to a number itself and handle null or
     * non-numeric text before plotting.
     */
    private String ia;
    private String ib;
    private String ic;
    private String iz;
    private String pa;
    private String pb;
    private String pc;
    private String p;
    private String pfa;
    private String pfb;
    private String pfc;
    private String pf;
    private String qa;
    private String qb;
    private String qc;
    private String q;
    private String ua;
    private String ub;
    private String uc;
    private String uab;
    private String ubc;
    private String uca;

    public String getGetTime() {
        return getTime;
    }

    public String getIa() {
        return ia;
    }

    public String getIb() {
        return ib;
    }

    public String getIc() {
        return ic;
    }

    public String getIz() {
        return iz;
    }

    public String getPa() {
        return pa;
    }

    public String getPb() {
        return pb;
    }

    public String getPc() {
        return pc;
    }

    public String getP() {
        return p;
    }

    public String getPfa() {
        return pfa;
    }

    public String getPfb() {
        return pfb;
    }

    public String getPfc() {
        return pfc;
    }

    public String getPf() {
        return pf;
    }

    public String getQa() {
        return qa;
    }

    public String getQb() {
        return qb;
    }

    public String getQc() {
        return qc;
    }

    public String getQ() {
        return q;
    }

    public String getUa() {
        return ua;
    }

    public String getUb() {
        return ub;
    }

    public String getUc() {
        return uc;
    }

    public String getUab() {
        return uab;
    }

    public String getUbc() {
        return ubc;
    }

    public String getUca() {
        return uca;
    }
}

/*
 * Holds one table of electrical figures split into an average part and a maximum part, every
 * figure kept as an unparsed string. AvgModel has 22 fields, each named as a prefix plus Avg.
 * MaxModel uses the same 22 prefixes in the same order, each with a Max value and a MaxTime
 * string, so one prefix gives the average, the maximum and the time of the maximum. The outer
 * getters never return null: a missing part is replaced by a fresh empty object, whose own getters
 * then return null. No field is checked or derived from another.
 */
package com.alvatec.ydb.model;

public class ElectricalTableModel {

    /**
     * Stays null until setAvg is called with a value; read through getAvg, which hides the null.
     */
    private AvgModel avg;
    private MaxModel max;

    /**
     * When avg is null this builds a new AvgModel on each call and does not store it, so two calls
     * return different objects, and getAvg().setPaAvg("1") followed by getAvg().getPaAvg() still
     * gives null. Values only stick once setAvg has been given an instance.
     */
    public AvgModel getAvg() {
        return avg == null ? new AvgModel() : avg;
    }

    /**
     * Accepts null, which brings back the empty-default behaviour of getAvg; the passed object is
     * kept by reference, so later changes to it show here.
     */
    public void setAvg(AvgModel avg) {
        this.avg = avg;
    }

    /**
     * Same null handling as getAvg: a missing max gives a throwaway MaxModel whose values and
     * times are all null.
     */
    public MaxModel getMax() {
        return max == null ? new MaxModel() : max;
    }

    /**
     * Null is allowed and restores that default.
     */
    public void setMax(MaxModel max) {
        this.max = max;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing ElectricalTableModel;
     * getAvg can call new AvgModel() directly because it runs inside one. All fields start null.
     */
    public class AvgModel {
        /**
         * Field order matches MaxModel prefix by prefix, from p through q, so the two classes can
         * be read side by side.
         */
        private String pAvg;
        private String paAvg;
        private String pbAvg;
        private String pcAvg;
        private String iaAvg;
        private String ibAvg;
        private String icAvg;
        private String izAvg;
        private String uaAvg;
        private String ubAvg;
        private String ucAvg;
        /**
         * The three-letter prefixes uab, ubc and uca follow the two-letter ones in both this class
         * and MaxModel.
         */
        private String uabAvg;
        private String ubcAvg;
        private String ucaAvg;
        private String pfAvg;
        private String pfaAvg;
        private String pfbAvg;
        private String pfcAvg;
        private String qaAvg;
        private String qbAvg;
        private String qcAvg;
        private String qAvg;

        /**
         * The accessor keeps the lower-case p. Under JavaBeans naming getpAvg gives property pAvg,
         * matching the field, while a getPAvg name would give PAvg, since a name starting with two
         * capitals is kept as is; any mapping by property name depends on this spelling.
         */
        public String getpAvg() {
            return pAvg;
        }

        public void setpAvg(String pAvg) {
            this.pAvg = pAvg;
        }

        /**
         * From here on accessors capitalise the first letter, so getPaAvg maps to property paAvg;
         * renaming a field means renaming its getter and setter to match.
         */
        public String getPaAvg() {
            return paAvg;
        }

        /**
         * Like every setter in these classes, stores the string as given with no trimming or
         * number check, so an empty or non-numeric text is kept.
         */
        public void setPaAvg(String paAvg) {
            this.paAvg = paAvg;
        }

        public String getPbAvg() {
            return pbAvg;
        }

        public void setPbAvg(String pbAvg) {
            this.pbAvg = pbAvg;
        }

        public String getPcAvg() {
            return pcAvg;
        }

        public void setPcAvg(String pcAvg) {
            this.pcAvg = pcAvg;
        }

        public String getIaAvg() {
            return iaAvg;
        }

        public void setIaAvg(String iaAvg) {
            this.iaAvg = iaAvg;
        }

        public String getIbAvg() {
            return ibAvg;
        }

        public void setIbAvg(String ibAvg) {
            this.ibAvg = ibAvg;
        }

        public String getIcAvg() {
            return icAvg;
        }

        public void setIcAvg(String icAvg) {
            this.icAvg = icAvg;
        }

        public String getIzAvg() {
            return izAvg;
        }

        public void setIzAvg(String izAvg) {
            this.izAvg = izAvg;
        }

        public String getUaAvg() {
            return uaAvg;
        }

        public void setUaAvg(String uaAvg) {
            this.uaAvg = uaAvg;
        }

        public String getUbAvg() {
            return ubAvg;
        }

        public void setUbAvg(String ubAvg) {
            this.ubAvg = ubAvg;
        }

        public String getUcAvg() {
            return ucAvg;
        }

        public void setUcAvg(String ucAvg) {
            this.ucAvg = ucAvg;
        }

        public String getUabAvg() {
            return uabAvg;
        }

        public void setUabAvg(String uabAvg) {
            this.uabAvg = uabAvg;
        }

        public String getUbcAvg() {
            return ubcAvg;
        }

        public void setUbcAvg(String ubcAvg) {
            this.ubcAvg = ubcAvg;
        }

        public String getUcaAvg() {
            return ucaAvg;
        }

        public void setUcaAvg(String ucaAvg) {
            this.ucaAvg = ucaAvg;
        }

        public String getPfAvg() {
            return pfAvg;
        }

        public void setPfAvg(String pfAvg) {
            this.pfAvg = pfAvg;
        }

        public String getPfaAvg() {
            return pfaAvg;
        }

        public void setPfaAvg(String pfaAvg) {
            this.pfaAvg = pfaAvg;
        }

        public String getPfbAvg() {
            return pfbAvg;
        }

        public void setPfbAvg(String pfbAvg) {
            this.pfbAvg = pfbAvg;
        }

        public String getPfcAvg() {
            return pfcAvg;
        }

        public void setPfcAvg(String pfcAvg) {
            this.pfcAvg = pfcAvg;
        }

        public String getQaAvg() {
            return qaAvg;
        }

        public void setQaAvg(String qaAvg) {
            this.qaAvg = qaAvg;
        }

        public String getQbAvg() {
            return qbAvg;
        }

        public void setQbAvg(String qbAvg) {
            this.qbAvg = qbAvg;
        }

        public String getQcAvg() {
            return qcAvg;
        }

        public void setQcAvg(String qcAvg) {
            this.qcAvg = qcAvg;
        }

        /**
         * Spelled like getpAvg: the single-letter prefixes p and q keep the lower-case letter in
         * both getter and setter.
         */
        public String getqAvg() {
            return qAvg;
        }

        public void setqAvg(String qAvg) {
            this.qAvg = qAvg;
        }
    }

    /**
     * Non-static inner class holding, for each AvgModel prefix, a maximum value and the time it
     * occurred, both as strings. Value and time are set separately and nothing ties them, so one
     * may be null while the other is set.
     */
    public class MaxModel {
        /**
         * Fields come in pairs, value first and then its MaxTime, in the same prefix order as
         * AvgModel.
         */
        private String pMax;
        private String pMaxTime;
        private String paMax;
        private String paMaxTime;
        private String pbMax;
        private String pbMaxTime;
        private String pcMax;
        private String pcMaxTime;
        private String iaMax;
        private String iaMaxTime;
        private String ibMax;
        private String ibMaxTime;
        private String icMax;
        private String icMaxTime;
        private String izMax;
        private String izMaxTime;
        private String uaMax;
        private String uaMaxTime;
        private String ubMax;
        private String ubMaxTime;
        private String ucMax;
        private String ucMaxTime;
        private String uabMax;
        private String uabMaxTime;
        private String ubcMax;
        private String ubcMaxTime;
        private String ucaMax;
        private String ucaMaxTime;
        private String pfMax;
        private String pfMaxTime;
        private String pfaMax;
        private String pfaMaxTime;
        private String pfbMax;
        private String pfbMaxTime;
        private String pfcMax;
        private String pfcMaxTime;
        private String qaMax;
        private String qaMaxTime;
        private String qbMax;
        private String qbMaxTime;
        private String qcMax;
        private String qcMaxTime;
        private String qMax;
        private String qMaxTime;

        /**
         * getpMax and getpMaxTime keep the lower-case p for the same property-name reason as
         * getpAvg.
         */
        public String getpMax() {
            return pMax;
        }

        public void setpMax(String pMax) {
            this.pMax = pMax;
        }

        public String getpMaxTime() {
            return pMaxTime;
        }

        public void setpMaxTime(String pMaxTime) {
            this.pMaxTime = pMaxTime;
        }

        public String getPaMax() {
            return paMax;
        }

        public void setPaMax(String paMax) {
            this.paMax = paMax;
        }

        /**
         * Time strings are returned exactly as stored; no format is assumed or checked here.
         */
        public String getPaMaxTime() {
            return paMaxTime;
        }

        public void setPaMaxTime(String paMaxTime) {
            this.paMaxTime = paMaxTime;
        }

        public String getPbMax() {
            return pbMax;
        }

        public void setPbMax(String pbMax) {
            this.pbMax = pbMax;
        }

        public String getPbMaxTime() {
            return pbMaxTime;
        }

        public void setPbMaxTime(String pbMaxTime) {
            this.pbMaxTime = pbMaxTime;
        }

        public String getPcMax() {
            return pcMax;
        }

        public void setPcMax(String pcMax) {
            this.pcMax = pcMax;
        }

        public String getPcMaxTime() {
            return pcMaxTime;
        }

        public void setPcMaxTime(String pcMaxTime) {
            this.pcMaxTime = pcMaxTime;
        }

        public String getIaMax() {
            return iaMax;
        }

        /**
         * Setting a maximum does not update its time; iaMax and iaMaxTime are set separately, and
         * getIaMaxTime stays null until its own setter runs.
         */
        public void setIaMax(String iaMax) {
            this.iaMax = iaMax;
        }

        public String getIaMaxTime() {
            return iaMaxTime;
        }

        public void setIaMaxTime(String iaMaxTime) {
            this.iaMaxTime = iaMaxTime;
        }

        public String getIbMax() {
            return ibMax;
        }

        public void setIbMax(String ibMax) {
            this.ibMax = ibMax;
        }

        public String getIbMaxTime() {
            return ibMaxTime;
        }

        public void setIbMaxTime(String ibMaxTime) {
            this.ibMaxTime = ibMaxTime;
        }

        public String getIcMax() {
            return icMax;
        }

        public void setIcMax(String icMax) {
            this.icMax = icMax;
        }

        public String getIcMaxTime() {
            return icMaxTime;
        }

        public void setIcMaxTime(String icMaxTime) {
            this.icMaxTime = icMaxTime;
        }

        public String getIzMax() {
            return izMax;
        }

        public void setIzMax(String izMax) {
            this.izMax = izMax;
        }

        public String getIzMaxTime() {
            return izMaxTime;
        }

        public void setIzMaxTime(String izMaxTime) {
            this.izMaxTime = izMaxTime;
        }

        public String getUaMax() {
            return uaMax;
        }

        public void setUaMax(String uaMax) {
            this.uaMax = uaMax;
        }

        public String getUaMaxTime() {
            return uaMaxTime;
        }

        public void setUaMaxTime(String uaMaxTime) {
            this.uaMaxTime = uaMaxTime;
        }

        public String getUbMax() {
            return ubMax;
        }

        public void setUbMax(String ubMax) {
            this.ubMax = ubMax;
        }

        public String getUbMaxTime() {
            return ubMaxTime;
        }

        public void setUbMaxTime(String ubMaxTime) {
            this.ubMaxTime = ubMaxTime;
        }

        public String getUcMax() {
            return ucMax;
        }

        public void setUcMax(String ucMax) {
            this.ucMax = ucMax;
        }

        public String getUcMaxTime() {
            return ucMaxTime;
        }

        public void setUcMaxTime(String ucMaxTime) {
            this.ucMaxTime = ucMaxTime;
        }

        public String getUabMax() {
            return uabMax;
        }

        public void setUabMax(String uabMax) {
            this.uabMax = uabMax;
        }

        public String getUabMaxTime() {
            return uabMaxTime;
        }

        public void setUabMaxTime(String uabMaxTime) {
            this.uabMaxTime = uabMaxTime;
        }

        public String getUbcMax() {
            return ubcMax;
        }

        public void setUbcMax(String ubcMax) {
            this.ubcMax = ubcMax;
        }

        public String getUbcMaxTime() {
            return ubcMaxTime;
        }

        public void setUbcMaxTime(String ubcMaxTime) {
            this.ubcMaxTime = ubcMaxTime;
        }

        public String getUcaMax() {
            return ucaMax;
        }

        public void setUcaMax(String ucaMax) {
            this.ucaMax = ucaMax;
        }

        public String getUcaMaxTime() {
            return ucaMaxTime;
        }

        public void setUcaMaxTime(String ucaMaxTime) {
            this.ucaMaxTime = ucaMaxTime;
        }

        public String getPfMax() {
            return pfMax;
        }

        public void setPfMax(String pfMax) {
            this.pfMax = pfMax;
        }

        public String getPfMaxTime() {
            return pfMaxTime;
        }

        public void setPfMaxTime(String pfMaxTime) {
            this.pfMaxTime = pfMaxTime;
        }

        public String getPfaMax() {
            return pfaMax;
        }

        public void setPfaMax(String pfaMax) {
            this.pfaMax = pfaMax;
        }

        public String getPfaMaxTime() {
            return pfaMaxTime;
        }

        public void setPfaMaxTime(String pfaMaxTime) {
            this.pfaMaxTime = pfaMaxTime;
        }

        public String getPfbMax() {
            return pfbMax;
        }

        public void setPfbMax(String pfbMax) {
            this.pfbMax = pfbMax;
        }

        public String getPfbMaxTime() {
            return pfbMaxTime;
        }

        public void setPfbMaxTime(String pfbMaxTime) {
            this.pfbMaxTime = pfbMaxTime;
        }

        public String getPfcMax() {
            return pfcMax;
        }

        public void setPfcMax(String pfcMax) {
            this.pfcMax = pfcMax;
        }

        public String getPfcMaxTime() {
            return pfcMaxTime;
        }

        public void setPfcMaxTime(String pfcMaxTime) {
            this.pfcMaxTime = pfcMaxTime;
        }

        public String getQaMax() {
            return qaMax;
        }

        public void setQaMax(String qaMax) {
            this.qaMax = qaMax;
        }

        public String getQaMaxTime() {
            return qaMaxTime;
        }

        public void setQaMaxTime(String qaMaxTime) {
            this.qaMaxTime = qaMaxTime;
        }

        public String getQbMax() {
            return qbMax;
        }

        public void setQbMax(String qbMax) {
            this.qbMax = qbMax;
        }

        public String getQbMaxTime() {
            return qbMaxTime;
        }

        public void setQbMaxTime(String qbMaxTime) {
            this.qbMaxTime = qbMaxTime;
        }

        public String getQcMax() {
            return qcMax;
        }

        public void setQcMax(String qcMax) {
            this.qcMax = qcMax;
        }

        public String getQcMaxTime() {
            return qcMaxTime;
        }

        public void setQcMaxTime(String qcMaxTime) {
            this.qcMaxTime = qcMaxTime;
        }

        /**
         * getqMax and getqMaxTime follow the same lower-case spelling as getqAvg.
         */
        public String getqMax() {
            return qMax;
        }

        public void setqMax(String qMax) {
            this.qMax = qMax;
        }

        public String getqMaxTime() {
            return qMaxTime;
        }

        /**
         * Last of the 22 pairs; adding a prefix means a field, getter and setter for both value
         * and time here, plus an Avg counterpart in AvgModel.
         */
        public void setqMaxTime(String qMaxTime) {
            this.qMaxTime = qMaxTime;
        }
    }
}

/*
 * Groups four WastageModel values, for power, water, gas and steam, into one object, each with a
 * plain getter and setter. A new instance starts with all four null.
 */
package com.alvatec.ydb.response;

import com.alvatec.ydb.model.WastageModel;

public class WastageResonse {

    /**
     * The fields are public, so callers can read or write them directly as well as through the
     * accessors.
     */
    public WastageModel power, water, gas, steam;

    public WastageResonse() {
    }

    public WastageModel getPower() {
        return power;
    }

    public void setPower(WastageModel power) {
        this.power = power;
    }

    public WastageModel getWater() {
        return water;
    }

    public void setWater(WastageModel water) {
        this.water = water;
    }

    public WastageModel getGas() {
        return gas;
    }

    public void setGas(WastageModel gas) {
        this.gas = gas;
    }

    public WastageModel getSteam() {
        return steam;
    }

    public void setSteam(WastageModel steam) {
        this.steam = steam;
    }
}

/*
 * Holds an app name with an integer weight and a start and end bound, each with a plain accessor
 * and included in toString.
 */
package com.synotix.ui.bean;

/**
 * 推荐的app
 */
public class RmdApp {
    private String appName;
    private int weight;
    /**
     * Set independently of weight; no check here links the three values or keeps start below end.
     */
    private int weightStart;
    private int weightEnd;

    public String getAppName() {
        return appName;
    }

    public int getWeight() {
        return weight;
    }

    public int getWeightEnd() {
        return weightEnd;
    }

    public int getWeightStart() {
        return weightStart;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setWeightEnd(int weightEnd) {
        this.weightEnd = weightEnd;
    }

    public void setWeightStart(int weightStart) {
        this.weightStart = weightStart;
    }

    @Override
    public String toString() {
        return "RmdApp{" +
                "appName='" + appName + '\'' +
                ", weight=" + weight +
                ", weightStart=" + weightStart +
                ", weightEnd=" + weightEnd +
                '}';
    }
}

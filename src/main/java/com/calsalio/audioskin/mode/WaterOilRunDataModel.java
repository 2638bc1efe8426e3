/*
 * Running-data record that carries charge, power and work state, one set of part readings with a
 * record time, three int status codes and a failure description. Every text value is kept as the
 * String it was given; nothing is parsed, converted or range-checked. Unset strings are null and
 * unset status codes are 0.
 */
package com.calsalio.audioskin.mode;

/**
 * 运行数据模型
 */
public class WaterOilRunDataModel {

    /**
     * Charge and work state are Strings, so comparisons must use equals on the exact text; no
     * numeric meaning is enforced here.
     */
    private String  chargeNum;
    private String electricity;
    private String chargeStatus;
    private String workStatus;
    private String chargeTime;
    /**
     * Part and the three readings are Strings, like the setters of WaterOilCheckResultForUpload,
     * so they can be copied across without conversion; SkinRecordData keeps same-named fields as
     * int and double.
     */
    private String part;
    private String water;
    private String oil;
    private String elasticity;
    private String recordTime;
    /**
     * The three status codes default to 0, so an object that was never given a status looks the
     * same as one explicitly set to 0.
     */
    private int elasticityStatus;
    private int testStatus;
    private int cleanStatus;
    /**
     * Free-text failure description, null unless set.
     */
    private String testFailDescrip;

    public String getChargeNum() {
        return chargeNum;
    }

    public void setChargeNum(String chargeNum) {
        this.chargeNum = chargeNum;
    }

    public String getChargeStatus() {
        return chargeStatus;
    }

    public void setChargeStatus(String chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    public String getChargeTime() {
        return chargeTime;
    }

    public void setChargeTime(String chargeTime) {
        this.chargeTime = chargeTime;
    }

    public String getElasticity() {
        return elasticity;
    }

    public void setElasticity(String elasticity) {
        this.elasticity = elasticity;
    }

    public String getElectricity() {
        return electricity;
    }

    public void setElectricity(String electricity) {
        this.electricity = electricity;
    }

    public String getOil() {
        return oil;
    }

    public void setOil(String oil) {
        this.oil = oil;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public String getWater() {
        return water;
    }

    public void setWater(String water) {
        this.water = water;
    }

    public String getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(String workStatus) {
        this.workStatus = workStatus;
    }

    public int getElasticityStatus() {
        return elasticityStatus;
    }

    public void setElasticityStatus(int elasticityStatus) {
        this.elasticityStatus = elasticityStatus;
    }

    public String getTestFailDescrip() {
        return testFailDescrip;
    }

    public void setTestFailDescrip(String testFailDescrip) {
        this.testFailDescrip = testFailDescrip;
    }

    public int getTestStatus() {
        return testStatus;
    }

    public void setTestStatus(int testStatus) {
        this.testStatus = testStatus;
    }

    public int getCleanStatus() {
        return cleanStatus;
    }

    public void setCleanStatus(int cleanStatus) {
        this.cleanStatus = cleanStatus;
    }

    @Override
    public String toString() {
        // Prints all fourteen fields, with string values quoted and the three int status codes
        // unquoted.
        return "WaterOilRunDataModel{" +
                "chargeNum='" + chargeNum + '\'' +
                ", electricity='" + electricity + '\'' +
                ", chargeStatus='" + chargeStatus + '\'' +
                ", workStatus='" + workStatus + '\'' +
                ", chargeTime='" + chargeTime + '\'' +
                ", part='" + part + '\'' +
                ", water='" + water + '\'' +
                ", oil='" + oil + '\'' +
                ", elasticity='" + elasticity + '\'' +
                ", recordTime='" + recordTime + '\'' +
                ", elasticityStatus=" + elasticityStatus +
                ", testStatus=" + testStatus +
                ", cleanStatus=" + cleanStatus +
                ", testFailDescrip='" + testFailDescrip + '\'' +
                '}';
    }
}

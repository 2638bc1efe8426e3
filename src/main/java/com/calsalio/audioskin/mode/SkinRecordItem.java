/*
 * Serializable history entry that groups a list of SkinRecordData readings with two ids, a create
 * time, a measure time and a type description, all stored as the caller sets them. The list
 * reference is stored and returned as is, so changes made through getPartMeasureVOs change this
 * item. The isExpend flag is plain state that nothing in this class reads.
 */
package com.calsalio.audioskin.mode;

import java.io.Serializable;
import java.util.List;

public class SkinRecordItem implements Serializable{
    private int testHistoryId;
    /**
     * Both times are plain Strings; no format is parsed or checked here.
     */
    private String createTime;
    private int skinMeasureId;
    private String measureTime;
    private String skinTypeDesc;
    private boolean isExpend;
    /**
     * Null until setPartMeasureVOs is called, so callers that iterate it must handle null.
     */
    private List<SkinRecordData> partMeasureVOs;

    public int getTestHistoryId() {
        return testHistoryId;
    }

    public void setTestHistoryId(int testHistoryId) {
        this.testHistoryId = testHistoryId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getSkinMeasureId() {
        return skinMeasureId;
    }

    public void setSkinMeasureId(int skinMeasureId) {
        this.skinMeasureId = skinMeasureId;
    }

    public String getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(String measureTime) {
        this.measureTime = measureTime;
    }

    public String getSkinTypeDesc() {
        return skinTypeDesc;
    }

    public void setSkinTypeDesc(String skinTypeDesc) {
        this.skinTypeDesc = skinTypeDesc;
    }

    public List<SkinRecordData> getPartMeasureVOs() {
        return partMeasureVOs;
    }

    public void setPartMeasureVOs(List<SkinRecordData> partMeasureVOs) {
        this.partMeasureVOs = partMeasureVOs;
    }

    public boolean isExpend() {
        return isExpend;
    }

    public void setExpend(boolean expend) {
        isExpend = expend;
    }
}

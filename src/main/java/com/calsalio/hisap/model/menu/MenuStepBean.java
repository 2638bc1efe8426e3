/*
 * Holds one menu step as an int id and three Strings (cover, intro text and order) with plain
 * accessors; it is Serializable, and all its fields serialize as is.
 */
package com.calsalio.hisap.model.menu;

import java.io.Serializable;

public class MenuStepBean implements Serializable {

    private int stepId;
    private String stepCover;
    private String stepIntro;
    /**
     * stepOrder is a String, so ordering by it is textual: "10" sorts before "2" unless it is
     * parsed to a number first.
     */
    private String stepOrder;

    public int getStepId() {
        return stepId;
    }

    public void setStepId(int stepId) {
        this.stepId = stepId;
    }

    public String getStepCover() {
        return stepCover;
    }

    public void setStepCover(String stepCover) {
        this.stepCover = stepCover;
    }

    public String getStepIntro() {
        return stepIntro;
    }

    public void setStepIntro(String stepIntro) {
        this.stepIntro = stepIntro;
    }

    public String getStepOrder() {
        return stepOrder;
    }

    public void setStepOrder(String stepOrder) {
        this.stepOrder = stepOrder;
    }
}

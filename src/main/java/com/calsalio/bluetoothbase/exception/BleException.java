/*
 * Carries a failure's kind, a readable description and an optional tag. It implements Serializable
 * and does not extend Throwable, so it is handed to callbacks as a value and cannot be thrown.
 */
package com.calsalio.bluetoothbase.exception;

import com.calsalio.bluetoothbase.common.BleExceptionCode;

import java.io.Serializable;

/**
 * Why a BLE operation failed; the tag carries the command it belonged to.
 */
public class BleException implements Serializable {
    private BleExceptionCode code;
    private String description;
    /**
     * This stays null until setTag is called, and toString leaves it out.
     */
    private Object tag;

    public BleException(BleExceptionCode code, String description) {
        this.code = code;
        this.description = description;
    }

    public BleExceptionCode getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public BleException setDescription(String description) {
        this.description = description;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Returns this, so a subclass can be tagged in one chain, for example new
     * TimeoutException().setTag(command).
     */
    public BleException setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public String toString() {
        return "BleException{code=" + code + ", description='" + description + "'}";
    }
}

/*
 * Holds the gateway binding module id, 0x4A.
 */
package com.calsalio.bind.logic.api.bind.modules.gateway;

public class GateWayManager {
    public static final int MODULE_ID = 0x4A;
}

/*
 * Holds the name of the custom JPush message permission.
 */
package com.calsalio.hisap;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.calsalio.hisap.permission.JPUSH_MESSAGE";
  }
}

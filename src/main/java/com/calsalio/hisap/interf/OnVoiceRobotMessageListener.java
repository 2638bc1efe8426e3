/*
 * Callbacks marking the start and end of a voice robot message.
 */
package com.calsalio.hisap.interf;

public interface OnVoiceRobotMessageListener
{
    public void onMessageStart();

    public void onMessageEnd();


}

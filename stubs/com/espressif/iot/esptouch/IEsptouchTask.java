// Stand-in for Espressif's ESP-TOUCH task interface (not served by a registry).
package com.espressif.iot.esptouch;

public interface IEsptouchTask {

    /**
     * Sends the configuration until expectCount devices answered, the task times out or is
     * interrupted.
     */
    void execute(int expectCount);

    void interrupt();
}

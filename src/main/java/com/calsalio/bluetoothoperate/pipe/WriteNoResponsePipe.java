/*
 * Sends each queued command as a series of packets written without waiting for a response, one
 * command at a time. A MSG_FILL_DATA message takes the next command when none is in progress,
 * splits it into pendingPackets and posts sendNextTask. sendNext writes one packet and schedules
 * the next after writeInterval milliseconds. Once the last packet is written, it frees currentCmd
 * and asks for the next command. Write confirmations are ignored, so a command's callback hears
 * only about failures.
 */
package com.calsalio.bluetoothoperate.pipe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.common.DataType;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.exception.InitiatedException;
import com.calsalio.bluetoothbase.exception.OtherException;
import com.calsalio.bluetoothoperate.mode.DataInfo;
import com.calsalio.log.Logc;

public class WriteNoResponsePipe extends WritePipe {
    /**
     * Gap between packets in milliseconds; the constructor always replaces the default of 15.
     */
    private int writeInterval = 15;

    public WriteNoResponsePipe(UuidPacket uuidPacket, int writeInterval) {
        super(uuidPacket);

        this.writeInterval = writeInterval;
        callbackWrapper.setDataType(DataType.OUT);
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Logc.d("history:handleMessage------");
                switch (msg.what) {
                    case MSG_FILL_DATA:
                        Logc.d("history:currentCmdInfo------MSG_FILL_DATA--" + (currentCmd == null));
                        // A null currentCmd means no command is in progress; commands queued
                        // meanwhile are picked up by a later MSG_FILL_DATA.
                        if (cmdQueue.size() > 0 && currentCmd == null) {
                            currentCmd = cmdQueue.remove(0);
                            try {
                                pendingPackets.addAll(splitIntoPackets(currentCmd));
                                handler.post(sendNextTask);
                            } catch (Exception ex) {
                                // A command that cannot be split is reported as error data and
                                // dropped, and the queue waits for the next MSG_FILL_DATA.
                                notifyFailure(new InitiatedException().setDescription("error data"));
                                currentCmd = null;
                                ex.printStackTrace();
                            }
                        }
                        break;
                }

            }
        };
    }

    private void sendNext() {
        if (!pendingPackets.isEmpty()) {
            DataInfo packet = pendingPackets.poll();
            // A missing characteristic and a refused write are reported with the same exception;
            // the rest of the command's packets are dropped and the queue moves on.
            if (characteristic != null
                    && bluetooth.writeCharacteristic(gatt, characteristic, packet.getBytes(), callbackWrapper)) {
                if (!pendingPackets.isEmpty()) {
                    handler.postDelayed(sendNextTask, writeInterval);
                } else {

                    currentCmd = null;
                    handler.sendEmptyMessage(MSG_FILL_DATA);
                }
            } else {
                notifyFailure(new OtherException("Write on null characteristic"));
                pendingPackets.clear();
                currentCmd = null;
                handler.sendEmptyMessage(MSG_FILL_DATA);
            }
        }
    }

    @Override
    public void onSuccess(byte[] data, int extra) {
    }

    /**
     * Reports the failure to the current command and frees currentCmd, without asking for the next
     * command.
     */
    @Override
    public void onFailure(BleException con) {
        handler.removeMessages(MSG_TIMEOUT);
        notifyFailure(con);
        currentCmd = null;
    }

    private void notifyFailure(BleException error) {
        if (currentCmd != null && currentCmd.getCallback() != null) {
            currentCmd.getCallback().onFailure(error.setTag(currentCmd));
        }
    }

    @Override
    public void reset() {
        stop();
    }

    /**
     * Also empties pendingPackets, so no further packet of the current command is written after
     * stopping.
     */
    @Override
    public void stop() {
        super.stop();
        pendingPackets.clear();
    }
}

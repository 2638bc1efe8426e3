/*
 * Sends queued write commands over a GATT characteristic one at a time, each split into packets of
 * up to 20 bytes. enqueue adds a command to cmdQueue and posts MSG_FILL_DATA. The handler then
 * takes a command only while currentCmd is null, fills pendingPackets and schedules sendNextTask.
 * Each write result comes back through onSuccess or onFailure, which send the next packet, retry
 * the head packet, or end the command and post MSG_FILL_DATA again. MSG_TIMEOUT, the write
 * callbacks and stop all change the same pendingPackets and currentCmd.
 */
package com.calsalio.bluetoothoperate.pipe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.common.DataType;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.exception.InitiatedException;
import com.calsalio.bluetoothbase.exception.OtherException;
import com.calsalio.bluetoothbase.exception.TimeoutException;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.mode.DataInfo;
import com.calsalio.log.Logc;

import java.util.LinkedList;
import java.util.Queue;

public class WritePipe extends Pipe {
    /**
     * Packets of the in-flight command. The head stays queued until its write succeeds, so a retry
     * resends the same packet.
     */
    protected Queue<DataInfo> pendingPackets = new LinkedList<>();
    /**
     * The packet that is currently being sent.
     */
    private DataInfo currentPacket;


    /**
     * Must be constructed on a thread that has a Looper, because the handler is bound to
     * Looper.myLooper() and every queued step runs on it.
     */
    public WritePipe(UuidPacket packet) {
        super(packet);
        // Written packets are tagged as outgoing data for the shared callbackWrapper.
        callbackWrapper.setDataType(DataType.OUT);
        //主求发送超时初始化
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Logc.d("history:handleMessage------");
                switch (msg.what) {
                    case MSG_TIMEOUT:
                        //指令超时
                        Logc.d("history:time out------");
                        // The error is reported before currentCmd is cleared, so notifyError can
                        // still tag it with the timed-out command and reach that command's
                        // callback. The queued packets are then dropped and the next command is
                        // started.
                        notifyError(new TimeoutException());
                        pendingPackets.clear();
                        currentCmd = null;
                        handler.sendEmptyMessage(MSG_FILL_DATA);
                        break;
                    case MSG_FILL_DATA:
                        // 取出下一条指令并拆包发送
                        Logc.d("history:currentCmdInfo------MSG_FILL_DATA--" + (currentCmd == null));
                        // A command starts only when none is in flight, so extra MSG_FILL_DATA
                        // messages are harmless.
                        if (cmdQueue.size() > 0 && currentCmd == null) {
                            currentCmd = cmdQueue.remove(0);

                            try {
                                pendingPackets.addAll(splitIntoPackets(currentCmd));
                                // The first packet goes out 100 ms later through sendNextTask, so
                                // a paused pipe holds it back.
                                handler.postDelayed(sendNextTask, 100);
                                // Passes MSG_TIMEOUT to Pipe's sendCmdDelayed. onSuccess,
                                // onFailure and the failed-write path in sendNext remove that
                                // pending message.
                                sendCmdDelayed(currentCmd, MSG_TIMEOUT);
                            } catch (Exception e) {
                                //数据异常
                                notifyError(new InitiatedException().setDescription("error data"));
                                // Frees the slot so a later MSG_FILL_DATA can take another
                                // command.
                                currentCmd = null;
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Split the data of a CmdInfo into packets of at most 20 bytes.
     */
    protected Queue<DataInfo> splitIntoPackets(CmdInfo info) {
        Queue<DataInfo> result = new LinkedList<>();
        byte[] bytes = (byte[]) info.getTag();
        if (bytes == null) return result;
        byte[] realBytes = bytes;
        int offset = 0;
        while (true) {
            byte[] remainBytes = new byte[realBytes.length - offset];
            System.arraycopy(realBytes, offset, remainBytes, 0, realBytes.length - offset);

            byte[] tBytes;
            // 每包最多20字节
            if (remainBytes.length <= 20) {
                tBytes = new byte[remainBytes.length];
                System.arraycopy(remainBytes, 0, tBytes, 0, remainBytes.length);
                offset += remainBytes.length;
            } else {
                tBytes = new byte[20];
                System.arraycopy(realBytes, offset, tBytes, 0, 20);
                offset += 20;
            }

            DataInfo packet = new DataInfo();
            packet.setBytes(tBytes);
            // Every packet gets the command's send count, which sendNext and onFailure use as its
            // attempt budget.
            packet.setCount(info.getSendCount());
            result.offer(packet);
            // The test comes after the first packet is added, so a zero-length tag still yields
            // one empty packet, while a null tag yields an empty queue.
            if (offset >= realBytes.length) {
                break;
            }
        }

        return result;
    }

    /**
     * Adding the command is not enough on its own; MSG_FILL_DATA is what starts it if the pipe is
     * idle.
     */
    public void enqueue(CmdInfo info) {
        // Commands without tag bytes are rejected here, so splitIntoPackets never sees a null tag
        // from this path.
        if (info == null || info.getTag() == null) {
            throw new IllegalArgumentException("Illegal CmdInfo!");
        }

        cmdQueue.add(info);
        handler.sendEmptyMessage(MSG_FILL_DATA);

    }

    protected Runnable sendNextTask = new Runnable() {
        @Override
        public void run() {
            Logc.d("history:isPauseTask" + (paused));
            // While paused, the head packet stays in pendingPackets and nothing is written; the
            // task must be posted again to continue.
            if (paused) return;
            sendNext();
        }
    };

    private void sendNext() {
        if (!pendingPackets.isEmpty()) {
            // Set the current packet
            currentPacket = pendingPackets.peek();
            // Each attempt uses up one of the packet's count, and onFailure retries only while
            // some count is left.
            currentPacket.decrementCount();
            // A null characteristic or a refused write ends the whole command at once with no
            // retry. The error is reported, its packets and timeout are dropped, and the next
            // command is started.
            if (characteristic == null
                    || !bluetooth.writeCharacteristic(gatt, characteristic, currentPacket.getBytes(), callbackWrapper)) {
                notifyError(new OtherException("Write on null characteristic"));
                pendingPackets.clear();
                currentCmd = null;
                handler.removeMessages(MSG_TIMEOUT);
                handler.sendEmptyMessage(MSG_FILL_DATA);
            }
        }
    }

    @Override
    public void onSuccess(byte[] data, int type) {
        // Drops the packet just confirmed, which is the head that sendNext peeked.
        pendingPackets.remove();
        if (!pendingPackets.isEmpty()) {
            handler.post(sendNextTask);
        } else {
            // The last packet is done. Report success, drop the MSG_TIMEOUT and ask for the next
            // command.
            if (currentCmd.getCallback() != null) {
                currentCmd.getCallback().onSuccess(currentCmd, type);
            }
            currentCmd = null;
            handler.removeMessages(MSG_TIMEOUT);
            handler.sendEmptyMessage(MSG_FILL_DATA);
        }
    }

    @Override
    public void onFailure(BleException exception) {
        // The timeout is removed on both branches. A retry reposts sendNextTask, which peeks the
        // same head packet because nothing was removed.
        handler.removeMessages(MSG_TIMEOUT);
        // Try to resend the packet, if they are any retries left.
        if (currentPacket != null && currentPacket.getCount() > 0) {
            handler.post(sendNextTask);
        } else {
            // With no attempts left, the error goes to the command's callback and the command is
            // abandoned.
            notifyError(exception);
            pendingPackets.clear();
            currentCmd = null;
            handler.sendEmptyMessage(MSG_FILL_DATA);
        }
    }

    private void notifyError(BleException exception) {
        // Does nothing when no command is in flight, such as after a timeout or failure has
        // already cleared currentCmd.
        if (currentCmd != null && currentCmd.getCallback() != null) {
            currentCmd.getCallback().onFailure(exception.setTag(currentCmd));
        }
    }

    @Override
    public void reset() {
        // Reset is the same as stop here.
        stop();
    }

    @Override
    public void stop() {
        // Also drops the in-flight command's packets after the base Pipe stop.
        super.stop();
        pendingPackets.clear();
    }
}

/*
 * Reassembles a frame that may arrive split over several chunks, then hands it to buildCmdInfo. A
 * chunk starting with 0x3A, when nothing is pending, opens a frame: its bytes 1 and 2 give the
 * frame length. Later chunks are appended to the shared buffer until receivedLength reaches
 * frameLength. The finished frame is copied out, and receivedLength is reset for the next one.
 */
package com.calsalio.bind.logic.api.bind.modules.ble_wifi.parser;

import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.parser.HetOpenPlatformParser;
import com.calsalio.log.Logc;

/**
 * <p>
 *     解析数据类 没用校验crc
 * </p>
 */
public class HetBluetoothParserNoCrc extends HetOpenPlatformParser {

    /**
     * Delegates to parse, so the result is a CmdInfo or null.
     */
    @Override
    public Object unpack(byte[] data) {
        return parse(data);
    }

    @Override
    public CmdInfo parse(byte[] data)
    {
        if(null==data || data.length==0)
            return null;
        byte[] copyByte=null;
        // A continuation chunk goes right after the bytes already held, but only if the buffer
        // allocated for the frame still has room for it.
        if(0!=receivedLength && buffer!=null && buffer.length >= receivedLength+data.length)
            System.arraycopy(data, 0, buffer, receivedLength, data.length);
        //第一次发送
        else if(0x3A==data[0] && 0==receivedLength)
        {
            if(data.length<3)
                return null;
            byte[] dataLenBytes=new byte[2];
            dataLenBytes[0]=data[1];
            dataLenBytes[1]=data[2];
            // Bytes 1 and 2 are a big-endian count, plus 3 for the marker and the two length
            // bytes. For example, 0x3A 0x00 0x0A gives 13; a first chunk of 8 bytes then waits,
            // and a 5-byte follow-up completes it.
            frameLength=(ConvertUtil.bytesToIntBigEndian(dataLenBytes)+3);
            // A first chunk longer than the length it declares is dropped.
            if(frameLength<data.length)
                return null;
            buffer=new byte[frameLength];
            System.arraycopy(data, 0, buffer, 0, data.length);
        }
        receivedLength += data.length;
        // Wait for the remaining chunks while a stored frame is still incomplete.
        if(receivedLength<frameLength && (receivedLength>data.length || 0x3A==data[0]))
            return null;
        copyByte=new byte[receivedLength];
        if(buffer!=null && buffer.length >= copyByte.length)
            System.arraycopy(buffer, 0, copyByte, 0, copyByte.length);
            // This reset runs whether or not the copy above happened, so the next 0x3A chunk
            // always starts a fresh frame.
            receivedLength=0;
        Logc.d("receive data:"+ HexUtil.encodeHexStr(copyByte));
        if(copyByte.length<6)
            return null;

        // Offsets 4 and 5 must exist, hence the six-byte minimum above; they go to buildCmdInfo
        // together with the whole frame.
        byte[] b ={copyByte[4],copyByte[5]};
        return buildCmdInfo(copyByte, b);
    }
}

/*
 * Reassembles frames that arrive in fragments and checks their tag, length field and CRC. It
 * decrypts the body through a Crypt when encryption is on, and turns each frame into a
 * HetOpenPlatformCmdInfo; encode encrypts outgoing commands the same way. The reassembly state
 * (buffer, receivedLength) persists between parse calls, so fragments of two streams fed to one
 * instance would be mixed. Encryption is switched on or off only by an incoming requestCode32
 * frame, and frames whose command code matches isSpecialCmd are never encrypted or decrypted.
 */
package com.calsalio.bluetoothoperate.parser;

import com.calsalio.bluetoothbase.callback.parser.Crypt;
import com.calsalio.bluetoothbase.callback.parser.Parser;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothoperate.common.CmdConstant;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.mode.HetOpenPlatformCmdInfo;
import com.calsalio.bluetoothoperate.utils.CRCUtil;
import com.calsalio.log.Logc;

import java.util.Arrays;

public class HetOpenPlatformParser implements Parser{
    /**
     * Bytes gathered so far for the current frame; zero means the next fragment must start a new
     * frame.
     */
    protected int receivedLength = 0;
    protected int frameLength = 1024;
    protected  byte[] buffer  = new byte[frameLength];
    private boolean encryptEnabled = false;

    private Crypt crypt;

    @Override
    public byte[] pack(Object bytes) {
        return encode((CmdInfo) bytes);
    }

    @Override
    public Object unpack(byte[] bytes) {
        return parse(bytes);
    }

    public HetOpenPlatformParser(){

    }
    public HetOpenPlatformParser(Crypt crypt){
        this.crypt = crypt;
    }

    /**
     * Bytes 4 and 5 hold the command code, and these four response codes pass unencrypted in both
     * directions; anything shorter than 6 bytes is not special.
     */
    public boolean isSpecialCmd(byte[] cmd) {
        boolean falg = false;
        if (cmd != null && cmd.length >= 6) {
            byte[] cmdCode = new byte[] {cmd[4], cmd[5]};
            if (Arrays.equals(cmdCode, CmdConstant.HetCmdConstant.responseCode50)
                    ||Arrays.equals(cmdCode, CmdConstant.HetCmdConstant.responseCode66)
                    ||Arrays.equals(cmdCode, CmdConstant.HetCmdConstant.responseCode67)
                    ||Arrays.equals(cmdCode, CmdConstant.HetCmdConstant.responseCode68)) {
                falg = true;
            }
        }
        return falg;
    }

    private boolean isValidFrame(byte bytes[]) {
        boolean isValidFrame = true;
        // Example: a 10-byte frame is valid when byte 0 is the frame tag, bytes 1-2 read 7 and
        // byte 9 equals the CRC of bytes 1 to 8.
        if (bytes != null && bytes.length >= 7) {
            byte[] cmd= new byte[bytes.length - 2];
            System.arraycopy(bytes, 1, cmd, 0, bytes.length - 2);
            if (bytes[0] != CmdConstant.HetCmdConstant.frameTag
                    || (bytes.length - 3) != ConvertUtil.bytesToIntBigEndian(new byte[] {bytes[1], bytes[2]}) //第2,3个字节标识长度,这里获取的长度，是指接收到的数组不包括1 字节的crc,2个字节的len的实际長度
                    || bytes[bytes.length - 1] != CRCUtil.calculateCrc(cmd)) {
                isValidFrame = false;
            }
        } else {
            isValidFrame = false;
        }
        return isValidFrame;
    }



    /**
     * Returns null until the fragments gathered so far form one valid frame. The count is reset
     * after a valid frame, or when a fragment can be neither appended nor start a frame.
     */
    public CmdInfo parse(byte[] data) {
        HetOpenPlatformCmdInfo cmdInfo = null;
        if (data != null) {
            // A fragment is appended only while a frame is in progress and it fits; a fragment
            // that starts with the frame tag is still treated as data here.
            if (receivedLength != 0 && buffer.length >= receivedLength + data.length) {
                System.arraycopy(data, 0, buffer,receivedLength, data.length);

            } else if (receivedLength == 0 && data.length >= 3 && data[0] == CmdConstant.HetCmdConstant.frameTag) {
                // Total frame size is the length field plus the tag and the two length bytes: a
                // field of 37 gives a 40-byte buffer, and fragments of 20 and 20 complete it on
                // the second call.
                int length = ConvertUtil.bytesToIntBigEndian(new byte[]{data[1], data[2]}) + 3;
                // A first fragment longer than its declared frame is dropped without changing any
                // state.
                if (length < 3 || data.length > length) {
                    return cmdInfo;
                }
                frameLength = length;
                buffer = new byte[frameLength];
                System.arraycopy(data, 0, buffer, 0, data.length);
            } else {
                // An overflowing fragment, or one that cannot start a frame, is dropped and the
                // partial frame discarded. A complete frame that failed validation keeps its
                // count, so the next fragment lands here and is dropped as well.
                receivedLength = 0;
                return cmdInfo;
            }
            receivedLength += data.length;

            // The frame is copied out so the result handed on does not share the reassembly
            // buffer.
            byte[] decryptBuffer = new byte[receivedLength];
            if (buffer.length >= decryptBuffer.length) {
                System.arraycopy(buffer, 0, decryptBuffer, 0, decryptBuffer.length);
            }

            if (isValidFrame(decryptBuffer)) {
                receivedLength = 0;
                // Decryption comes after the CRC check because the CRC was computed over the
                // encrypted bytes.
                if(crypt != null &&encryptEnabled && !isSpecialCmd(decryptBuffer)) {
                    crypt.decrypt(decryptBuffer);
                }
                Logc.i("receive data:" + HexUtil.encodeHexStr(decryptBuffer));
                cmdInfo = buildCmdInfo(decryptBuffer, new byte[] {decryptBuffer[4], decryptBuffer[5]});
            }
        }
        return cmdInfo;
    }

    /**
     * Extra gets the whole frame and tag bytes 0-5, including the command code. Data gets bytes 6
     * to length-2, without the CRC, and is set only when there is at least one payload byte.
     */
    protected HetOpenPlatformCmdInfo buildCmdInfo(byte[] decryptBuffer, byte[] cmdNumber) {
        HetOpenPlatformCmdInfo cmdInfo = null;
        if (decryptBuffer != null && cmdNumber != null) {
            cmdInfo = new HetOpenPlatformCmdInfo();
            cmdInfo.setExtra((Object) decryptBuffer);
            // A requestCode32 frame with a non-zero first payload byte turns encryption on for
            // every later frame in both directions; any other requestCode32 frame turns it off.
            if (Arrays.equals(cmdNumber, CmdConstant.HetCmdConstant.requestCode32)) {
                if (decryptBuffer.length > 7 && decryptBuffer[6] != 0x00) {
                    encryptEnabled = true;
                } else {
                    encryptEnabled = false;
                }
            }
            byte temp[] = new byte[6];
            System.arraycopy(decryptBuffer, 0, temp, 0, temp.length);
            cmdInfo.setTag(temp);
            if (decryptBuffer.length > 7) {
                temp = new byte[decryptBuffer.length - 7];
                System.arraycopy(decryptBuffer, 6, temp, 0, temp.length);
                cmdInfo.setData(temp);
            }
            cmdInfo.setCmd(ConvertUtil.bytesToIntBigEndian(cmdNumber));
        }
        return cmdInfo;
    }


    /**
     * Replaces the command's tag with the encrypted frame. Any exception, such as a missing Crypt
     * while encryption is on, makes this return null.
     */
    public byte[] encode(CmdInfo data) {
        byte[] result = null;
        try {
            // The tag holds the full outgoing frame, and its bytes 4-5 decide whether it goes out
            // unencrypted.
            if(encryptEnabled
                    && !isSpecialCmd((byte[]) data.getTag())) {
                result = crypt.encrypt((byte[]) data.getTag());
                data.setTag((Object) result);
            } else {
                result = (byte[]) data.getTag();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public void setCrypt(Crypt crypt) {
        this.crypt = crypt;
    }

    public Crypt getCrypt() {
        return crypt;
    }
}

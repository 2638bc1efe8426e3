/*
 * Builds one frame of the newer protocol: header byte, two-byte length, protocol version, two-byte
 * command flag, payload and a trailing checksum byte from CRCUtil. The constructor fills header
 * and version from CmdConstant, and the setters or the nested Builder set the version, command
 * flag and payload. assembleCommand computes the length field and checksum itself, so a value
 * passed to setDataLength is overwritten. Builder wraps these IHetCmdAssemble calls so a frame can
 * be built in one chain.
 */
package com.calsalio.bluetoothoperate.assemble;

import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothoperate.common.CmdConstant;
import com.calsalio.bluetoothoperate.listener.IHetCmdAssemble;
import com.calsalio.bluetoothoperate.utils.CRCUtil;

import java.nio.ByteBuffer;

/**
 * @desc  命令组合类
 *      byte[] cmd = new HetCmdAssemble.Builder()
 .protocolVersion((byte) 0x01)
 .commandFlag(new byte[] {(byte) 0x02, 0x00})
 .data(new byte[] {(byte) 0x02, 0x00})
 .assemble();
 */

public class HetCmdAssemble extends BaseCmdAssemble implements IHetCmdAssemble{
    /**
     * 帧头
     */
    private byte header;

    /**
     * 数据长度(短字符)
     */
    private byte[] dataLength;

    /**
     * 协议版本号
     */
    private byte protocolVersion;

    /**
     * 命令标识(短字符)
     */
    private byte[] commandFlag;

    public HetCmdAssemble(){
        header = CmdConstant.HetCmdConstant.frameTag;
        protocolVersion = CmdConstant.HetCmdConstant.version;
    }

    @Override
    public void setDataLength(byte[] dataLength) {
        if(dataLength!=null){
            this.dataLength = dataLength.clone();
        }
    }

    @Override
    public void setProtocolVersion(byte protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    @Override
    public void setCommandFlag(byte[] commandFlag) {
        if(commandFlag!=null){
            this.commandFlag = commandFlag.clone();
        }
    }

    @Override
    public byte[] assembleCommand() {
        int length;
        if(data!=null){
            // 7 counts header, two length bytes, version, two command-flag bytes and one checksum
            // byte; the length field leaves out the header and itself (length-3). Example: a
            // 2-byte payload gives a 9-byte frame whose length field holds 6.
            length =7+data.length;
            dataLength = ConvertUtil.intToBytesBigEndian(length-3,2);
        }else{
            length = 7;
            dataLength = ConvertUtil.intToBytesBigEndian(length-3,2);
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(length);
        byteBuffer.put(header);
        byteBuffer.put(dataLength);
        byteBuffer.put(protocolVersion);
        // commandFlag must be exactly two bytes for the fields to fill the buffer exactly; when it
        // was never set, two zero bytes are written.
        if(commandFlag!=null){
            byteBuffer.put(commandFlag);
        }else{
            byteBuffer.put(new byte[]{0,0});
        }
        if(data!=null){
            byteBuffer.put(data);
        }else{
            byteBuffer.put(new byte[]{});
        }

        // The checksum covers everything after the header and before the checksum byte: length-2
        // bytes starting at index 1, which for the 9-byte example are bytes 1 through 7.
        byte[] buffer = new byte[length-2];
        System.arraycopy(byteBuffer.array(),1,buffer,0,length-2);
        crc = CRCUtil.calculateCrc(buffer);
        // This fills the last free position, so the returned backing array is the complete frame.
        byteBuffer.put(crc);

        return byteBuffer.array();
    }

    public static class Builder {
        private IHetCmdAssemble assemble;
        public Builder(){
            assemble = new HetCmdAssemble();
        }
        public Builder protocolVersion(byte version){
            assemble.setProtocolVersion(version);
            return this;
        }
        public Builder commandFlag(byte[] cmd){
            assemble.setCommandFlag(cmd);
            return this;
        }

        public Builder data(byte[] data){
            assemble.setData(data);
            return this;
        }

        public byte[] assemble(){
            return assemble.assembleCommand();
        }
    }

}

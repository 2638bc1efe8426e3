/*
 * Builds one frame of the older protocol: start tag, message type between two zero bytes, version,
 * subtype, two-byte command flag, target address, flags, source address, two-byte length, payload
 * and end tag. The constructor sets defaults (message type and subtype 0, flags 0x14, tags and
 * version from CmdConstant), and the nested Builder or the setters override them. assembleCommand
 * computes the length field and writes the fields in that order. Target and source address have no
 * default, so both must be set before assembling. The finished frame is logged in hex through Logc
 * before it is returned.
 */
package com.calsalio.bluetoothoperate.assemble;

import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothoperate.common.CmdConstant;
import com.calsalio.bluetoothoperate.listener.IHetCmdAssemble;
import com.calsalio.log.Logc;

import java.nio.ByteBuffer;

/**
 * @desc  组合老协议
 */

public class HetOldCmdAssemble extends BaseCmdAssemble implements IHetCmdAssemble{
    /**
     * 帧头
     */
    private byte header;

    /**
     * 数据长度(短字符)
     */
    private byte[] dataLength;

    /**
     * 报文类型
     */
    private byte messageType;

    /**
     * 协议版本号
     */
    private byte protocolVersion;

    /**
     * 报文子类型
     */
    private byte subType;

    /**
     * 命令标识(短字符)
     */
    private byte[] commandFlag;

    /**
     * 目的地址
     */
    private byte[] targetAddress;

    /**
     * 报文标记
     */
    private byte flags;

    /**
     * 源地址
     */
    private byte[] sourceAddress;

    /**
     * 结束标志
     */
    private byte endFlag;

    public HetOldCmdAssemble(){
        header = CmdConstant.HetOldCmdConstant.oldTagPrimary;
        messageType = 0x00;
        protocolVersion = CmdConstant.HetOldCmdConstant.oldVersion;
        subType = 0x00;
        flags = 0x14;
        endFlag = CmdConstant.HetOldCmdConstant.oldTagSecondary;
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
            // 25 covers the twelve fixed bytes (eight before the target address, then flags, two
            // length bytes and the end tag) plus 13 bytes for target and source address together.
            // Unlike the newer protocol, the length field carries the whole frame size, so a
            // 3-byte payload gives 28.
            length = 25+data.length;
            dataLength = ConvertUtil.intToBytesBigEndian(length,2);
        }else{
            length = 25;
            dataLength = ConvertUtil.intToBytesBigEndian(25,2);
        }

        // The two addresses must add up to 13 bytes and commandFlag must be two bytes so that the
        // end tag lands in the last position.
        ByteBuffer byteBuffer = ByteBuffer.allocate(length);
        byteBuffer.put(header);
        byteBuffer.put((byte) 0x00);
        byteBuffer.put(messageType);
        byteBuffer.put((byte) 0x00);
        byteBuffer.put(protocolVersion);
        byteBuffer.put(subType);
        if(commandFlag!=null){
            byteBuffer.put(commandFlag);
        }else{
            byteBuffer.put(new byte[]{0,0});
        }
        // Throws NullPointerException if targetAddress was never set; the same holds for
        // sourceAddress below.
        byteBuffer.put(targetAddress);
        byteBuffer.put(flags);
        byteBuffer.put(sourceAddress);
        // Here the length field comes after the addresses, not right after the header as in
        // HetCmdAssemble.
        byteBuffer.put(dataLength);
        if(data!=null){
            byteBuffer.put(data);
        }else{
            byteBuffer.put(new byte[]{});
        }
        // The end tag closes the frame, and this format writes no checksum.
        byteBuffer.put(endFlag);

        Logc.d("send packet:"+ HexUtil.encodeHexStr(byteBuffer.array()));
        return byteBuffer.array();
    }

    public void setMessageType(byte messageType) {
        this.messageType = messageType;
    }

    public void setSubType(byte subType) {
        this.subType = subType;
    }

    /**
     * Stores a copy, so later changes to the caller's array don't alter the frame; a null argument
     * throws NullPointerException, unlike the null-tolerant setCommandFlag.
     */
    public void setTargetAddress(byte[] targetAddress) {
        this.targetAddress = targetAddress.clone();
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public void setSourceAddress(byte[] sourceAddress) {
        this.sourceAddress = sourceAddress.clone();
    }

    public void setEndFlag(byte endFlag) {
        this.endFlag = endFlag;
    }

    /**
     * 命令组合类(各种参数组合方式)
     */
    public static class Builder {
        /**
         * Typed as the concrete class rather than IHetCmdAssemble so that old-protocol setters
         * such as setTargetAddress can be called.
         */
        private HetOldCmdAssemble assemble;
        public Builder(){
            assemble = new HetOldCmdAssemble();
        }

        public Builder flags(byte flags){
            assemble.setFlags(flags);
            return this;
        }

        public Builder targetAddress(byte[] targetAddress){
            assemble.setTargetAddress(targetAddress);
            return this;
        }

        public Builder sourceAddress(byte[] sourceAddress){
            assemble.setSourceAddress(sourceAddress);
            return this;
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

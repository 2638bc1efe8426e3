package com.calsalio.udp.wifi.packet.factory.vopen;

import com.calsalio.udp.wifi.model.PacketModel;
import com.calsalio.udp.wifi.packet.PacketUtils;

/**
 * Builds open-platform (version 0x0B) packets to broadcast, under the sequence id set last.
 */
public class GenerateOpenPacket {

    private String seqId;

    public void setSeqId(String seqId) {
        this.seqId = seqId;
    }

    public PacketModel createPacket(short command) {
        PacketModel packet = new PacketModel();
        packet.setVersion(PacketUtils.VERSION_OPEN);
        packet.setCommand(command);
        packet.setSeqId(seqId);
        return packet;
    }
}

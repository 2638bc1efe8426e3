/*
 * Holds the service, characteristic and optional descriptor UUID strings that
 * Pipe.bindCharacteristic resolves; the setters return this for chaining.
 */
package com.calsalio.bluetoothoperate.pipe;

public class UuidPacket {
    private String serviceUuid;
    private String characteristicUuid;
    private String descriptorUuid;

    public String getServiceUuid() {
        return serviceUuid;
    }
    /**
     * All three UUIDs start null, so isInvalid is true until the service and characteristic are
     * set.
     */
    public UuidPacket(){

    }
    public UuidPacket(String serviceUuid, String characteristicUuid, String descriptorUuid) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.descriptorUuid = descriptorUuid;
    }

    public UuidPacket setServiceUuid(String serviceUuid) {
        this.serviceUuid = serviceUuid;
        return this;
    }

    public String getCharacteristicUuid() {
        return characteristicUuid;
    }

    public UuidPacket setCharacteristicUuid(String characteristicUuid) {
        this.characteristicUuid = characteristicUuid;
        return this;
    }

    public String getDescriptorUuid() {
        return descriptorUuid;
    }

    public UuidPacket setDescriptorUuid(String descriptorUuid) {
        this.descriptorUuid = descriptorUuid;
        return this;
    }

    /**
     * The descriptor is not checked here; Pipe skips its lookup when it is null or empty.
     */
    public boolean isInvalid() {
        return serviceUuid == null || serviceUuid.isEmpty()
                || characteristicUuid == null || characteristicUuid.isEmpty();
    }
}

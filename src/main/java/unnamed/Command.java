package unnamed;

/**
 * A command frame for the audio-jack device: two bytes of type (high byte first), one byte of data
 * length, the data, then a checksum byte, the low byte of the sum of all bytes before it. The
 * device answers in the same frame, so byte 1 of a reply is its type and byte 3 its first data
 * byte.
 */
public class Command {

    private final short type;
    private final byte[] data;

    public Command(short type, byte... data) {
        this.type = type;
        this.data = data;
    }

    public byte[] toBytes() {
        byte[] bytes = new byte[data.length + 4];
        bytes[0] = (byte) (type >> 8);
        bytes[1] = (byte) type;
        bytes[2] = (byte) data.length;
        System.arraycopy(data, 0, bytes, 3, data.length);
        bytes[bytes.length - 1] = checksum(bytes, bytes.length - 1);
        return bytes;
    }

    /**
     * The low byte of the sum of the first count bytes.
     */
    static byte checksum(byte[] bytes, int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += bytes[i] & 0xFF;
        }
        return (byte) sum;
    }
}

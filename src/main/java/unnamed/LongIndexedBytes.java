package unnamed;

/**
 * A byte store addressed by long indices, so it may hold more than an array can. The bytes live in
 * chunks of CHUNK_SIZE; a new store holds zeros.
 */
public class LongIndexedBytes {

    static final int CHUNK_SIZE = 1 << 20;

    private final long length;
    private final byte[][] chunks;

    public LongIndexedBytes(long length) {
        if (length < 0) {
            throw new IllegalArgumentException("length < 0: " + length);
        }
        this.length = length;
        int count = (int) ((length + CHUNK_SIZE - 1) / CHUNK_SIZE);
        chunks = new byte[count][];
        for (int i = 0; i < count; i++) {
            long rest = length - (long) i * CHUNK_SIZE;
            chunks[i] = new byte[(int) Math.min(rest, CHUNK_SIZE)];
        }
    }

    public byte get(long index) {
        checkIndex(index);
        return chunks[(int) (index / CHUNK_SIZE)][(int) (index % CHUNK_SIZE)];
    }

    public void set(long index, byte value) {
        checkIndex(index);
        chunks[(int) (index / CHUNK_SIZE)][(int) (index % CHUNK_SIZE)] = value;
    }

    private void checkIndex(long index) {
        if (index < 0 || index >= length) {
            throw new IndexOutOfBoundsException("index " + index + ", length " + length);
        }
    }
}

/*
 * Runs the And, Or and Xor tasks over a range that straddles a chunk boundary and checks that they
 * write only the half-open range [from, to). It also checks that NotTask turns 1 into 0 and 0 into
 * 1, that an index past the end throws, and that UsageCounter never goes below zero.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * And/Or/Xor/Not tasks over a range of LongIndexedBytes.
 */
public class LogicTasksTest {

    @Test
    public void tasksWriteTheirRangeOnlyAcrossChunks() {
        // Eight bytes past one chunk, so the data spans two chunks.
        long length = LongIndexedBytes.CHUNK_SIZE + 8;
        LongIndexedBytes a = new LongIndexedBytes(length);
        LongIndexedBytes b = new LongIndexedBytes(length);
        // The range from CHUNK_SIZE-4 to CHUNK_SIZE+4 covers eight indices, four on each side of
        // the boundary.
        long from = LongIndexedBytes.CHUNK_SIZE - 4;
        long to = LongIndexedBytes.CHUNK_SIZE + 4;
        // The inputs are also set at from-1 and at to, so a zero in the result there proves those
        // positions were not written.
        for (long i = from - 1; i <= to; i++) {
            a.set(i, (byte) 0b1100);
            b.set(i, (byte) 0b1010);
        }
        LongIndexedBytes and = new LongIndexedBytes(length);
        LongIndexedBytes or = new LongIndexedBytes(length);
        LongIndexedBytes xor = new LongIndexedBytes(length);
        new AndTask(a, from, to, and, b).run();
        new OrTask(a, from, to, or, b).run();
        new XorTask(a, from, to, xor, b).run();
        for (long i = from; i < to; i++) {
            // 1100 AND 1010 = 1000, OR = 1110, XOR = 0110.
            assertEquals(0b1000, and.get(i));
            assertEquals(0b1110, or.get(i));
            assertEquals(0b0110, xor.get(i));
        }
        assertEquals(0, and.get(from - 1));
        assertEquals(0, or.get(to));

        LongIndexedBytes bits = new LongIndexedBytes(length);
        bits.set(from, (byte) 1);
        LongIndexedBytes not = new LongIndexedBytes(length);
        // The range [from, from+2) leaves from+2 untouched, so it stays 0.
        new NotTask(bits, from, from + 2, not).run();
        assertEquals(0, not.get(from));
        assertEquals(1, not.get(from + 1));
        assertEquals(0, not.get(from + 2));

        try {
            // Index length-1 is valid, but the range reaches length, one past the end.
            new NotTask(bits, length - 1, length + 1, not).run();
            fail("index past the end");
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void usageCounterStopsAtZero() {
        // Subtracts the current total, resetting the static counter that other tests may have
        // changed.
        UsageCounter.subtract(UsageCounter.getTotal());
        UsageCounter.add(3);
        // 3 minus 5 would be -2; the assertion expects the total to stop at 0.
        UsageCounter.subtract(5);
        assertEquals(0, UsageCounter.getTotal());
    }
}

/*
 * Writes 1 - a[i] into result for each index from startIndex up to endIndex (exclusive), so 0
 * becomes 1 and 1 becomes 0.
 */
package unnamed;

class NotTask implements Runnable {
  final LongIndexedBytes a;
  final long startIndex;
  final long endIndex;
  final LongIndexedBytes result;

  NotTask(LongIndexedBytes a, long startIndex, long endIndex, LongIndexedBytes result) {
    this.a = a;
    this.startIndex = startIndex;
    this.endIndex = endIndex;
    this.result = result;
  }

  public void run() {
    for (long i = startIndex; i < endIndex; i++) {
      result.set(i, (byte) (1 - a.get(i)));
    }
  }
}

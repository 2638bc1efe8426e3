/*
 * Writes a[i] & b[i] into result for every index from startIndex up to but not including endIndex;
 * if startIndex >= endIndex, nothing is written.
 */
package unnamed;

class AndTask implements Runnable {
  final LongIndexedBytes a;
  final long startIndex;
  final long endIndex;
  final LongIndexedBytes result;
  final LongIndexedBytes b;

  AndTask(LongIndexedBytes a, long startIndex, long endIndex, LongIndexedBytes result, LongIndexedBytes b) {
    this.a = a;
    this.startIndex = startIndex;
    this.endIndex = endIndex;
    this.result = result;
    this.b = b;
  }

  public void run() {
    for (long i = startIndex; i < endIndex; i++) {
      result.set(i, (byte) (a.get(i) & b.get(i)));
    }
  }
}

/*
 * Keeps one static running total for the process. subtract clamps it at zero, so 3 minus 5 leaves
 * 0.
 */
package unnamed;

public class UsageCounter {

  private static long total = 0L;

  private UsageCounter() {
  }

  public static long getTotal() {
    return total;
  }


  public static void add(long i) {
    total += i;
  }

  public static void subtract(long i) {
    total -= i;

    if(total < 0) {
      total = 0;
    }
  }
}

/*
 * Assertion helpers that throw AssertionError when a check fails. The false and message-less
 * variants all route through assertTrueWithMessage into fail.
 */
package sm.assertion;

public class Preconditions {
  public static void fail(String message) {
    // A null message gives an AssertionError with no detail text.
    if (message == null) {
      throw new AssertionError();
    }
    throw new AssertionError(message);
  }

  public static void assertFalseWithMessage(String message, boolean expr) {
    assertTrueWithMessage(message, !expr);
  }

  public static void assertFalse(boolean expr) {
    assertFalseWithMessage(null, expr);
  }

  public static void assertTrueWithMessage(String message, boolean expr) {
    if (!expr) {
      fail(message);
    }
  }

  public static void assertTrue(boolean expr) {
    assertTrueWithMessage(null, expr);
  }
}

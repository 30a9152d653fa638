/*
 * Enumerates license states with fixed integer codes. fromCode finds a code by linear search over
 * values() and throws InvalidTokenException for any other code, such as 3.
 */
package sm.license2;

import auth.jws.error.InvalidTokenException;

public enum LicenseState {
  CANCEL(-1), PAYMENT_PENDING(0), PAYMENT_COMPLETE(1), FREE(2);

  public final int code;

  private LicenseState(int code) {
    this.code = code;
  }

  public static LicenseState fromCode(int code) throws InvalidTokenException {
    for (LicenseState state : LicenseState.values()) {
      if (state.code == code) {
        return state;
      }
    }
    throw new InvalidTokenException("Unrecognized LicenseState code: " + code);
  }

}

// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.util;

import java.io.IOException;

/**
 * Signals input that cannot be used. It is an IOException, so that methods declaring only
 * IOException may throw it.
 */
public class InvalidInputException extends IOException {

  public InvalidInputException (String s) {
    super (s);
  } // InvalidInputException

  public InvalidInputException (Exception ex) {
    super (ex);
  } // InvalidInputException
} // InvalidInputException

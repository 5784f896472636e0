// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.core;

/** A signer that cannot be found or trusted, or a check that failed. */
public class AuthenticationException extends Exception {

  public AuthenticationException (String s) {
    super (s);
  } // AuthenticationException
} // AuthenticationException

// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cms;

/** The certificate given is not one of a message's recipients. */
public class UnknownRecipientException extends Exception {

  public UnknownRecipientException (String s) {
    super (s);
  } // UnknownRecipientException
} // UnknownRecipientException

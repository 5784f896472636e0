// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.core;

/** An algorithm identifier that cannot be used where it is given. */
public class AlgorithmIdentifierException extends Exception {

  public AlgorithmIdentifierException (String s) {
    super (s);
  } // AlgorithmIdentifierException
} // AlgorithmIdentifierException

// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.core;

import oracle.security.crypto.asn1.ASN1ObjectID;

/** Algorithm identifiers. */
public class AlgID {

  /** DES in CBC mode, 1.3.14.3.2.7; its parameter is the IV. */
  public static final AlgorithmIdentifier desCBC =
    new AlgorithmIdentifier (new ASN1ObjectID (1, 3, 14, 3, 2, 7));
} // AlgID

// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.asn1;

import java.util.Vector;

/** A SEQUENCE, written with its elements in the order they were added. */
public class ASN1Sequence extends ASN1Constructed {

  public ASN1Sequence () {
    super (0x30, null);
  } // ASN1Sequence

  /** @param elements ASN1Objects, copied into the sequence. */
  public ASN1Sequence (Vector elements) {
    super (0x30, elements);
  } // ASN1Sequence
} // ASN1Sequence

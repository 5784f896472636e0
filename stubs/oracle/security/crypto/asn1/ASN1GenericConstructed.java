// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.asn1;

import java.util.Vector;

/** Elements under a constructed context tag [n], or any other constructed element that is read. */
public class ASN1GenericConstructed extends ASN1Constructed {

  /** @param elements ASN1Objects, copied; null gives none. */
  public ASN1GenericConstructed (Vector elements, int tag) {
    super (0xa0 | tag, elements);
  } // ASN1GenericConstructed

  boolean accepts (int tag) {
    return (tag & 0x20) != 0;
  } // accepts
} // ASN1GenericConstructed

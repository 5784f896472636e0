// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.asn1;

/** Content octets under a primitive context tag [n], or any other primitive element that is read. */
public class ASN1GenericPrimitive extends ASN1Primitive {

  /** The content octets of obj under the implicit tag [tag]. */
  public ASN1GenericPrimitive (ASN1Object obj, int tag) {
    super (0x80 | tag, ASN1Utils.contentsOf (obj));
  } // ASN1GenericPrimitive

  boolean accepts (int tag) {
    return (tag & 0x20) == 0;
  } // accepts
} // ASN1GenericPrimitive

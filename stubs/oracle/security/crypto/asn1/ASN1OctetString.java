// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;

/** An OCTET STRING. */
public class ASN1OctetString extends ASN1Primitive {

  public ASN1OctetString (byte[] value) {
    super (4, value);
  } // ASN1OctetString

  public ASN1OctetString (InputStream is) throws IOException {
    super (4, null);
    input (is);
  } // ASN1OctetString

  public byte[] getValue () {
    return value;
  } // getValue

  /** Reads an OCTET STRING and returns its octets. */
  public static byte[] inputValue (InputStream is) throws IOException {
    return new ASN1OctetString (is).getValue ();
  } // inputValue
} // ASN1OctetString

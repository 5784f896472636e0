// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.UnsyncByteArrayOutputStream;

/** An OCTET STRING. */
public class ASN1OctetString extends ASN1Primitive {

  public ASN1OctetString (byte[] value) {
    super (4, value);
  } // ASN1OctetString

  public ASN1OctetString (InputStream is) throws IOException {
    super (4, null);
    input (is);
  } // ASN1OctetString

  /** Also reads the constructed form of BER, whose parts are joined. */
  boolean accepts (int tag) {
    return tag == 4 || tag == 0x24;
  } // accepts

  public void input (InputStream is) throws IOException {
    super.input (is);
    if (tag == 0x24) {
      InputStream parts = new UnsyncByteArrayInputStream (value);
      UnsyncByteArrayOutputStream os = new UnsyncByteArrayOutputStream ();
      while (parts.available () > 0)
        os.write (inputValue (parts));
      tag = 4;
      value = os.toByteArray ();
    } // if
  } // input

  public byte[] getValue () {
    return value;
  } // getValue

  /** Reads an OCTET STRING and returns its octets. */
  public static byte[] inputValue (InputStream is) throws IOException {
    return new ASN1OctetString (is).getValue ();
  } // inputValue
} // ASN1OctetString

// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/** An INTEGER. */
public class ASN1Integer extends ASN1Primitive {

  public ASN1Integer (int value) {
    this (BigInteger.valueOf (value));
  } // ASN1Integer

  public ASN1Integer (BigInteger value) {
    super (2, value.toByteArray ());
  } // ASN1Integer

  public ASN1Integer (InputStream is) throws IOException {
    super (2, null);
    input (is);
  } // ASN1Integer

  public BigInteger getValue () {
    return new BigInteger (value);
  } // getValue

  public int intValue () {
    return getValue ().intValue ();
  } // intValue
} // ASN1Integer

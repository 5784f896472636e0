// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;

/** A NULL. */
public class ASN1Null extends ASN1Primitive {

  public ASN1Null () {
    super (5, new byte[0]);
  } // ASN1Null

  public ASN1Null (InputStream is) throws IOException {
    this ();
    input (is);
  } // ASN1Null
} // ASN1Null

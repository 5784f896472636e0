// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;

/** Reads a SET element by element, as ASN1SequenceInputStream reads a SEQUENCE. */
public class ASN1SetInputStream extends ASN1SequenceInputStream {

  public ASN1SetInputStream (InputStream is) throws IOException {
    super (is, 0x31);
  } // ASN1SetInputStream
} // ASN1SetInputStream

// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** An object with a DER encoding. */
public interface ASN1Object {

  /** Reads the object's whole element from the stream. */
  void input (InputStream is) throws IOException;

  /** Writes the object's whole element. */
  void output (OutputStream os) throws IOException;

  /** @return the length of the whole element, header included. */
  int length ();
} // ASN1Object

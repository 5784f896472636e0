// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.util;

import java.io.ByteArrayInputStream;

/** An input stream over a byte array. */
public class UnsyncByteArrayInputStream extends ByteArrayInputStream {

  public UnsyncByteArrayInputStream (byte[] buf) {
    super (buf);
  } // UnsyncByteArrayInputStream
} // UnsyncByteArrayInputStream

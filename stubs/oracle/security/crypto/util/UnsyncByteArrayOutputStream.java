// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.util;

import java.io.ByteArrayOutputStream;

/** An output stream that collects what is written into a byte array. */
public class UnsyncByteArrayOutputStream extends ByteArrayOutputStream {

  public UnsyncByteArrayOutputStream () {
  } // UnsyncByteArrayOutputStream

  public UnsyncByteArrayOutputStream (int size) {
    super (size);
  } // UnsyncByteArrayOutputStream
} // UnsyncByteArrayOutputStream

// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import oracle.security.crypto.util.UnsyncByteArrayOutputStream;

/**
 * A SET, written in DER order: its elements sorted by their encodings. A set read from a stream
 * is written again in the order it was read, so that its bytes stay as they were.
 */
public class ASN1Set extends ASN1Constructed {

  private boolean sorted = true;

  public ASN1Set () {
    super (0x31, null);
  } // ASN1Set

  public void input (InputStream is) throws IOException {
    super.input (is);
    sorted = false;
  } // input

  public void output (OutputStream os) throws IOException {
    if (!sorted) {
      super.output (os);
      return;
    } // if
    byte[][] encodings = new byte[elements.size ()][];
    int n = 0;
    for (int i = 0; i < encodings.length; i++) {
      UnsyncByteArrayOutputStream element = new UnsyncByteArrayOutputStream ();
      ((ASN1Object)elements.elementAt (i)).output (element);
      encodings[i] = element.toByteArray ();
      n += encodings[i].length;
    } // for
    Arrays.sort (encodings, (a, b) -> {
      for (int i = 0; i < a.length && i < b.length; i++)
        if (a[i] != b[i])
          return (a[i] & 0xff) - (b[i] & 0xff);
      return a.length - b.length;
    });
    ASN1Utils.writeHeader (os, tag, n);
    for (int i = 0; i < encodings.length; i++)
      os.write (encodings[i]);
  } // output
} // ASN1Set

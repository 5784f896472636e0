// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** An OBJECT IDENTIFIER; equal when the arcs are equal. */
public class ASN1ObjectID extends ASN1Primitive {

  /** @param arcs all the arcs, from the root. */
  public ASN1ObjectID (int... arcs) {
    this ((ASN1ObjectID)null, arcs);
  } // ASN1ObjectID

  /** @param arcs the arcs that follow those of base. */
  public ASN1ObjectID (ASN1ObjectID base, int... arcs) {
    super (6, null);
    ByteArrayOutputStream os = new ByteArrayOutputStream ();
    int i = 0;
    if (base == null) {
      putArc (os, arcs[0] * 40 + arcs[1]);
      i = 2;
    } else
      os.write (base.value, 0, base.value.length);
    for (; i < arcs.length; i++)
      putArc (os, arcs[i]);
    value = os.toByteArray ();
  } // ASN1ObjectID

  public ASN1ObjectID (InputStream is) throws IOException {
    super (6, null);
    input (is);
  } // ASN1ObjectID

  private static void putArc (ByteArrayOutputStream os, int arc) {
    for (int shift = 28; shift > 0; shift -= 7)
      if ((arc >>> shift) != 0)
        os.write (((arc >>> shift) & 0x7f) | 0x80);
    os.write (arc & 0x7f);
  } // putArc

  /** @return the dotted form, such as 1.2.840.113549.1. */
  public String toString () {
    StringBuffer sb = new StringBuffer ();
    long arc = 0;
    for (int i = 0; i < value.length; i++) {
      arc = (arc << 7) | (value[i] & 0x7f);
      if ((value[i] & 0x80) != 0)
        continue;
      if (sb.length () == 0) {
        long first = Math.min (arc / 40, 2);
        sb.append (first).append ('.').append (arc - 40 * first);
      } else
        sb.append ('.').append (arc);
      arc = 0;
    } // for
    return sb.toString ();
  } // toString
} // ASN1ObjectID

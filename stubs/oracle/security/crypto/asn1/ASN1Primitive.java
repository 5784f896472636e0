// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/** The common form of the primitive types: an identifier octet and the content octets. */
abstract class ASN1Primitive implements ASN1Object {

  int tag;
  byte[] value;

  ASN1Primitive (int tag, byte[] value) {
    this.tag = tag;
    this.value = value;
  } // ASN1Primitive

  /** Tells whether an element with this identifier octet can be read as this type. */
  boolean accepts (int tag) {
    return tag == this.tag;
  } // accepts

  public void input (InputStream is) throws IOException {
    int t = ASN1Utils.read (is);
    if (!accepts (t))
      throw new IOException ("Unexpected ASN.1 tag " + t + " for " + getClass ().getName ());
    tag = t;
    value = ASN1Utils.readContents (is);
  } // input

  public void output (OutputStream os) throws IOException {
    ASN1Utils.writeHeader (os, tag, value.length);
    os.write (value);
  } // output

  public int length () {
    return ASN1Utils.headerLength (value.length) + value.length;
  } // length

  public boolean equals (Object o) {
    return o != null && o.getClass () == getClass () && ((ASN1Primitive)o).tag == tag
      && Arrays.equals (((ASN1Primitive)o).value, value);
  } // equals

  public int hashCode () {
    return Arrays.hashCode (value);
  } // hashCode
} // ASN1Primitive

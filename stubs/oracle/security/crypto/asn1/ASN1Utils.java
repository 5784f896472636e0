// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.asn1;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Date;

import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.UnsyncByteArrayOutputStream;
import oracle.security.crypto.util.Utils;

/** DER reading and writing helpers. */
public class ASN1Utils {

  /** 1.2.840.113549.1 */
  public static final ASN1ObjectID pkcsID = new ASN1ObjectID (1, 2, 840, 113549, 1);

  /**
   * Reads the next element, whatever it is, as the class for its tag: ASN1Sequence, ASN1Set,
   * the typed primitives, and the generic classes for the other tags. Writing it again gives
   * the same bytes.
   */
  public static ASN1Object inputASN1Object (InputStream is) throws IOException {
    PushbackInputStream in = new PushbackInputStream (is);
    int tag = read (in);
    in.unread (tag);
    ASN1Object obj;
    switch (tag) {
      case 0x02: obj = new ASN1Integer (0); break;
      case 0x04: obj = new ASN1OctetString (new byte[0]); break;
      case 0x05: obj = new ASN1Null (); break;
      case 0x06: obj = new ASN1ObjectID (0, 0); break;
      case 0x17: case 0x18: obj = new ASN1Date (new Date ()); break;
      case 0x30: obj = new ASN1Sequence (); break;
      case 0x31: obj = new ASN1Set (); break;
      default:
        if (ASN1String.isStringTag (tag))
          obj = new ASN1String ("", tag);
        else if ((tag & 0x20) != 0)
          obj = new ASN1GenericConstructed (null, 0);
        else
          obj = new ASN1GenericPrimitive (new ASN1Null (), 0);
    } // switch
    obj.input (in);
    return obj;
  } // inputASN1Object

  /** @return the same element under the implicit context tag [tag]. */
  public static ASN1Object addImplicitTag (ASN1Object obj, int tag) {
    byte[] b = Utils.toBytes (obj);
    b[0] = (byte)((b[0] & 0x20) | 0x80 | tag);
    try {
      return inputASN1Object (new UnsyncByteArrayInputStream (b));
    } catch (IOException ex) {
      throw new UncheckedIOException (ex);
    } // catch
  } // addImplicitTag

  static byte[] contentsOf (ASN1Object obj) {
    byte[] b = Utils.toBytes (obj);
    return Arrays.copyOfRange (b, (b[1] & 0x80) == 0 ? 2 : 2 + (b[1] & 0x7f), b.length);
  } // contentsOf

  static int read (InputStream is) throws IOException {
    int b = is.read ();
    if (b < 0)
      throw new EOFException ("Unexpected end of ASN.1 data");
    return b;
  } // read

  /** Reads a length; -1 for the indefinite form of BER. */
  static int readLength (InputStream is) throws IOException {
    int len = read (is);
    if (len < 0x80)
      return len;
    int n = len & 0x7f;
    if (n == 0)
      return -1;
    if (n > 4)
      throw new IOException ("Unsupported ASN.1 length form");
    for (len = 0; n > 0; n--)
      len = (len << 8) | read (is);
    if (len < 0)
      throw new IOException ("ASN.1 length too large");
    return len;
  } // readLength

  /** Reads a length and the content octets, those of an indefinite length as DER. */
  static byte[] readContents (InputStream is) throws IOException {
    int len = readLength (is);
    if (len < 0)
      return readToEnd (is);
    byte[] b = new byte[len];
    for (int off = 0, n; off < b.length; off += n)
      if ((n = is.read (b, off, b.length - off)) < 0)
        throw new EOFException ("Unexpected end of ASN.1 data");
    return b;
  } // readContents

  /** Reads the elements up to the end-of-contents octets and returns them written as DER. */
  static byte[] readToEnd (InputStream is) throws IOException {
    UnsyncByteArrayOutputStream os = new UnsyncByteArrayOutputStream ();
    PushbackInputStream in = new PushbackInputStream (is);
    for (int tag; (tag = read (in)) != 0; ) {
      in.unread (tag);
      inputASN1Object (in).output (os);
    } // for
    read (in);
    return os.toByteArray ();
  } // readToEnd

  static void writeHeader (OutputStream os, int tag, int len) throws IOException {
    os.write (tag);
    int n = headerLength (len) - 2;
    if (n == 0)
      os.write (len);
    else
      os.write (0x80 | n);
    for (; n > 0; n--)
      os.write (len >>> (8 * (n - 1)));
  } // writeHeader

  static int headerLength (int len) {
    int n = 2;
    if (len >= 0x80)
      for (; len != 0; len >>>= 8)
        n++;
    return n;
  } // headerLength
} // ASN1Utils

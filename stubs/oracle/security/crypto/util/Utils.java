// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Base64;

import oracle.security.crypto.asn1.ASN1Object;

/** Byte array helpers. */
public class Utils {

  /**
   * Returns the DER encoding of an ASN.1 object. An object that cannot be encoded gives an
   * UncheckedIOException, since equals and hashCode call this.
   */
  public static byte[] toBytes (ASN1Object obj) {
    UnsyncByteArrayOutputStream os = new UnsyncByteArrayOutputStream ();
    try {
      obj.output (os);
    } catch (IOException ex) {
      throw new UncheckedIOException (ex);
    } // catch
    return os.toByteArray ();
  } // toBytes

  public static boolean areEqual (byte[] a, byte[] b) {
    return Arrays.equals (a, b);
  } // areEqual

  public static String toHexString (byte[] b) {
    if (b == null)
      return "null";
    StringBuffer sb = new StringBuffer ();
    for (int i = 0; i < b.length; i++)
      sb.append (Character.forDigit ((b[i] >> 4) & 0xf, 16)).append (Character.forDigit (b[i] & 0xf, 16));
    return sb.toString ();
  } // toHexString

  /** Base64 on one line, or on CRLF-ended lines when multiLine is true. */
  public static String toBase64 (byte[] b, boolean multiLine) {
    return multiLine ? toBase64 (b, "\r\n") : Base64.getEncoder ().encodeToString (b);
  } // toBase64

  /** Base64 in lines of 76 characters, each ended by sep, the last one too. */
  public static String toBase64 (byte[] b, String sep) {
    return Base64.getMimeEncoder (76, sep.getBytes ()).encodeToString (b) + sep;
  } // toBase64
} // Utils

// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A character string that keeps its tag: 12 UTF8String, 19 PrintableString, 22 IA5String, 30
 * BMPString, and the other string types.
 */
public class ASN1String extends ASN1Primitive {

  public ASN1String (String value, int tag) {
    super (tag, value.getBytes (charset (tag)));
  } // ASN1String

  public ASN1String (InputStream is) throws IOException {
    super (12, null);
    input (is);
  } // ASN1String

  boolean accepts (int tag) {
    return isStringTag (tag);
  } // accepts

  static boolean isStringTag (int tag) {
    return tag == 12 || (tag >= 18 && tag <= 22) || (tag >= 25 && tag <= 30);
  } // isStringTag

  private static Charset charset (int tag) {
    return tag == 12 ? StandardCharsets.UTF_8 : tag == 30 ? StandardCharsets.UTF_16BE : StandardCharsets.ISO_8859_1;
  } // charset

  public String getValue () {
    return new String (value, charset (tag));
  } // getValue

  /** Reads a character string and returns its value. */
  public static String inputValue (InputStream is) throws IOException {
    return new ASN1String (is).getValue ();
  } // inputValue
} // ASN1String

// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** A UTCTime or a GeneralizedTime, in UTC to the second. */
public class ASN1Date extends ASN1Primitive {

  private Date date;

  /** A UTCTime. */
  public ASN1Date (Date date) {
    this (date, false);
  } // ASN1Date

  /** A GeneralizedTime when generalized is true, otherwise a UTCTime. */
  public ASN1Date (Date date, boolean generalized) {
    super (generalized ? 24 : 23,
           format (generalized ? "yyyyMMddHHmmss'Z'" : "yyMMddHHmmss'Z'").format (date).getBytes (StandardCharsets.ISO_8859_1));
    this.date = date;
  } // ASN1Date

  /** Reads either form. */
  public ASN1Date (InputStream is) throws IOException {
    super (23, null);
    input (is);
  } // ASN1Date

  boolean accepts (int tag) {
    return tag == 23 || tag == 24;
  } // accepts

  public void input (InputStream is) throws IOException {
    super.input (is);
    String s = new String (value, StandardCharsets.ISO_8859_1);
    // UTCTime years 50 to 99 are 1950 to 1999, the others 2000 to 2049 (RFC 5280).
    if (tag == 23)
      s = (s.compareTo ("50") < 0 ? "20" : "19") + s;
    try {
      date = format ("yyyyMMddHHmmss").parse (s);
    } catch (ParseException ex) {
      throw new IOException ("Bad ASN.1 time: " + s);
    } // catch
  } // input

  private static SimpleDateFormat format (String pattern) {
    SimpleDateFormat f = new SimpleDateFormat (pattern);
    f.setTimeZone (TimeZone.getTimeZone ("UTC"));
    return f;
  } // format

  public Date getValue () {
    return date;
  } // getValue
} // ASN1Date

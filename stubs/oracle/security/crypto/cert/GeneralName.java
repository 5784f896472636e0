// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1GenericConstructed;
import oracle.security.crypto.asn1.ASN1GenericPrimitive;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1String;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/**
 * GeneralName (RFC 5280): an rfc822Name [1] IA5String, a directoryName [4] Name, or another form
 * that is carried as it was read. Equal when the encodings are equal.
 */
public class GeneralName implements ASN1Object {

  /** The forms that are made from a string. */
  public enum Type {
    RFC822_NAME (1);

    final int tag;

    Type (int tag) {
      this.tag = tag;
    } // Type
  } // Type

  private ASN1Object name;
  /** The rfc822Name String or the directoryName X500Name; null for the other forms. */
  private Object value;

  /** A directoryName; its tag is explicit, since Name is a CHOICE. */
  public GeneralName (X500Name directoryName) {
    Vector v = new Vector ();
    v.addElement (directoryName);
    name = new ASN1GenericConstructed (v, 4);
    value = directoryName;
  } // GeneralName

  public GeneralName (Type type, String value) {
    name = new ASN1GenericPrimitive (new ASN1String (value, 22), type.tag);
    this.value = value;
  } // GeneralName

  public GeneralName (InputStream is) throws IOException {
    input (is);
  } // GeneralName

  /** @return the rfc822Name, or null for the other forms. */
  String getRFC822Name () {
    return value instanceof String ? (String)value : null;
  } // getRFC822Name

  public boolean equals (Object o) {
    return o instanceof GeneralName && Utils.areEqual (Utils.toBytes (this), Utils.toBytes ((GeneralName)o));
  } // equals

  public int hashCode () {
    return Arrays.hashCode (Utils.toBytes (this));
  } // hashCode

  public String toString () {
    return value != null ? value.toString () : Utils.toHexString (Utils.toBytes (name));
  } // toString

  public void input (InputStream is) throws IOException {
    name = ASN1Utils.inputASN1Object (is);
    byte[] b = Utils.toBytes (name);
    value = null;
    if (b[0] == (byte)0x81) {
      b[0] = 22;
      value = ASN1String.inputValue (new UnsyncByteArrayInputStream (b));
    } else if (b[0] == (byte)0xa4) {
      b[0] = 0x30;
      ASN1SequenceInputStream dn = new ASN1SequenceInputStream (new UnsyncByteArrayInputStream (b));
      value = new X500Name (dn);
      dn.terminate ();
    } // else
  } // input

  public void output (OutputStream os) throws IOException {
    name.output (os);
  } // output

  public int length () {
    return name.length ();
  } // length
} // GeneralName

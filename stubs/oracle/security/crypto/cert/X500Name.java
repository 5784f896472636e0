// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;

import javax.security.auth.x500.X500Principal;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1SetInputStream;
import oracle.security.crypto.asn1.ASN1String;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/** An X.500 distinguished name (RFC 5280 Name), equal when the encodings are equal. */
public class X500Name extends EncodedObject {

  private static final ASN1ObjectID emailAddress = new ASN1ObjectID (ASN1Utils.pkcsID, 9, 1);

  private String email;

  public X500Name (InputStream is) throws IOException {
    input (is);
  } // X500Name

  /** @return the emailAddress attribute, or null when there is none. */
  public String getEmail () {
    return email;
  } // getEmail

  public void input (InputStream is) throws IOException {
    super.input (is);
    email = null;
    ASN1SequenceInputStream name = new ASN1SequenceInputStream (new UnsyncByteArrayInputStream (Utils.toBytes (contents)));
    while (name.hasMoreData ()) {
      ASN1SetInputStream rdn = new ASN1SetInputStream (name);
      while (rdn.hasMoreData ()) {
        ASN1SequenceInputStream atv = new ASN1SequenceInputStream (rdn);
        ASN1ObjectID type = new ASN1ObjectID (atv);
        ASN1Object value = ASN1Utils.inputASN1Object (atv);
        atv.terminate ();
        if (type.equals (emailAddress) && value instanceof ASN1String)
          email = ((ASN1String)value).getValue ();
      } // while
      rdn.terminate ();
    } // while
    name.terminate ();
  } // input

  public boolean equals (Object o) {
    return o instanceof X500Name && Utils.areEqual (Utils.toBytes (this), Utils.toBytes ((X500Name)o));
  } // equals

  public int hashCode () {
    return java.util.Arrays.hashCode (Utils.toBytes (this));
  } // hashCode

  public String toString () {
    return new X500Principal (Utils.toBytes (this)).toString ();
  } // toString
} // X500Name

// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;

/** ContentInfo ::= SEQUENCE { contentType ContentType, content [0] EXPLICIT ANY OPTIONAL } */
public abstract class CMSContentInfo implements ASN1Object {

  public abstract ASN1ObjectID getContentType ();

  public static CMSContentInfo inputInstance (InputStream is) throws IOException {
    throw new UnsupportedOperationException ("not yet written");
  } // inputInstance

  public void input (InputStream is) throws IOException {
    throw new UnsupportedOperationException ("not yet written");
  } // input

  public void output (OutputStream os) throws IOException {
    throw new UnsupportedOperationException ("not yet written");
  } // output

  public int length () {
    throw new UnsupportedOperationException ("not yet written");
  } // length
} // CMSContentInfo

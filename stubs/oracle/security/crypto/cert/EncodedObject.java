// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Utils;

/** An element that is carried as it was read. */
class EncodedObject implements ASN1Object {

  ASN1Object contents;

  public void input (InputStream is) throws IOException {
    contents = ASN1Utils.inputASN1Object (is);
  } // input

  public void output (OutputStream os) throws IOException {
    contents.output (os);
  } // output

  public int length () {
    return contents.length ();
  } // length
} // EncodedObject

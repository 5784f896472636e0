// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;

/** An encoded PKCS#10 certification request. */
public class CertificateRequest extends EncodedObject {

  public CertificateRequest (InputStream is) throws IOException {
    input (is);
  } // CertificateRequest
} // CertificateRequest

// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;

/** An encoded certificate revocation list (RFC 5280 CertificateList). */
public class CRL extends EncodedObject {

  public CRL (InputStream is) throws IOException {
    input (is);
  } // CRL
} // CRL

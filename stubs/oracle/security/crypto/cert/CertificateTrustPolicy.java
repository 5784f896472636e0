// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cert;

import java.util.Vector;

/** Decides which certificates are trusted; the library's caller hands it in. */
public interface CertificateTrustPolicy {

  /**
   * @param certificates the X509Certificates that came with a message
   * @param crls the CRLs that came with it
   */
  CertificateVerifier makeCertificateVerifier (Vector certificates, Vector crls);
} // CertificateTrustPolicy

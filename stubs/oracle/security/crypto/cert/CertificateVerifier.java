// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cert;

import oracle.security.crypto.core.AuthenticationException;

/** Finds the trusted certificate of a signer; made by a CertificateTrustPolicy. */
public interface CertificateVerifier {

  /** @return the signer's certificate, or null when there is none that is trusted. */
  X509 getValidCertificate (IssuerAndSerialNo iasn) throws AuthenticationException;
} // CertificateVerifier

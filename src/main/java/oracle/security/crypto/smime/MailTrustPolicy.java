package oracle.security.crypto.smime;

import java.util.Vector;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;

import oracle.security.crypto.cert.CertificateTrustPolicy;
import oracle.security.crypto.cert.CertificateVerifier;
import oracle.security.crypto.cert.IssuerAndSerialNo;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.AuthenticationException;

/**
 * Certificate trust policy that checks if the e-mail address in the certificate is equal to the address
 * specified by the mail 'from'/'sender' header.
 */
public class MailTrustPolicy
  implements CertificateTrustPolicy {

  private static class MailCertificateVerifier
    implements CertificateVerifier {

    CertificateVerifier cv;
    Address[] addresses;

    MailCertificateVerifier (CertificateVerifier cv, Address[] addresses) {
      this.cv = cv;
      this.addresses = addresses;
    } // MailCertificateVerifier

    // overrides CertificateVerifier
    public X509 getValidCertificate (IssuerAndSerialNo iasn)
      throws AuthenticationException {

      // A null address array rejects every certificate, before the underlying verifier is even
      // asked.
      if (addresses == null)
        throw new AuthenticationException ("No 'sender' or 'from' addresses found.");

      X509 cert = cv.getValidCertificate (iasn);

      // A null certificate from the underlying verifier is returned as is, with no address check.
      if (cert != null) {
        String email = cert.getSubject().getEmail();

        if (email == null)
          throw new AuthenticationException ("Certificate does not contain email address");

        boolean found = false;

        for (int i = 0; i < addresses.length; i++) {
          // Case-insensitive match against the bare address of each InternetAddress, without its
          // personal name, or else Address.toString(). An empty array matches nothing, so any
          // non-null certificate is rejected.
          String address = addresses[i] instanceof InternetAddress
            ? ((InternetAddress) addresses[i]).getAddress () : addresses[i].toString ();
          if (email.equalsIgnoreCase (address)) {
            found = true;
            break;
          } // if
        } // for

        if (!found)
          throw new AuthenticationException ("E-mail address on certificate is not correct");
      } // if

      return cert;
    } // getValidCertificate
  } // MailCertificateVerifier

  private CertificateTrustPolicy trustPolicy;
  private Address[] addresses;

  /**
   * Construct an instance of this policy object.
   * @param trustPolicy the underlying trust policy
   * @param addresses the valid e-mail address of the sender
   */
  public MailTrustPolicy (CertificateTrustPolicy trustPolicy, Address[] addresses) {
    this.trustPolicy = trustPolicy;
    this.addresses = addresses;
  } // MailTrustPolicy

  // overrides CertificateTrustPolicy
  /**
   * @return a <code>MailCertificateVerifier</code> instance, which is an S/MIME
   *         specific type of <code>CertificateVerifier</code>.
   */
  public CertificateVerifier makeCertificateVerifier (Vector certificates, Vector crls) {
    // Each call wraps a new verifier from the underlying policy, and all of them share this
    // policy's address array.
    return new MailCertificateVerifier (trustPolicy.makeCertificateVerifier (certificates, crls), addresses);
  } // makeCertificateVerifier
} // MailTrustPolicy

// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cert;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import oracle.security.crypto.util.UnsyncByteArrayInputStream;

/** An X.509 certificate, over the JDK's X509Certificate. */
public class X509 {

  private X509Certificate certificate;
  private X500Name subject;

  public X509 (byte[] encoded) throws IOException {
    try {
      certificate = (X509Certificate)CertificateFactory.getInstance ("X.509")
        .generateCertificate (new UnsyncByteArrayInputStream (encoded));
    } catch (CertificateException ex) {
      throw new IOException (ex.toString ());
    } // catch
    subject = new X500Name (new UnsyncByteArrayInputStream (certificate.getSubjectX500Principal ().getEncoded ()));
  } // X509

  public X500Name getSubject () {
    return subject;
  } // getSubject

  public X509Certificate getCertificate () {
    return certificate;
  } // getCertificate
} // X509

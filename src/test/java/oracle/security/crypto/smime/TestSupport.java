/*
 * Creates an RSA test CA and three users it signs when the class loads, so every test sees the
 * same keys and serial numbers. It also supplies shared helpers: writing an S/MIME object to bytes
 * and parsing a signed one back, reading a stream whole, a trust policy tied to the CA, and a
 * check that a call throws a given exception.
 */
package oracle.security.crypto.smime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.mail.internet.MimeBodyPart;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import oracle.security.crypto.cert.CertificateTrustPolicy;
import oracle.security.crypto.cms.CMSUtils;
import oracle.security.crypto.core.AuthenticationException;

/** Keys and certificates for the tests (a CA, and users it certifies), and shared helpers. */
public final class TestSupport {

  public static final KeyPair caKeys = keys ("RSA");
  /**
   * With a null issuer, cert names the CA as its own issuer and signs with its own key, giving a
   * self-signed root with serial 1.
   */
  public static final X509Certificate ca = cert ("CN=Test CA", caKeys.getPublic (), null, caKeys.getPrivate (), 1);
  public static final KeyPair aliceKeys = keys ("RSA");
  /**
   * Serials 2, 3 and 4 differ from each other and from the CA's, which matters because caPolicy
   * picks a certificate by serial number alone.
   */
  public static final X509Certificate alice = user ("CN=Alice, E=alice@example.com", aliceKeys, 2);
  public static final KeyPair bobKeys = keys ("RSA");
  public static final X509Certificate bob = user ("CN=Bob, E=bob@example.com", bobKeys, 3);
  /** A certificate without an e-mail address. */
  public static final KeyPair carolKeys = keys ("RSA");
  public static final X509Certificate carol = user ("CN=Carol", carolKeys, 4);

  public static KeyPair keys (String algorithm) {
    try {
      KeyPairGenerator g = KeyPairGenerator.getInstance (algorithm);
      g.initialize (1024);
      return g.generateKeyPair ();
    } catch (Exception ex) {
      throw new IllegalStateException (ex);
    }
  }

  /** A certificate issued by the test CA. */
  public static X509Certificate user (String dn, KeyPair keys, int serial) {
    return cert (dn, keys.getPublic (), ca, caKeys.getPrivate (), serial);
  }

  static X509Certificate cert (String dn, PublicKey key, X509Certificate issuer, PrivateKey issuerKey, int serial) {
    try {
      org.bouncycastle.asn1.x500.X500Name subject = new org.bouncycastle.asn1.x500.X500Name (dn);
      Date now = new Date ();
      // Validity runs from one hour before now to one day after, so a certificate is already valid
      // when a test checks it straight after creation.
      JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder (
        issuer == null ? subject : org.bouncycastle.asn1.x500.X500Name.getInstance (issuer.getSubjectX500Principal ().getEncoded ()),
        BigInteger.valueOf (serial), new Date (now.getTime () - 3600000L), new Date (now.getTime () + 86400000L), subject, key);
      return new JcaX509CertificateConverter ().getCertificate (b.build (new JcaContentSignerBuilder ("SHA256withRSA").build (issuerKey)));
    } catch (Exception ex) {
      throw new IllegalStateException (ex);
    }
  }

  /** Now, to the second. */
  public static final Date time = new Date (System.currentTimeMillis () / 1000 * 1000);

  public static MimeBodyPart text (String s) throws Exception {
    MimeBodyPart part = new MimeBodyPart ();
    part.setText (s);
    return part;
  }

  public static byte[] write (SmimeObject o) throws Exception {
    ByteArrayOutputStream os = new ByteArrayOutputStream ();
    o.writeTo (os, o.generateContentType ());
    return os.toByteArray ();
  }

  public static SmimeSigned reread (SmimeSigned s) throws Exception {
    // Parsing the written bytes lets tests compare a freshly built signed object with one read
    // back from its encoding.
    return new SmimeSigned (new ByteArrayInputStream (write (s)));
  }

  public static byte[] readAll (InputStream is) throws IOException {
    ByteArrayOutputStream os = new ByteArrayOutputStream ();
    byte[] b = new byte[4096];
    // Copies in 4096-byte chunks until read returns -1 at end of stream; a read of 0 bytes also
    // ends the loop.
    for (int n; (n = is.read (b)) > 0; )
      os.write (b, 0, n);
    return os.toByteArray ();
  }

  public static SmimeCapabilities capabilities () {
    SmimeCapabilities caps = new SmimeCapabilities ();
    caps.addCapability (Smime.dES_EDE3_CBC);
    return caps;
  }

  /** Trusts the certificates in the message that the test CA issued, as a caller's policy would. */
  public static final CertificateTrustPolicy caPolicy = (certs, crls) -> iasn -> {
    for (Object o : certs) {
      X509Certificate c = (X509Certificate)o;
      // Matches on serial number only; the issuer name in iasn is not compared.
      if (c.getSerialNumber ().equals (iasn.getSerialNo ()))
        try {
          // Any verification failure, such as a certificate signed by another key, becomes an
          // AuthenticationException carrying the original exception's text.
          c.verify (ca.getPublicKey ());
          return CMSUtils.convertX509 (c);
        } catch (Exception ex) {
          throw new AuthenticationException (ex.toString ());
        }
    }
    // Returns null when no certificate in the message carries the requested serial number.
    return null;
  };

  public interface Call {
    void run () throws Exception;
  }

  /** Runs the call and checks that it throws the exception expected. */
  public static void fails (Class<? extends Exception> expected, Call call) throws Exception {
    try {
      call.run ();
    } catch (Exception ex) {
      // An exception of another type is rethrown unchanged, so the test reports the real error.
      if (!expected.isInstance (ex))
        throw ex;
      return;
    }
    // Reached only when the call returns normally.
    throw new AssertionError ("expected " + expected.getName ());
  }
}

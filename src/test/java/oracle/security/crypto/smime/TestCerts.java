package oracle.security.crypto.smime;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Keys and certificates for the tests: a CA, and users it certifies. */
public final class TestCerts {

  public static final KeyPair caKeys = keys ("RSA");
  public static final X509Certificate ca = cert ("CN=Test CA", caKeys.getPublic (), null, caKeys.getPrivate (), 1);
  public static final KeyPair aliceKeys = keys ("RSA");
  public static final X509Certificate alice = user ("CN=Alice, E=alice@example.com", aliceKeys, 2);
  public static final KeyPair bobKeys = keys ("RSA");
  public static final X509Certificate bob = user ("CN=Bob, E=bob@example.com", bobKeys, 3);

  public static KeyPair keys (String algorithm) {
    try {
      KeyPairGenerator g = KeyPairGenerator.getInstance (algorithm);
      g.initialize (algorithm.equals ("RSA") ? 1024 : 2048);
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
      JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder (
        issuer == null ? subject : org.bouncycastle.asn1.x500.X500Name.getInstance (issuer.getSubjectX500Principal ().getEncoded ()),
        BigInteger.valueOf (serial), new Date (now.getTime () - 3600000L), new Date (now.getTime () + 86400000L), subject, key);
      return new JcaX509CertificateConverter ().getCertificate (b.build (new JcaContentSignerBuilder ("SHA256withRSA").build (issuerKey)));
    } catch (Exception ex) {
      throw new IllegalStateException (ex);
    }
  }
}

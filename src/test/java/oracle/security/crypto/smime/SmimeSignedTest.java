/*
 * Covers opaque signed data from several angles. Signatures are checked both by the S/MIME classes
 * and by Bouncy Castle, and each addSignature overload is checked for the signed attributes it
 * adds. Further tests cover certs-only and detached objects with their content types, trust-policy
 * and sender-address checks, and the refusal of truncated or foreign input. Most tests build an
 * object, serialize and parse it, then inspect the parsed copy.
 */
package oracle.security.crypto.smime;

import static org.junit.Assert.*;
import static oracle.security.crypto.smime.TestSupport.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerId;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

import oracle.security.crypto.cert.AttributeSet;
import oracle.security.crypto.cert.CRL;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.smime.ess.ContentHints;
import oracle.security.crypto.util.Utils;

/** Opaque signing, certs-only and detached objects, trust policies and sender addresses. */
public class SmimeSignedTest {

  @Test
  public void opaqueSigningVerifiesHereAndWithBouncyCastle () throws Exception {
    KeyPair dsaKeys = keys ("DSA");
    // A DSA signer alongside the RSA one shows that both key types can sign the same content.
    X509Certificate dsa = user ("CN=Dsa, E=dsa@example.com", dsaKeys, 20);
    SmimeSigned s = new SmimeSigned (text ("Hello,\nworld"));
    s.addSignature (aliceKeys.getPrivate (), alice, Smime.sha_1, time, capabilities ());
    s.addSignature (dsaKeys.getPrivate (), dsa, Smime.sha_1);
    s.addCertificate (ca);
    assertEquals ("application/pkcs7-mime; smime-type=signed-data", s.generateContentType ());
    byte[] der = write (s);

    SmimeSigned read = new SmimeSigned (new ByteArrayInputStream (der));
    assertEquals ("Hello,\r\nworld", read.getEnclosedBodyPart ().getContent ());
    read.verifySignature (alice);
    read.verifySignature (dsa);
    // Three certificates come back, the two signers' and the one added explicitly, so signer
    // certificates travel with the signatures.
    assertEquals (3, read.getCertificates ().size ());
    // A certificate that signed nothing gives an AuthenticationException, which is distinct from
    // the SignatureException of a bad signature below.
    fails (AuthenticationException.class, () -> read.verifySignature (bob));

    String s1 = new String (der, StandardCharsets.ISO_8859_1);
    byte[] changed = der.clone ();
    // The opaque encoding holds the text in clear, so its byte offset in the ISO-8859-1 string can
    // be found and the lower-case w replaced.
    changed[s1.indexOf ("world")] = 'W';
    fails (SignatureException.class, () -> new SmimeSigned (new ByteArrayInputStream (changed)).verifySignature (alice));

    CMSSignedData bc = new CMSSignedData (der);
    assertEquals (2, bc.getSignerInfos ().size ());
    SignerInformation a = bc.getSignerInfos ().get (new JcaSignerId (alice));
    assertTrue (a.verify (new JcaSimpleSignerInfoVerifierBuilder ().build (alice)));
    assertTrue (bc.getSignerInfos ().get (new JcaSignerId (dsa)).verify (new JcaSimpleSignerInfoVerifierBuilder ().build (dsa)));
    // The signing-time attribute must hold exactly the time passed to addSignature.
    assertEquals (time, Time.getInstance (a.getSignedAttributes ().get (CMSAttributes.signingTime).getAttrValues ().getObjectAt (0)).getDate ());
    // The attribute under this OID must encode the same bytes as the capabilities that were passed
    // in.
    assertArrayEquals (Utils.toBytes (capabilities ()), a.getSignedAttributes ().get (new ASN1ObjectIdentifier ("1.2.840.113549.1.9.15"))
                       .getAttrValues ().getObjectAt (0).toASN1Primitive ().getEncoded ());
  }

  @Test
  public void eachAddSignatureFormSignsItsAttributes () throws Exception {
    SmimeSigned s = new SmimeSigned (text ("forms"));
    X509Certificate[] certs = new X509Certificate[5];
    for (int i = 0; i < 5; i++) {
      KeyPair keys = keys ("RSA");
      certs[i] = user ("CN=Signer " + i, keys, 30 + i);
      AttributeSet hints = new AttributeSet ();
      hints.addAttribute (Smime.id_aa_contentHint, new ContentHints (Smime.id_data, "forms"));
      switch (i) {
        case 0: s.addSignature (keys.getPrivate (), certs[i], Smime.md5); break;
        case 1: s.addSignature (keys.getPrivate (), certs[i], Smime.sha_1, time); break;
        case 2: s.addSignature (keys.getPrivate (), certs[i], Smime.sha_1, capabilities ()); break;
        case 3: s.addSignature (keys.getPrivate (), certs[i], Smime.sha_1, time, capabilities ()); break;
        default: s.addSignature (keys.getPrivate (), certs[i], Smime.sha_1, hints);
      }
    }
    SmimeSigned read = reread (s);
    // Each row is one signer, and the columns are signing time, capabilities and content hint. For
    // example, signer 3, given both time and capabilities, expects {true, true, false}. Signer 0,
    // given only a digest, expects none of the three.
    boolean[][] expected = {{false, false, false}, {true, false, false}, {false, true, false}, {true, true, false}, {false, false, true}};
    for (int i = 0; i < 5; i++) {
      read.verifySignature (certs[i]);
      // The signed attributes are read separately for each signer, which is looked up by its
      // certificate.
      AttributeSet attrs = read.getSD ().getSignerInfo (certs[i]).getSignedAttributes ();
      assertEquals (expected[i][0], attrs.getAttribute (Smime.signingTime) != null);
      assertEquals (expected[i][1], attrs.getAttribute (Smime.smimeCapabilities) != null);
      assertEquals (expected[i][2], attrs.getAttribute (Smime.id_aa_contentHint) != null);
    }
  }

  @Test
  public void certsOnlyDetachedAndSignedDataContentTypes () throws Exception {
    X509v2CRLBuilder crlBuilder = new X509v2CRLBuilder (
      org.bouncycastle.asn1.x500.X500Name.getInstance (ca.getSubjectX500Principal ().getEncoded ()), new Date ());
    crlBuilder.addCRLEntry (BigInteger.valueOf (99), new Date (), 1);
    byte[] crlBytes = crlBuilder.build (new JcaContentSignerBuilder ("SHA256withRSA").build (caKeys.getPrivate ())).getEncoded ();

    // The no-argument object has no signers and no content, only the certificates and CRL added to
    // it.
    SmimeSigned certsOnly = new SmimeSigned ();
    certsOnly.addCertificate (alice);
    certsOnly.addCertificate (ca);
    certsOnly.addCRL (new CRL (new ByteArrayInputStream (crlBytes)));
    SmimeSigned read = reread (certsOnly);
    assertEquals ("application/pkcs7-mime; smime-type=certs-only", read.generateContentType ());
    assertEquals ("application/x-pkcs7-mime; smime-type=certs-only", read.generateContentType (false));
    assertTrue (read.getCertificates ().contains (alice) && read.getCertificates ().contains (ca));
    assertArrayEquals (crlBytes, Utils.toBytes ((CRL)read.getCRLs ().elementAt (0)));
    // A certs-only object has no enclosed part and returns null rather than failing.
    assertNull (read.getEnclosedBodyPart ());

    // The null part, cast to select the body-part constructor, gives a detached signature whose
    // type is application/pkcs7-signature.
    SmimeSigned detached = new SmimeSigned ((MimeBodyPart)null);
    detached.addSignature (aliceKeys.getPrivate (), alice, Smime.sha_1);
    assertEquals ("application/pkcs7-signature", reread (detached).generateContentType ());
    assertEquals ("application/x-pkcs7-signature", detached.generateContentType (false));
    // Passing false selects the x-pkcs7 type names throughout.
    assertEquals ("application/x-pkcs7-mime; smime-type=signed-data", new SmimeSigned (text ("x")).generateContentType (false));
  }

  @Test
  public void trustPolicyAndSenderAddresses () throws Exception {
    SmimeSigned s = new SmimeSigned (text ("from alice"));
    s.addSignature (aliceKeys.getPrivate (), alice, Smime.sha_1);
    SmimeSigned read = reread (s);
    Address[] aliceAddr = {new InternetAddress ("Alice <alice@example.com>")};
    Address[] bobAddr = {new InternetAddress ("bob@example.com")};
    read.verify (caPolicy);
    read.verify (caPolicy, new Address[] {new InternetAddress ("alice@example.com")});
    // The address check ignores the display name and the case of the address, and it fails when
    // the addresses are null or do not match.
    read.verify (caPolicy, aliceAddr);
    read.verifySignature (alice, aliceAddr);
    Address[] upperAddr = {new InternetAddress ("Alice@Example.COM")};
    read.verify (caPolicy, upperAddr);
    read.verifySignature (alice, upperAddr);
    fails (AuthenticationException.class, () -> read.verify (caPolicy, bobAddr));
    fails (AuthenticationException.class, () -> read.verify (caPolicy, null));
    fails (AuthenticationException.class, () -> read.verifySignature (alice, bobAddr));
    fails (AuthenticationException.class, () -> read.verifySignature (alice, null));
    // A policy whose lookup yields null for every identifier leaves the signer untrusted.
    fails (AuthenticationException.class, () -> read.verify ((certs, crls) -> iasn -> null));

    KeyPair strangerKeys = keys ("RSA");
    // The stranger's certificate carries the same address in its subject, yet the trust policy
    // still refuses the signature.
    X509Certificate stranger = cert ("CN=Stranger, E=alice@example.com", strangerKeys.getPublic (), null, strangerKeys.getPrivate (), 2);
    SmimeSigned forged = new SmimeSigned (text ("from alice"));
    forged.addSignature (strangerKeys.getPrivate (), stranger, Smime.sha_1);
    fails (AuthenticationException.class, () -> reread (forged).verify (caPolicy));

    SmimeSigned byCarol = new SmimeSigned (text ("from carol"));
    byCarol.addSignature (carolKeys.getPrivate (), carol, Smime.sha_1);
    SmimeSigned carolRead = reread (byCarol);
    carolRead.verifySignature (carol);
    // carol's signature verifies without addresses, but the address checks fail, so a valid
    // signature alone does not satisfy the sender-address check.
    fails (AuthenticationException.class, () -> carolRead.verifySignature (carol, new Address[] {new InternetAddress ("carol@example.com")}));
    fails (AuthenticationException.class, () -> carolRead.verify (caPolicy, new Address[] {new InternetAddress ("carol@example.com")}));
  }

  @Test
  public void truncatedOrOtherContentIsRefused () throws Exception {
    SmimeSigned s = new SmimeSigned (text ("short"));
    s.addSignature (aliceKeys.getPrivate (), alice, Smime.sha_1);
    byte[] der = write (s);
    // Dropping the last byte makes the encoding end early, which gives an EOFException while
    // parsing.
    fails (java.io.EOFException.class, () -> new SmimeSigned (new ByteArrayInputStream (java.util.Arrays.copyOf (der, der.length - 1))));
    // Compressed data parses as CMS but is not signed data, so the signed-object constructor
    // refuses it.
    fails (oracle.security.crypto.util.InvalidInputException.class,
           () -> new SmimeSigned (new ByteArrayInputStream (write (new SmimeCompressed (text ("short"))))));
  }
}

/*
 * Signs a text message twice: alice's signature carries the full set of ESS signed attributes and
 * bob's carries none. Each attribute is then read back per signer, from the fresh SmimeSigned,
 * from that object parsed back from bytes, and from a SmimeMultipartSigned. A second test gives
 * the two signers differing labels and checks that reading a label then fails.
 */
package oracle.security.crypto.smime.ess;

import static org.junit.Assert.*;
import static oracle.security.crypto.smime.TestSupport.*;

import java.security.SignatureException;
import java.util.Date;

import org.junit.Test;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.cert.AttributeSet;
import oracle.security.crypto.cert.GeneralNames;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.smime.Smime;
import oracle.security.crypto.smime.SmimeMultipartSigned;
import oracle.security.crypto.smime.SmimeSigned;
import oracle.security.crypto.smime.SmimeSignedObject;

/** ESS attributes read back from the signers of signed objects. */
public class EssAttributesTest {

  static final ReceiptRequest request = new ReceiptRequest (new byte[] {1, 2, 3}, new GeneralNames ("alice@example.com"));

  static MLExpansionHistory history () throws Exception {
    // The time is a whole number of seconds, so it compares equal after encoding; the true flag
    // gives bob's entry an 8-byte subject key identifier, as EssStructuresTest checks.
    return new MLExpansionHistory (new MLData (bob, new Date (1700000000000L), true));
  }

  static ESSSecurityLabel label (int classification) throws Exception {
    return new ESSSecurityLabel (new ASN1ObjectID (1, 2, 3), classification, "LABEL", false);
  }

  static AttributeSet attributes (int classification) throws Exception {
    AttributeSet attrs = new AttributeSet ();
    attrs.addAttribute (Smime.id_aa_receiptRequest, request);
    attrs.addAttribute (Smime.id_aa_securityLabel, label (classification));
    // Equivalent labels use classification + 1, so attributes (3) yields label (3) and equivalent
    // label (4), the values check expects.
    attrs.addAttribute (Smime.id_aa_equivalentLabels, new EquivalentLabels (label (classification + 1)));
    SigningCertificate sc = new SigningCertificate (alice, ca, true);
    // carol is added as an authorization certificate; check then accepts carol and refuses bob for
    // that role.
    sc.addCertificate (carol);
    attrs.addAttribute (Smime.id_aa_signingCertificate, sc);
    attrs.addAttribute (Smime.id_aa_mlExpandHistory, history ());
    return attrs;
  }

  static void check (SmimeSignedObject o) throws Exception {
    assertEquals (request, o.getReceiptRequest (alice));
    assertEquals (label (3), o.getESSSecurityLabel (alice));
    assertEquals (new EquivalentLabels (label (4)), o.getEquivalentLabels (alice));
    assertEquals (history (), o.getMLExpansionHistory (alice));
    SigningCertificate sc = o.getSigningCertificate (alice);
    sc.verifySignerCertificate (alice);
    sc.verifySignerCertificate (alice, ca);
    sc.verifyAuthorizationCertificate (carol);
    fails (AuthenticationException.class, () -> sc.verifySignerCertificate (bob));
    fails (AuthenticationException.class, () -> sc.verifyAuthorizationCertificate (bob));
    // A SigningCertificate made from alice alone does not name carol, so carol is refused.
    fails (AuthenticationException.class,
      () -> new SigningCertificate (alice).verifyAuthorizationCertificate (carol));
    // bob signed without attributes
    fails (SignatureException.class, () -> o.getESSSecurityLabel (bob));
    fails (SignatureException.class, () -> o.getReceiptRequest (bob));
    fails (SignatureException.class, () -> o.getSigningCertificate (bob));
    fails (SignatureException.class, () -> o.getMLExpansionHistory (bob));
    fails (SignatureException.class, () -> o.getEquivalentLabels (bob));
  }

  @Test
  public void attributesComeBackFromFreshAndParsedSigners () throws Exception {
    SmimeSigned s = new SmimeSigned (text ("attributes"));
    s.addSignature (aliceKeys.getPrivate (), alice, Smime.sha_1, attributes (3));
    // bob signs without attributes, so each ESS getter for bob in check throws SignatureException.
    s.addSignature (bobKeys.getPrivate (), bob, Smime.sha_1);
    check (s);
    // The same checks run after writing and parsing, so the attributes must survive encoding.
    check (reread (s));

    SmimeMultipartSigned mp = new SmimeMultipartSigned (text ("attributes"), Smime.sha_1);
    mp.addSignature (aliceKeys.getPrivate (), alice, Smime.sha_1, attributes (3));
    mp.addSignature (bobKeys.getPrivate (), bob);
    check (mp);
  }

  @Test
  public void signersMustAgree () throws Exception {
    SmimeSigned s = new SmimeSigned (text ("disagreement"));
    s.addSignature (aliceKeys.getPrivate (), alice, Smime.sha_1, attributes (3));
    // bob's attributes (1) give label 1 and equivalent label 2 against alice's 3 and 4, so reading
    // alice's label or bob's equivalent labels fails, while the identical receipt request is still
    // returned.
    s.addSignature (bobKeys.getPrivate (), bob, Smime.sha_1, attributes (1));
    SmimeSigned read = reread (s);
    fails (AuthenticationException.class, () -> read.getESSSecurityLabel (alice));
    fails (AuthenticationException.class, () -> read.getEquivalentLabels (bob));
    assertEquals (request, read.getReceiptRequest (bob));
  }
}

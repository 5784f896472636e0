/*
 * Round-trips each ESS structure and an S/MIME capabilities set through DER. Each test builds an
 * object, encodes it with Utils.toBytes and parses the bytes with the type's stream constructor.
 * It then checks that the result equals the original and returns the same field values. Optional
 * parts are covered both present and absent, and EssRulesTest reuses der for its parsing cases.
 */
package oracle.security.crypto.smime.ess;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;

import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1String;
import oracle.security.crypto.cert.GeneralNames;
import oracle.security.crypto.cert.X509PolicyInformation;
import oracle.security.crypto.smime.Smime;
import oracle.security.crypto.smime.SmimeCapabilities;
import oracle.security.crypto.smime.TestSupport;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/** The ESS structures and S/MIME capabilities encode to DER and parse back equal. */
public class EssStructuresTest {

  static final ASN1ObjectID policy = new ASN1ObjectID (1, 2, 3, 4);

  static InputStream der (ASN1Object o) {
    // Encodes the object to its DER bytes and wraps them as a stream for a parsing constructor.
    return new UnsyncByteArrayInputStream (Utils.toBytes (o));
  }

  @Test
  public void contentHintsAndReference () throws Exception {
    ContentHints described = new ContentHints (Smime.id_data, "a letter");
    ContentHints read = new ContentHints (der (described));
    assertEquals (described, read);
    assertEquals ("a letter", read.getContentDescription ());
    // Without a description the field reads back as null while the content type survives.
    ContentHints plain = new ContentHints (der (new ContentHints (Smime.id_data)));
    assertNull (plain.getContentDescription ());
    assertEquals (Smime.id_data, plain.getContentType ());

    // Arguments are the content type, identifier bytes {1, 2} and originator signature value {3},
    // the last checked after parsing.
    ContentReference ref = new ContentReference (Smime.id_data, new byte[] {1, 2}, new byte[] {3});
    ContentReference refRead = new ContentReference (der (ref));
    assertEquals (ref, refRead);
    assertArrayEquals (new byte[] {3}, refRead.getOriginatorSignatureValue ());
  }

  static ESSSecurityLabel label (boolean utf8) throws Exception {
    // The UTF-8 mark contains the euro sign, outside ASCII, so both string forms of the privacy
    // mark are exercised.
    ESSSecurityLabel l = new ESSSecurityLabel (policy, ESSSecurityLabel.SECRET, utf8 ? "geheim \u20ac" : "SECRET", utf8);
    l.addSecurityCategory (new ASN1ObjectID (1, 2, 3, 5), new ASN1Integer (7));
    // Universal tag 12 is UTF8String, so the two categories carry an INTEGER and a string value.
    l.addSecurityCategory (new ASN1ObjectID (1, 2, 3, 6), new ASN1String ("x", 12));
    return l;
  }

  @Test
  public void securityLabelsAndEquivalentLabels () throws Exception {
    for (boolean utf8 : new boolean[] {false, true}) {
      ESSSecurityLabel l = label (utf8);
      ESSSecurityLabel read = new ESSSecurityLabel (der (l));
      assertEquals (l, read);
      assertEquals (policy, read.getSecurityPolicyIdentifier ());
      assertEquals (ESSSecurityLabel.SECRET, read.getSecurityClassification ());
      assertEquals (l.getPrivacyMark (), read.getPrivacyMark ());
      assertEquals (utf8, read.isUTF8StringPrivacyMark ());
      assertEquals (2, read.getSecurityCategories ().size ());
    }
    // A label built with only a policy reads back with classification -1.
    assertEquals (-1, new ESSSecurityLabel (der (new ESSSecurityLabel (policy))).getSecurityClassification ());

    EquivalentLabels labels = new EquivalentLabels (label (false));
    // A second label, classified UNCLASSIFIED, so the set holds two.
    labels.addSecurityLabel (new ESSSecurityLabel (policy, ESSSecurityLabel.UNCLASSIFIED));
    EquivalentLabels read = new EquivalentLabels (der (labels));
    assertEquals (labels, read);
    assertEquals (2, read.getSecurityLabels ().size ());
  }

  @Test
  public void mlExpansionHistoryWithEachReceiptPolicy () throws Exception {
    // A whole number of seconds, so the expansion time compares equal after encoding.
    Date time = new Date (1700000000000L);
    Vector datas = new Vector ();
    // Four entries follow: alice with policy NONE, bob with INSTEAD_OF, bob with IN_ADDITION_TO
    // and the other flag, and alice with no policy. Together they cover each policy type and its
    // absence.
    datas.addElement (new MLData (TestSupport.alice, time, new MLReceiptPolicy (MLReceiptPolicy.PolicyType.NONE)));
    datas.addElement (new MLData (TestSupport.bob, time, true,
      new MLReceiptPolicy (MLReceiptPolicy.PolicyType.INSTEAD_OF, new GeneralNames ("list@example.com"))));
    datas.addElement (new MLData (TestSupport.bob, time, false,
      new MLReceiptPolicy (MLReceiptPolicy.PolicyType.IN_ADDITION_TO, new GeneralNames ("more@example.com"))));
    datas.addElement (new MLData (TestSupport.alice, time));
    MLExpansionHistory history = new MLExpansionHistory (datas);

    MLExpansionHistory read = new MLExpansionHistory (der (history));
    assertEquals (history, read);
    Vector got = read.getMLDatas ();
    MLData first = (MLData)got.elementAt (0);
    // The first entry names alice by issuer and serial number.
    assertEquals (TestSupport.alice.getSerialNumber (), first.getIASN ().getSerialNo ());
    assertEquals (time, first.getExpansionTime ().getValue ());
    assertEquals (MLReceiptPolicy.PolicyType.NONE, first.getMLReceiptPolicy ().getMLReceiptPolicyType ());
    assertNull (first.getMLReceiptPolicy ().getReceiptNames ());
    // bob's two entries differ in the boolean flag, which gives an 8-byte subject key identifier
    // for true and a 20-byte one for false.
    assertEquals (8, ((MLData)got.elementAt (1)).getSKI ().length);
    assertEquals (20, ((MLData)got.elementAt (2)).getSKI ().length);
    MLReceiptPolicy instead = ((MLData)got.elementAt (1)).getMLReceiptPolicy ();
    assertEquals (MLReceiptPolicy.PolicyType.INSTEAD_OF, instead.getMLReceiptPolicyType ());
    // The first RFC 822 name in the first GeneralNames of the INSTEAD_OF policy.
    assertEquals ("list@example.com", ((GeneralNames)instead.getReceiptNames ().elementAt (0)).getRFC822Names ().elementAt (0));
    assertEquals (MLReceiptPolicy.PolicyType.IN_ADDITION_TO,
                  ((MLData)got.elementAt (2)).getMLReceiptPolicy ().getMLReceiptPolicyType ());
    // The entry made without a policy reads back with none.
    assertNull (((MLData)got.elementAt (3)).getMLReceiptPolicy ());
  }

  @Test
  public void receiptRequestInBothForms () throws Exception {
    // The allOrFirstTier form; after parsing it has no receipt list.
    ReceiptRequest all = new ReceiptRequest (new byte[] {9, 9}, ReceiptRequest.AllOrFirstTier.FIRST_TIER_RECIPIENTS,
                                             new GeneralNames ("alice@example.com"));
    ReceiptRequest allRead = new ReceiptRequest (der (all));
    assertEquals (all, allRead);
    assertEquals (ReceiptRequest.AllOrFirstTier.FIRST_TIER_RECIPIENTS, allRead.getAllOrFirstTier ());
    assertNull (allRead.getReceiptList ());

    // The list form: bob is the first receipts-from name and alice the receipts-to name.
    ReceiptRequest list = new ReceiptRequest (new byte[] {8}, new GeneralNames ("bob@example.com"),
                                              new GeneralNames ("alice@example.com"));
    list.addReceiptsFrom ("carol@example.com");
    ReceiptRequest listRead = new ReceiptRequest (der (list));
    assertEquals (list, listRead);
    assertNull (listRead.getAllOrFirstTier ());
    // bob and the added carol make two list entries.
    assertEquals (2, listRead.getReceiptList ().size ());
    assertEquals ("alice@example.com",
                  ((GeneralNames)listRead.getReceiptsTo ().elementAt (0)).getRFC822Names ().elementAt (0));
    // The signed content identifier survives unchanged.
    assertArrayEquals (new byte[] {8}, listRead.getSignedContentIdentifier ());
  }

  @Test
  public void signingCertificateReadFromDer () throws Exception {
    // alice is the signer certificate, paired with the CA; bob is added and later verified as an
    // authorization certificate.
    SigningCertificate sc = new SigningCertificate (TestSupport.alice, TestSupport.ca, true);
    sc.addCertificate (TestSupport.bob);
    // PolicyInformation ::= SEQUENCE { policyIdentifier 1.2.3.4 }
    sc.addPolicy (new X509PolicyInformation (new UnsyncByteArrayInputStream (new byte[] {0x30, 5, 6, 3, 42, 3, 4})));
    SigningCertificate read = new SigningCertificate (der (sc));
    assertEquals (sc, read);
    read.verifySignerCertificate (TestSupport.alice, TestSupport.ca);
    read.verifyAuthorizationCertificate (TestSupport.bob);
    assertTrue (read.toString ().contains ("1.2.3.4"));
  }

  @Test
  public void smimeCapabilitiesWithAndWithoutParameter () throws Exception {
    SmimeCapabilities caps = new SmimeCapabilities ();
    caps.addCapability (Smime.dES_EDE3_CBC);
    // rC2_CBC carries the parameter 128; dES_EDE3_CBC has none.
    caps.addCapability (Smime.rC2_CBC, 128);
    SmimeCapabilities read = new SmimeCapabilities ();
    read.input (der (caps));
    // Re-encoding the parsed set gives byte for byte the same DER as the original.
    assertArrayEquals (Utils.toBytes (caps), Utils.toBytes (read));
    // SEQUENCE { SEQUENCE { des-ede3-cbc }, SEQUENCE { rc2-cbc, INTEGER 128 } }
    assertEquals ("301c300a06082a864886f70d0307" + "300e" + "06082a864886f70d0302" + "02020080",
                  Utils.toHexString (Utils.toBytes (read)));
  }
}

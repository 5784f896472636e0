/*
 * Checks the limits the ESS structures enforce, each refusal surfacing as InvalidInputException:
 * security classification 0 to 256, privacy mark length and emptiness, 64 security categories, 1
 * to 16 receipt recipients and 1 to 64 expansion entries. Several limits are checked both in
 * constructors and when parsing DER. Further tests cover a receipt policy without names and how a
 * receipts-from list matches sender names.
 */
package oracle.security.crypto.smime.ess;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.Vector;

import org.junit.Test;

import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Set;
import oracle.security.crypto.asn1.ASN1String;
import oracle.security.crypto.cert.GeneralNames;
import oracle.security.crypto.cert.X500Name;
import oracle.security.crypto.smime.TestSupport;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;

/** The bounds and refusals of the ESS structures. */
public class EssRulesTest {

  static final ASN1ObjectID policy = new ASN1ObjectID (1, 2, 3, 4);

  /**
   * Passes only when the call throws InvalidInputException or a subtype.
   */
  static void refused (TestSupport.Call call) throws Exception {
    TestSupport.fails (InvalidInputException.class, call);
  }

  @Test
  public void securityClassificationIsZeroTo256 () throws Exception {
    assertEquals (256, new ESSSecurityLabel (policy, 256).getSecurityClassification ());
    new ESSSecurityLabel (policy, 0);
    refused (() -> new ESSSecurityLabel (policy, 257));
    refused (() -> new ESSSecurityLabel (policy, -1));
    // read from DER: SET { OBJECT IDENTIFIER, INTEGER 257 }
    ASN1Set set = new ASN1Set ();
    set.addElement (policy);
    set.addElement (new ASN1Integer (257));
    // Parsing applies the same upper bound as the constructor.
    refused (() -> new ESSSecurityLabel (EssStructuresTest.der (set)));
  }

  @Test
  public void privacyMarkLengthAndEmptiness () throws Exception {
    String s128 = new String (new char[128]).replace ('\0', 'a');
    new ESSSecurityLabel (policy, 1, s128, false);
    // 129 characters pass when the mark is UTF-8 but are refused otherwise, so 128 is the limit
    // for the non-UTF-8 form.
    new ESSSecurityLabel (policy, 1, s128 + "a", true);
    refused (() -> new ESSSecurityLabel (policy, 1, s128 + "a", false));
    // An empty mark is refused even in UTF-8 form, and a null mark is refused.
    refused (() -> new ESSSecurityLabel (policy, 1, "", true));
    refused (() -> new ESSSecurityLabel (policy, 1, null, false));
    ASN1Set set = new ASN1Set ();
    set.addElement (policy);
    // Universal tag 19 is PrintableString; a 129-character one read from DER is refused.
    set.addElement (new ASN1String (s128 + "a", 19));
    refused (() -> new ESSSecurityLabel (EssStructuresTest.der (set)));
  }

  @Test
  public void atMost64SecurityCategories () throws Exception {
    ESSSecurityLabel l = new ESSSecurityLabel (policy);
    for (int i = 0; i < 64; i++)
      l.addSecurityCategory (new ASN1ObjectID (policy, i), new ASN1Integer (i));
    refused (() -> l.addSecurityCategory (new ASN1ObjectID (policy, 64), new ASN1Integer (64)));
    assertEquals (64, new ESSSecurityLabel (EssStructuresTest.der (l)).getSecurityCategories ().size ());
  }

  @Test
  public void receiptsToHoldsOneTo16 () throws Exception {
    Vector names = new Vector ();
    // The names vector is still empty here, so a request with zero recipients is refused.
    refused (() -> new ReceiptRequest (new byte[1], ReceiptRequest.AllOrFirstTier.ALL_RECIPIENTS, names));
    for (int i = 0; i < 16; i++)
      names.addElement (new GeneralNames ("u" + i + "@example.com"));
    ReceiptRequest rr = new ReceiptRequest (new byte[1], ReceiptRequest.AllOrFirstTier.ALL_RECIPIENTS, names);
    // A 17th recipient is refused whether added to the request or placed in the vector passed to
    // the constructor.
    refused (() -> rr.addReceiptsTo ("one@example.com"));
    names.addElement (new GeneralNames ("u16@example.com"));
    refused (() -> new ReceiptRequest (new byte[1], ReceiptRequest.AllOrFirstTier.ALL_RECIPIENTS, names));
    // a receipt list cannot be added to an allOrFirstTier request
    refused (() -> rr.addReceiptsFrom ("bob@example.com"));
  }

  @Test
  public void mlExpansionHistoryHoldsOneTo64 () throws Exception {
    MLData data = new MLData (TestSupport.alice, new Date ());
    // Both an empty and a null vector are refused.
    refused (() -> new MLExpansionHistory (new Vector ()));
    refused (() -> new MLExpansionHistory ((Vector)null));
    Vector datas = new Vector ();
    for (int i = 0; i < 64; i++)
      datas.addElement (data);
    MLExpansionHistory history = new MLExpansionHistory (datas);
    assertEquals (64, new MLExpansionHistory (EssStructuresTest.der (history)).getMLDatas ().size ());
    // A 65th entry is refused when added, and a null entry is refused even when the history holds
    // only one.
    refused (() -> history.addMLData (data));
    refused (() -> new MLExpansionHistory (data).addMLData ((MLData)null));
    datas.addElement (data);
    refused (() -> new MLExpansionHistory (datas));
    // an empty SEQUENCE read from DER
    refused (() -> new MLExpansionHistory (new UnsyncByteArrayInputStream (new byte[] {0x30, 0})));
  }

  @Test
  public void receiptPolicyNeedsNamesUnlessNone () throws Exception {
    MLReceiptPolicy none = new MLReceiptPolicy (MLReceiptPolicy.PolicyType.NONE);
    assertEquals (none, new MLReceiptPolicy (EssStructuresTest.der (none)));
    try {
      // INSTEAD_OF without names must fail with UncheckedIOException by the time der has encoded
      // it.
      EssStructuresTest.der (new MLReceiptPolicy (MLReceiptPolicy.PolicyType.INSTEAD_OF));
      fail ("insteadOf without names was written");
    } catch (java.io.UncheckedIOException expected) {
    }
  }

  @Test
  public void checkReceiptsFrom () throws Exception {
    X500Name bobName = oracle.security.crypto.cms.CMSUtils.convertX509 (TestSupport.bob).getSubject ();
    // The second argument is the receipts-from list (alice here) and the third the receipts-to
    // names, as the getReceiptsTo check in EssStructuresTest shows.
    ReceiptRequest list = new ReceiptRequest (new byte[1], new GeneralNames ("alice@example.com"),
                                              new GeneralNames ("sender@example.com"));
    // bob's DN joins the list, so alice and bob match after parsing while carol does not.
    list.addReceiptsFrom (bobName);
    ReceiptRequest read = new ReceiptRequest (EssStructuresTest.der (list));
    assertTrue (read.checkReceiptsFrom ("alice@example.com"));
    assertTrue (read.checkReceiptsFrom (bobName));
    assertFalse (read.checkReceiptsFrom ("carol@example.com"));
    // A request made with only one set of names accepts carol, who appears nowhere in it.
    assertTrue (new ReceiptRequest (new byte[1], new GeneralNames ("sender@example.com"))
                .checkReceiptsFrom ("carol@example.com"));
  }
}

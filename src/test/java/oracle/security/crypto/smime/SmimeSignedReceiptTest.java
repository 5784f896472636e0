/*
 * Signs messages from alice that carry an ESS receipt request, builds a receipt as bob and signs
 * it, then serializes and parses it. The receipt is verified against the original message, as the
 * sender would do. Helpers build the request forms, the attribute set and mailing-list expansion
 * histories, and receiptsTo reports where a receipt would be sent. Other tests check how the
 * receipt's destination follows the receipts-from form and the last expansion's policy, and which
 * inputs the receipt constructors refuse.
 */
package oracle.security.crypto.smime;

import static org.junit.Assert.*;
import static oracle.security.crypto.smime.TestSupport.*;

import java.io.ByteArrayInputStream;
import java.util.Date;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSignerId;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.Test;

import oracle.security.crypto.cert.AttributeSet;
import oracle.security.crypto.cert.GeneralNames;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.smime.ess.ESSException;
import oracle.security.crypto.smime.ess.MLData;
import oracle.security.crypto.smime.ess.MLExpansionHistory;
import oracle.security.crypto.smime.ess.MLReceiptPolicy;
import oracle.security.crypto.smime.ess.ReceiptRequest;
import oracle.security.crypto.util.InvalidInputException;

/** ESS signed receipts: made by the recipient, verified by the sender. */
public class SmimeSignedReceiptTest {

  /**
   * Signed content identifier shared by the requests built here; a request with a different
   * identifier must not match a receipt made for this one.
   */
  static final byte[] id = {7, 7, 7};

  static Address[] addresses (String... a) throws Exception {
    Address[] result = new Address[a.length];
    for (int i = 0; i < a.length; i++)
      result[i] = new InternetAddress (a[i]);
    return result;
  }

  /**
   * The request goes in as the receipt-request signed attribute, which addSignature takes through
   * its attribute-set overloads.
   */
  static AttributeSet asking (ReceiptRequest request) {
    AttributeSet attrs = new AttributeSet ();
    attrs.addAttribute (Smime.id_aa_receiptRequest, request);
    return attrs;
  }

  /** Alice's message, signed with a receipt request, as the recipient reads it. */
  static SmimeSigned message (ReceiptRequest request) throws Exception {
    SmimeSigned s = new SmimeSigned (text ("Please confirm"));
    s.addSignature (aliceKeys.getPrivate (), alice, Smime.sha_1, asking (request));
    return reread (s);
  }

  static ReceiptRequest fromAll () {
    // Two-argument form: the identifier and the receipts-to names, with no receipts-from list.
    return new ReceiptRequest (id, new GeneralNames ("alice@example.com"));
  }

  static ReceiptRequest fromList (String recipient) throws Exception {
    // Three-argument form, with a receipts-from list that names only the given recipient, so only
    // that address may answer.
    return new ReceiptRequest (id, new GeneralNames (recipient), new GeneralNames ("alice@example.com"));
  }

  static Address[] receiptsTo (SmimeSignedObject message, MLExpansionHistory history) throws Exception {
    // Builds the receipt as bob's reply to alice's message and returns only the addresses it
    // should go to; history may be null.
    return new SmimeSignedReceipt (message, alice, addresses ("bob@example.com"), history).getReceiptsToAddresses ();
  }

  static SmimeSignedReceipt signedByBob (SmimeSignedReceipt receipt) throws Exception {
    // Adds the signature to the receipt passed in, then returns a parsed copy of its encoding
    // rather than the same object.
    receipt.addSignature (bobKeys.getPrivate (), bob, Smime.sha_1);
    return new SmimeSignedReceipt (new ByteArrayInputStream (write (receipt)));
  }

  @Test
  public void recipientSignsAReceiptThatTheSenderVerifies () throws Exception {
    SmimeSigned original = message (fromAll ());
    SmimeSignedReceipt receipt = new SmimeSignedReceipt (original, alice, addresses ("bob@example.com"));
    assertArrayEquals (addresses ("alice@example.com"), receipt.getReceiptsToAddresses ());
    receipt.addSignature (bobKeys.getPrivate (), bob, Smime.sha_1, time);
    assertEquals ("application/pkcs7-mime; smime-type=signed-receipt", receipt.generateContentType ());
    byte[] der = write (receipt);

    SmimeSignedReceipt read = new SmimeSignedReceipt (new ByteArrayInputStream (der));
    read.verifyReceipt (original, bob);
    read.verifySignature (bob);
    SmimeSigned asSigned = new SmimeSigned (new ByteArrayInputStream (der));
    assertTrue (asSigned.isSignedReceipt ());
    new SmimeSignedReceipt (asSigned).verifyReceipt (original, bob);

    CMSSignedData bc = new CMSSignedData (der);
    // The encapsulated content type must be the ESS receipt identifier, not plain data.
    assertEquals ("1.2.840.113549.1.9.16.1.1", bc.getSignedContentTypeOID ());
    assertTrue (bc.getSignerInfos ().get (new JcaSignerId (bob)).verify (new JcaSimpleSignerInfoVerifierBuilder ().build (bob)));

    fails (AuthenticationException.class, () -> receipt.verifyReceipt (original, bob));
    // A signer certificate other than bob's, or an original with a different content identifier,
    // makes the check fail.
    fails (AuthenticationException.class, () -> read.verifyReceipt (original, carol));
    SmimeSigned another = message (new ReceiptRequest (new byte[] {1}, new GeneralNames ("alice@example.com")));
    fails (AuthenticationException.class, () -> read.verifyReceipt (another, bob));
    // The digest argument is a 20-byte value unrelated to the original message's digest, so the
    // receipt is well formed but cannot match.
    SmimeSignedReceipt wrongDigest = new SmimeSignedReceipt (read.getEnclosedReceipt (), new byte[20], addresses ("alice@example.com"));
    fails (AuthenticationException.class, () -> signedByBob (wrongDigest).verifyReceipt (original, bob));
  }

  @Test
  public void receiptForAClearSignedMessage () throws Exception {
    SmimeMultipartSigned original = new SmimeMultipartSigned (text ("Please confirm"), Smime.sha_1);
    original.addSignature (aliceKeys.getPrivate (), alice, Smime.sha_1, asking (fromAll ()));
    // A clear-signed multipart can be answered too, and the receipt is checked against that same
    // multipart object.
    signedByBob (new SmimeSignedReceipt (original, alice, addresses ("bob@example.com"))).verifyReceipt (original, bob);
  }

  @Test
  public void receiptsToForEachReceiptsFromForm () throws Exception {
    Address[] sender = addresses ("alice@example.com");
    ReceiptRequest firstTier = new ReceiptRequest (id, ReceiptRequest.AllOrFirstTier.FIRST_TIER_RECIPIENTS,
                                                   new GeneralNames ("alice@example.com"));
    // A first-tier request with no expansion history sends the receipt to the sender. With an
    // expansion history whose last policy is NONE, the same request gives an ESSException.
    assertArrayEquals (sender, receiptsTo (message (firstTier), null));
    fails (ESSException.class, () -> receiptsTo (message (firstTier), history (MLReceiptPolicy.PolicyType.NONE)));
    // The receipts-from match ignores case, so the upper-case form of bob's address is accepted,
    // while a list that names only another address refuses bob.
    assertArrayEquals (sender, receiptsTo (message (fromList ("BOB@Example.com")), null));
    fails (ESSException.class, () -> receiptsTo (message (fromList ("carol@example.com")), null));
  }

  static MLExpansionHistory history (MLReceiptPolicy.PolicyType last) throws Exception {
    // Two expansions, both by carol: the first always has policy NONE, and the second has the
    // given policy, with a list address unless that policy is NONE. Because the first entry's NONE
    // does not block the later cases, only the last entry decides.
    MLExpansionHistory history = new MLExpansionHistory (
      new MLData (carol, new Date (), new MLReceiptPolicy (MLReceiptPolicy.PolicyType.NONE)));
    history.addMLData (new MLData (carol, new Date (),
      new MLReceiptPolicy (last, last == MLReceiptPolicy.PolicyType.NONE ? null : new GeneralNames ("list@example.com"))));
    return history;
  }

  @Test
  public void mailingListPolicyOfTheLastExpansion () throws Exception {
    SmimeSigned original = message (fromList ("bob@example.com"));
    // NONE gives no receipt at all, INSTEAD_OF replaces the sender with the list address, and
    // IN_ADDITION_TO keeps the sender first and appends the list address.
    fails (ESSException.class, () -> receiptsTo (original, history (MLReceiptPolicy.PolicyType.NONE)));
    assertArrayEquals (addresses ("list@example.com"), receiptsTo (original, history (MLReceiptPolicy.PolicyType.INSTEAD_OF)));
    assertArrayEquals (addresses ("alice@example.com", "list@example.com"),
                       receiptsTo (original, history (MLReceiptPolicy.PolicyType.IN_ADDITION_TO)));
  }

  @Test
  public void refusals () throws Exception {
    SmimeSigned original = message (fromAll ());
    SmimeSignedReceipt receipt = signedByBob (new SmimeSignedReceipt (original, alice, addresses ("bob@example.com")));
    // A receipt cannot itself be answered with a receipt, whether it comes as a receipt object or
    // as a signed object parsed from its bytes.
    fails (ESSException.class, () -> new SmimeSignedReceipt (receipt, alice, addresses ("bob@example.com")));
    fails (ESSException.class, () -> new SmimeSignedReceipt (new SmimeSigned (new ByteArrayInputStream (write (receipt))),
                                                             alice, addresses ("bob@example.com")));
    // The addresses passed in must be non-null and non-empty.
    fails (InvalidInputException.class, () -> new SmimeSignedReceipt (original, alice, null));
    fails (InvalidInputException.class, () -> new SmimeSignedReceipt (original, alice, new Address[0]));
    // The single-argument constructor accepts only a signed object that already holds a receipt.
    fails (InvalidInputException.class, () -> new SmimeSignedReceipt (original));
    fails (ESSException.class, () -> receiptsTo (reread (new SmimeSigned (text ("no request"))), null));

    SmimeSigned twoRequests = new SmimeSigned (text ("two requests"));
    twoRequests.addSignature (aliceKeys.getPrivate (), alice, Smime.sha_1, asking (fromAll ()));
    twoRequests.addSignature (carolKeys.getPrivate (), carol, Smime.sha_1, asking (fromList ("bob@example.com")));
    // Two signers with different requests leave no single request to answer, so the receipt is
    // refused.
    fails (ESSException.class, () -> receiptsTo (reread (twoRequests), null));
  }
}

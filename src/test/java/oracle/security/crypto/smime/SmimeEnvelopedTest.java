/*
 * Envelopes a text part for two recipients under each of three content-encryption algorithms. It
 * parses the output, decrypts it for both recipients, and cross-checks the plaintext with Bouncy
 * Castle. A second test does the same for zlib compression. Both tests also check that the
 * constructors refuse missing or unusable input.
 */
package oracle.security.crypto.smime;

import static org.junit.Assert.*;
import static oracle.security.crypto.smime.TestSupport.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import org.bouncycastle.cms.CMSCompressedData;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.ZlibExpanderProvider;
import org.junit.Test;

import oracle.security.crypto.cert.IssuerAndSerialNo;
import oracle.security.crypto.cms.UnknownRecipientException;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.util.InvalidInputException;

/** Enveloped and compressed messages. */
public class SmimeEnvelopedTest {

  @Test
  public void envelopingForTwoRecipientsWithEachAlgorithm () throws Exception {
    for (AlgorithmIdentifier alg : new AlgorithmIdentifier[] {Smime.dES_EDE3_CBC, Smime.rC2_CBC, Smime.dES_CBC}) {
      SmimeEnveloped e = new SmimeEnveloped (text ("secret\nplans"), alg);
      e.addRecipient (alice);
      // The second recipient names its key-encryption algorithm explicitly, while the first uses
      // the single-argument form.
      e.addRecipient (bob, Smime.rsaEncryption);
      assertEquals ("application/pkcs7-mime; smime-type=enveloped-data; name=\"smime.p7m\"", e.generateContentType ());
      byte[] der = write (e);
      // ISO-8859-1 gives one char per byte, so this scans the raw ciphertext for the plaintext
      // word.
      assertFalse (new String (der, StandardCharsets.ISO_8859_1).contains ("secret"));

      SmimeEnveloped read = new SmimeEnveloped (new ByteArrayInputStream (der));
      assertEquals ("secret\r\nplans", read.getEnclosedBodyPart (aliceKeys.getPrivate (), alice).getContent ());
      assertEquals ("secret\r\nplans", read.getEnclosedBodyPart (bobKeys.getPrivate (), bob).getContent ());
      // A certificate that is not among the recipients is reported as an unknown recipient, not as
      // a decryption failure.
      fails (UnknownRecipientException.class, () -> read.getEnclosedBodyPart (carolKeys.getPrivate (), carol));
      assertEquals (alg.getOID (), read.getContentEncryptionAlgID ().getOID ());
      assertArrayEquals (e.getEncryptedContent (), read.getEncryptedContent ());
      // Collecting the serials into a set makes the check independent of recipient order while
      // still catching a missing or extra recipient.
      Set<BigInteger> serials = new HashSet<> ();
      for (Enumeration r = read.recipients (); r.hasMoreElements (); )
        serials.add (((IssuerAndSerialNo)r.nextElement ()).getSerialNo ());
      assertEquals (new HashSet<> (java.util.Arrays.asList (alice.getSerialNumber (), bob.getSerialNumber ())), serials);

      byte[] plain = new CMSEnvelopedData (der).getRecipientInfos ().get (new JceKeyTransRecipientId (bob))
        .getContent (new JceKeyTransEnvelopedRecipient (bobKeys.getPrivate ()));
      // The decrypted content is the whole MIME part: headers, a blank line, then the body with
      // its line break turned into CRLF.
      assertTrue (new String (plain, StandardCharsets.ISO_8859_1).endsWith ("\r\n\r\nsecret\r\nplans"));
    }
    fails (InvalidInputException.class, () -> new SmimeEnveloped (null, Smime.dES_EDE3_CBC));
    // A body part with no content cannot be enveloped and fails with a MessagingException.
    fails (MessagingException.class, () -> new SmimeEnveloped (new MimeBodyPart (), Smime.dES_EDE3_CBC));
  }

  @Test
  public void compressing () throws Exception {
    SmimeCompressed c = new SmimeCompressed (text ("zip zip zip zip zip zip\n"));
    assertEquals ("application/pkcs7-mime; smime-type=compressed-data; name=\"smime.p7m\"", c.generateContentType ());
    byte[] der = write (c);
    SmimeCompressed read = new SmimeCompressed (new ByteArrayInputStream (der));
    assertEquals ("zip zip zip zip zip zip\r\n", read.getEnclosedBodyPart ().getContent ());
    // zlib is the compression algorithm used when none is given.
    assertEquals (Smime.id_alg_zlibCompress, read.getContentCompressionAlgID ());
    byte[] plain = new CMSCompressedData (der).getContent (new ZlibExpanderProvider ());
    assertTrue (new String (plain, StandardCharsets.ISO_8859_1).endsWith ("\r\n\r\nzip zip zip zip zip zip\r\n"));

    // A digest identifier given in place of a compression algorithm is rejected, as is a null
    // part; the cast selects the body-part constructor.
    fails (InvalidInputException.class, () -> new SmimeCompressed (text ("x"), Smime.sha_1));
    fails (InvalidInputException.class, () -> new SmimeCompressed ((MimeBodyPart)null));
  }
}

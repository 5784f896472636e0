/*
 * Builds signed, enveloped and compressed CMS structures with Bouncy Castle, then reads them with
 * the S/MIME classes to show that another library's output is accepted. Each structure
 * encapsulates the same MIME part, so every read is expected to yield the same text.
 */
package oracle.security.crypto.smime;

import static org.junit.Assert.*;
import static oracle.security.crypto.smime.TestSupport.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSCompressedDataGenerator;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.ZlibCompressor;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.Test;

/** Messages that another sender writes, with its defaults. */
public class OtherSendersTest {

  /**
   * The bytes form a complete MIME body part (a header, then CRLF CRLF, then the body), which is
   * why the enclosed part parses back to just the body text.
   */
  static final CMSProcessableByteArray part =
    new CMSProcessableByteArray ("Content-Type: text/plain\r\n\r\nfrom elsewhere".getBytes (StandardCharsets.ISO_8859_1));

  static CMSSignedData signedByAlice (String algorithm) throws Exception {
    CMSSignedDataGenerator g = new CMSSignedDataGenerator ();
    g.addSignerInfoGenerator (new JcaSignerInfoGeneratorBuilder (new JcaDigestCalculatorProviderBuilder ().build ())
                              .build (new JcaContentSignerBuilder (algorithm).build (aliceKeys.getPrivate ()), alice));
    // Passing true encapsulates the part inside the signed data, which gives an opaque signature
    // rather than a detached one.
    return g.generate (part, true);
  }

  static void assertBer (byte[] encoded) {
    // Byte 0 is the tag of the outer SEQUENCE and byte 1 is its length octet. 0x80 on its own
    // means indefinite length, a BER form, whereas DER always uses a definite length, such as 0x82
    // followed by two length bytes.
    assertEquals ("indefinite length", 0x80, encoded[1] & 0xff);
  }

  @Test
  public void berSignedEnvelopedAndCompressedAreRead () throws Exception {
    byte[] signed = signedByAlice ("SHA1withRSA").getEncoded ();
    assertBer (signed);
    SmimeSigned s = new SmimeSigned (new ByteArrayInputStream (signed));
    s.verifySignature (alice);
    assertEquals ("from elsewhere", s.getEnclosedBodyPart ().getContent ());

    CMSEnvelopedDataGenerator e = new CMSEnvelopedDataGenerator ();
    e.addRecipientInfoGenerator (new JceKeyTransRecipientInfoGenerator (bob));
    byte[] enveloped = e.generate (part, new JceCMSContentEncryptorBuilder (CMSAlgorithm.DES_EDE3_CBC).build ()).getEncoded ();
    assertBer (enveloped);
    assertEquals ("from elsewhere", new SmimeEnveloped (new ByteArrayInputStream (enveloped))
                  .getEnclosedBodyPart (bobKeys.getPrivate (), bob).getContent ());

    byte[] compressed = new CMSCompressedDataGenerator ().generate (part, new ZlibCompressor ()).getEncoded ();
    assertBer (compressed);
    assertEquals ("from elsewhere", new SmimeCompressed (new ByteArrayInputStream (compressed)).getEnclosedBodyPart ().getContent ());
  }

  @Test
  public void sha256SignatureVerifies () throws Exception {
    // Asking for DER gives definite lengths, so this covers the other encoding together with a
    // SHA-256 digest.
    new SmimeSigned (new ByteArrayInputStream (signedByAlice ("SHA256withRSA").getEncoded ("DER"))).verifySignature (alice);
  }
}

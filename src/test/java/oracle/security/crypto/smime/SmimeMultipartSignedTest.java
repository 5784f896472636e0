/*
 * Clear-signs one text part with five signers, each added through a different addSignature
 * overload. Each signature is verified as it is added, and all of them are then verified under a
 * trust policy. The test then checks the multipart/signed content-type parameters, writes the
 * body, and reparses it as a plain MimeMultipart. Finally Bouncy Castle verifies the detached
 * signature part against the bytes of the first part.
 */
package oracle.security.crypto.smime;

import static org.junit.Assert.*;
import static oracle.security.crypto.smime.TestSupport.*;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import javax.mail.BodyPart;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.Test;

import oracle.security.crypto.cert.AttributeSet;
import oracle.security.crypto.smime.ess.ContentHints;

/** Clear signing in memory: multipart/signed bodies. */
public class SmimeMultipartSignedTest {

  @Test
  public void clearSigningWritesAMultipartSignedBody () throws Exception {
    SmimeMultipartSigned mp = new SmimeMultipartSigned (TestSupport.text ("Clear\ntext"), Smime.sha_1);
    X509Certificate[] certs = new X509Certificate[5];
    for (int i = 0; i < 5; i++) {
      KeyPair keys = keys ("RSA");
      // Serials 40 to 44 are distinct, which lets the Bouncy Castle check below pair each signer
      // with its certificate by serial number.
      certs[i] = user ("CN=Clear signer " + i, keys, 40 + i);
      AttributeSet hints = new AttributeSet ();
      hints.addAttribute (Smime.id_aa_contentHint, new ContentHints (Smime.id_data));
      switch (i) {
        case 0: mp.addSignature (keys.getPrivate (), certs[i]); break;
        case 1: mp.addSignature (keys.getPrivate (), certs[i], TestSupport.time); break;
        case 2: mp.addSignature (keys.getPrivate (), certs[i], TestSupport.capabilities ()); break;
        case 3: mp.addSignature (keys.getPrivate (), certs[i], TestSupport.time, TestSupport.capabilities ()); break;
        // The last signer uses MD5 although the object was created for SHA-1. The micalg check
        // below still expects sha1, so that parameter follows the algorithm given to the
        // constructor.
        default: mp.addSignature (keys.getPrivate (), certs[i], Smime.md5, hints);
      }
      mp.verifySignature (certs[i]);
    }
    mp.verify (TestSupport.caPolicy);
    assertEquals ("Clear\r\ntext", mp.getEnclosedBodyPart ().getContent ());

    String type = mp.getContentType ();
    ContentType ct = new ContentType (type);
    assertTrue (ct.match ("multipart/signed"));
    assertEquals ("application/pkcs7-signature", ct.getParameter ("protocol"));
    assertEquals ("sha1", ct.getParameter ("micalg"));
    assertEquals (32, ct.getParameter ("boundary").length ());
    // Passing false switches the protocol to the older x-pkcs7 form.
    assertEquals ("application/x-pkcs7-signature", new ContentType (mp.generateContentType (false)).getParameter ("protocol"));
    assertEquals ("md5", new ContentType (new SmimeMultipartSigned (TestSupport.text ("x"), Smime.md5).getContentType ())
                  .getParameter ("micalg"));

    ByteArrayOutputStream os = new ByteArrayOutputStream ();
    mp.writeTo (os, type);
    MimeMultipart body = new MimeMultipart (new ByteArrayDataSource (os.toByteArray (), type));
    assertEquals (2, body.getCount ());
    BodyPart signature = body.getBodyPart (1);
    assertTrue (signature.isMimeType ("application/pkcs7-signature"));
    assertEquals ("base64", signature.getHeader ("Content-Transfer-Encoding")[0]);
    ByteArrayOutputStream signed = new ByteArrayOutputStream ();
    // Writing the first part back out yields exactly the bytes that the signatures cover, which
    // Bouncy Castle pairs with the signature part as detached content.
    body.getBodyPart (0).writeTo (signed);
    ByteArrayOutputStream sig = new ByteArrayOutputStream ();
    sig.write (readAll (signature.getDataHandler ().getDataSource ().getInputStream ()));
    CMSSignedData bc = new CMSSignedData (new CMSProcessableByteArray (signed.toByteArray ()), sig.toByteArray ());
    int i = 0;
    for (SignerInformation si : bc.getSignerInfos ().getSigners ())
      for (X509Certificate cert : certs)
        if (si.getSID ().getSerialNumber ().equals (cert.getSerialNumber ()))
          assertTrue (si.verify (new JcaSimpleSignerInfoVerifierBuilder ().build (cert)) && ++i > 0);
    assertEquals (5, i);
  }
}

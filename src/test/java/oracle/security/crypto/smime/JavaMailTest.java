/*
 * Round-trips S/MIME objects through whole JavaMail messages. Each object is set as message
 * content with its own content type, serialized to bytes and parsed back, and the object that
 * getContent returns is checked by decrypting, expanding or verifying it. The message, read and
 * roundTrip helpers share one Session and form that pipeline, so each test only builds an object
 * and inspects what comes back. Other tests cover a clear-signed body read from a file, a PKCS#10
 * request carried byte for byte, and the inputs the content handler refuses.
 */
package oracle.security.crypto.smime;

import static org.junit.Assert.*;
import static oracle.security.crypto.smime.TestSupport.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SignatureException;
import java.util.Properties;

import javax.activation.FileDataSource;
import javax.activation.MimetypesFileTypeMap;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.Test;

import oracle.security.crypto.cert.CertificateRequest;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.Utils;

/** S/MIME objects in JavaMail messages, through the installed data content handler. */
public class JavaMailTest {

  /**
   * Empty properties suffice because messages are only written to and parsed from byte arrays,
   * never sent.
   */
  static final Session session = Session.getInstance (new Properties ());

  static byte[] message (Object content, String type) throws Exception {
    MimeMessage m = new MimeMessage (session);
    m.setFrom (new InternetAddress ("alice@example.com"));
    m.setSubject ("S/MIME");
    // A Multipart supplies its own content type; anything else needs the explicit type, which a
    // data content handler for that type turns into bytes.
    if (content instanceof Multipart)
      m.setContent ((Multipart)content);
    else
      m.setContent (content, type);
    // saveChanges brings the headers in line with the content before the message is written.
    m.saveChanges ();
    ByteArrayOutputStream os = new ByteArrayOutputStream ();
    m.writeTo (os);
    return os.toByteArray ();
  }

  static Object read (byte[] message) throws Exception {
    // getContent chooses the handler from the parsed Content-Type, so the class of the returned
    // object depends on that header.
    return new MimeMessage (session, new ByteArrayInputStream (message)).getContent ();
  }

  static Object roundTrip (SmimeObject o) throws Exception {
    return read (message (o, o.generateContentType ()));
  }

  @Test
  public void opaqueObjectsComeBackFromMessages () throws Exception {
    SmimeSigned signed = new SmimeSigned (text ("signed"));
    // The signature carries a receipt request so that the parsed copy can be answered with a
    // receipt at the end of this test.
    signed.addSignature (aliceKeys.getPrivate (), alice, Smime.sha_1, SmimeSignedReceiptTest.asking (SmimeSignedReceiptTest.fromAll ()));
    SmimeSigned signedRead = (SmimeSigned)roundTrip (signed);
    signedRead.verifySignature (alice);
    assertEquals ("signed", signedRead.getEnclosedBodyPart ().getContent ());

    SmimeEnveloped enveloped = new SmimeEnveloped (text ("enveloped"), Smime.dES_EDE3_CBC);
    enveloped.addRecipient (bob);
    assertEquals ("enveloped", ((SmimeEnveloped)roundTrip (enveloped)).getEnclosedBodyPart (bobKeys.getPrivate (), bob).getContent ());

    SmimeCompressed compressed = new SmimeCompressed (text ("compressed"));
    assertEquals ("compressed", ((SmimeCompressed)roundTrip (compressed)).getEnclosedBodyPart ().getContent ());

    SmimeSignedReceipt receipt = new SmimeSignedReceipt (signedRead, alice, SmimeSignedReceiptTest.addresses ("bob@example.com"));
    // Once signed and round-tripped, the receipt must check against the signed object that was
    // originally built.
    receipt.addSignature (bobKeys.getPrivate (), bob, Smime.sha_1);
    ((SmimeSignedReceipt)roundTrip (receipt)).verifyReceipt (signed, bob);
  }

  @Test
  public void clearSignedMessageVerifiesAfterParsing () throws Exception {
    SmimeMultipartSigned mp = new SmimeMultipartSigned (text ("Clear\ntext"), Smime.sha_1);
    mp.addSignature (aliceKeys.getPrivate (), alice);
    // The type is null, so message() has to take its Multipart branch for this object.
    byte[] message = message (mp, null);
    String s = new String (message, StandardCharsets.ISO_8859_1);
    assertTrue (s, s.contains ("Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\""));

    SmimeMultipartSigned read = (SmimeMultipartSigned)read (message);
    read.verifySignature (alice);
    read.verify (caPolicy);
    assertEquals ("Clear\r\ntext", read.getEnclosedBodyPart ().getContent ());

    byte[] changed = message.clone ();
    // ISO-8859-1 maps each byte to one char, so the string index is also the byte offset. The text
    // is found with CRLF because the signed body was canonicalized, and its first letter is
    // overwritten.
    changed[s.indexOf ("Clear\r\ntext")] = 'K';
    fails (SignatureException.class, () -> ((SmimeMultipartSigned)read (changed)).verifySignature (alice));
  }

  @Test
  public void clearSignedBodyReadFromAFile () throws Exception {
    SmimeMultipartSigned mp = new SmimeMultipartSigned (text ("From a file"), Smime.sha_1);
    mp.addSignature (aliceKeys.getPrivate (), alice);
    String type = mp.getContentType ();
    File file = File.createTempFile ("signed", ".msg");
    file.deleteOnExit ();
    try (FileOutputStream os = new FileOutputStream (file)) {
      mp.writeTo (os, type);
    }
    FileDataSource ds = SmimeUtils.createFileDataSource (file, type);
    // The map gives the .msg extension, the suffix of the temp file, the type multipart/signed.
    ds.setFileTypeMap (new MimetypesFileTypeMap (new ByteArrayInputStream ("multipart/signed msg".getBytes ())));
    new SmimeMultipartSigned (ds).verifySignature (alice);
  }

  @Test
  public void certificateRequestIsCarriedUnchanged () throws Exception {
    byte[] der = new JcaPKCS10CertificationRequestBuilder (new javax.security.auth.x500.X500Principal ("CN=Alice"), aliceKeys.getPublic ())
      .build (new JcaContentSignerBuilder ("SHA256withRSA").build (aliceKeys.getPrivate ())).getEncoded ();
    Object read = read (message (new CertificateRequest (new ByteArrayInputStream (der)), "application/pkcs10"));
    // Equal DER bytes show that the request passed through the handler unchanged.
    assertArrayEquals (der, Utils.toBytes ((CertificateRequest)read));
  }

  @Test
  public void handlerRefusals () throws Exception {
    SmimeDataContentHandler handler = new SmimeDataContentHandler ();
    // Plain text is not an S/MIME type, so the handler refuses it.
    fails (InvalidInputException.class, () -> handler.getContent (new ByteArrayDataSource ("x", "text/plain")));
    MimeMultipart one = new MimeMultipart ("signed");
    // A multipart/signed body with a single part has no signature part and is refused.
    one.addBodyPart (text ("lonely"));
    ByteArrayOutputStream os = new ByteArrayOutputStream ();
    one.writeTo (os);
    fails (InvalidInputException.class,
           () -> handler.getContent (new ByteArrayDataSource (os.toByteArray (), one.getContentType ())));
    // This CMS structure is a plain data content info rather than signed, enveloped or compressed
    // data, and it is refused as well.
    fails (InvalidInputException.class, () -> handler.getContent (new ByteArrayDataSource (
      Utils.toBytes (new oracle.security.crypto.cms.CMSDataContentInfo (new byte[] {1})), "application/pkcs7-mime")));
    // Writing a String, which is not one of the handler's objects, fails with an IOException.
    fails (java.io.IOException.class, () -> handler.writeTo ("text", "text/plain", new ByteArrayOutputStream ()));
  }
}

/*
 * Loads a key and certificate from a PKCS#12 keystore, signs a short text part, envelopes the
 * signed part for that same certificate, and serializes the result as a JavaMail message. It then
 * parses the bytes back and unwinds the layers in reverse order. The envelope is opened with the
 * private key, then the inner signed object is verified against the certificate and the From
 * addresses. One certificate is both the signer and the only recipient, so one key pair serves
 * every step.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import oracle.security.crypto.smime.Smime;
import oracle.security.crypto.smime.SmimeEnveloped;
import oracle.security.crypto.smime.SmimeSigned;

/**
 * Signs a text part, envelopes the signed part, writes the message, reads it back through
 * JavaMail, decrypts and verifies it.
 *
 * Usage: SmimeExample keystore.p12 password alias
 */
public class SmimeExample {

  public static void main (String[] args) throws Exception {
    KeyStore keyStore = KeyStore.getInstance ("PKCS12");
    try (InputStream in = new FileInputStream (args[0])) {
      // The second argument is both the store password and, below, the key password.
      keyStore.load (in, args[1].toCharArray ());
    }
    PrivateKey key = (PrivateKey)keyStore.getKey (args[2], args[1].toCharArray ());
    X509Certificate cert = (X509Certificate)keyStore.getCertificate (args[2]);

    MimeBodyPart text = new MimeBodyPart ();
    text.setText ("Hello from the S/MIME example.\n");
    SmimeSigned signed = new SmimeSigned (text);
    signed.addSignature (key, cert, Smime.sha_1, new Date ());
    MimeBodyPart signedPart = new MimeBodyPart ();
    // Wrapping the signed object in its own body part, typed by generateContentType, lets it be
    // enveloped like any other MIME content.
    signedPart.setContent (signed, signed.generateContentType ());

    SmimeEnveloped enveloped = new SmimeEnveloped (signedPart, Smime.dES_EDE3_CBC);
    // The signer's own certificate is the only recipient, which is why the same key can decrypt
    // the message when it is read back.
    enveloped.addRecipient (cert);

    // Empty properties are enough because the message is only written to and parsed from memory,
    // never sent.
    Session session = Session.getInstance (new Properties ());
    MimeMessage message = new MimeMessage (session);
    message.setFrom (new InternetAddress ("user@example.com"));
    message.setSubject ("S/MIME example");
    message.setContent (enveloped, enveloped.generateContentType ());
    message.saveChanges ();
    ByteArrayOutputStream out = new ByteArrayOutputStream ();
    message.writeTo (out);
    System.out.println ("Wrote a message of " + out.size () + " bytes, " + message.getContentType ());

    MimeMessage received = new MimeMessage (session, new ByteArrayInputStream (out.toByteArray ()));
    SmimeEnveloped receivedEnvelope = (SmimeEnveloped)received.getContent ();
    SmimeSigned receivedSigned = (SmimeSigned)receivedEnvelope.getEnclosedBodyPart (key, cert).getContent ();
    // The From addresses are passed in, so verification also needs the certificate to match the
    // sender address set above.
    receivedSigned.verifySignature (cert, received.getFrom ());
    System.out.println ("Decrypted with the key of " + cert.getSubjectX500Principal ());
    System.out.println ("Signature verified, signed by " + received.getFrom ()[0]);
    System.out.println ("Text: " + receivedSigned.getEnclosedBodyPart ().getContent ());
  }
}

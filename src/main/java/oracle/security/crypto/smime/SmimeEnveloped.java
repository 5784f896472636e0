package oracle.security.crypto.smime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import oracle.security.crypto.cms.CMSDataContentInfo;
import oracle.security.crypto.cms.CMSEnvelopedDataContentInfo;
import oracle.security.crypto.cms.CMSUtils;
import oracle.security.crypto.cms.UnknownRecipientException;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;

/**
 * Items that are S/MIME enveloped must be parsed and generated as an S/MIME
 * object, an instance of this class.
 */
public class SmimeEnveloped
  implements SmimeObject {

  private CMSEnvelopedDataContentInfo ed;

  SmimeEnveloped (CMSEnvelopedDataContentInfo ed) {
    this.ed = ed;
  } // SmimeEnveloped

  /**
   * Encrypts an S/MIME message.
   *
   * @param content the content of the message to encrypt
   * @param contentEncryptionAlgID the algorithm to encrypt the content with
   */
  public SmimeEnveloped (MimeBodyPart content, AlgorithmIdentifier contentEncryptionAlgID)
    throws MessagingException, IOException {

    // Null is rejected before BodyPartUpdater is given the part.
    if (content == null)
      throw new InvalidInputException ("message content is empty");

    // Headers are made consistent before serializing, so the encrypted bytes include the updated
    // headers.
    new BodyPartUpdater (content);
    byte[] dc = SmimeUtils.toBytes (content);
    // Checked again after serializing, because a non-null part can still produce no bytes.
    if (dc == null || dc.length < 1)
      throw new InvalidInputException ("message content is empty");

    try {
      // This constructor sets no recipients; addRecipient adds them afterwards.
      ed = new CMSEnvelopedDataContentInfo (new CMSDataContentInfo (dc), contentEncryptionAlgID);
    } catch (NoSuchAlgorithmException ex) {
      // Every cipher failure becomes InvalidInputException carrying only the original message
      // text.
      throw new InvalidInputException (ex.toString ());
    } catch (IllegalBlockSizeException ex) {
      throw new InvalidInputException (ex.toString ());
    } catch (BadPaddingException ex) {
      throw new InvalidInputException (ex.toString ());
    } catch (NoSuchPaddingException ex) {
      throw new InvalidInputException (ex.toString ());
    } // CATCH
  } // SmimeEnveloped

  /**
   * Creates an S/MIME object representing an encrypted message read from the stream.
   *
   * @param is inputstream from which an encrypted message should be read
   */
  public SmimeEnveloped (InputStream is)
    throws IOException {

    ed = new CMSEnvelopedDataContentInfo (is);
  } // SmimeEnveloped

  CMSEnvelopedDataContentInfo getED () {
    return ed;
  } // getED

  /**
   * Used by a decryptor of the S/MIME message to parse. Decrypts the message first and then
   * interprets the result of this as an S/MIME object.
   *
   * @param recipientKey the decryptor's private  key
   * @param recipientCert the decryptor's certificate for the private key
   */
  public MimeBodyPart getEnclosedBodyPart (PrivateKey recipientKey, X509Certificate recipientCert)
    throws NoSuchAlgorithmException, InvalidKeyException, UnknownRecipientException, 
           IOException, CertificateEncodingException, InvalidInputException, MessagingException, 
           BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

    CMSDataContentInfo data;
    try {
      // Decryption happens here with the supplied key and certificate. The result must be plain
      // data, and any other CMS type is reported as InvalidInputException.
      data = (CMSDataContentInfo)ed.getEnclosed (recipientKey, recipientCert);
    } catch (ClassCastException ex) {
      throw new InvalidInputException ("Content-type 'data' expected");   // cant occur
    } // if

    // The decrypted bytes are parsed as a complete MIME part, headers included.
    return new MimeBodyPart (new UnsyncByteArrayInputStream (data.getData ()));
  } // getEnclosedBodyPart

  /** @return the content encryption algorithm. */
  public AlgorithmIdentifier getContentEncryptionAlgID () {
    return ed.getContentEncryptionAlgID ();
  } // getContentEncryptionAlgID

  /**
   * @return all recipients for which the message is encrypted
   */
  public Enumeration recipients () {
    // Returns null rather than an empty enumeration when there is no enveloped data, so callers
    // must check before enumerating.
    if (ed == null) {
      return null;
    } else {
      return ed.recipients ();
    } // else
  } // recipients

  /**
   * @return the encrypted content itself
   */
  public byte[] getEncryptedContent () {
    return ed.getEncryptedContent ();
  } // getEncryptedContent

  // overrides SmimeObject
  /**
   * @param useStandardContentTypes whether to use the standard contentType for enveloped S/MIME
   * The standard is 'application/pkcs7-mime; smime-type=enveloped-data; name="smime.p7m"', the non-standard
   * is 'application/x-pkcs7-mime; smime-type=enveloped-data; name="smime.p7m"'
   */
  public String generateContentType (boolean useStandardContentTypes) {
    if (useStandardContentTypes) {
      return "application/pkcs7-mime; smime-type=enveloped-data; name=\"smime.p7m\"";
    } else {
      return "application/x-pkcs7-mime; smime-type=enveloped-data; name=\"smime.p7m\"";
    } // else
  } // generateContentType

  // overrides SmimeObject
  /** Returns the standard contentType for enveloped S/MIME. */
  public String generateContentType () {
    return generateContentType (true);
  } // generateContentType

  /**
   * Adds an additional recipient for a message. This has to performed by someone
   * knowing the contents of the message.
   *
   * @param cert the certificate of the new recipient
   */
  public void addRecipient (X509Certificate cert)
    throws NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, 
           NoSuchPaddingException, InvalidKeyException, CertificateEncodingException, IOException {

    // The key-encryption algorithm is looked up from the certificate's public-key algorithm name,
    // for example "RSA".
    ed.addRecipient (cert, CMSUtils.getAlgoID (cert.getPublicKey ().getAlgorithm ()));
  } // addRecipient

  /**
   * The caller picks the key-encryption algorithm; nothing is derived from the certificate.
   */
  public void addRecipient (X509Certificate cert, AlgorithmIdentifier keyEncryptionAlgID)
    throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, 
           BadPaddingException, InvalidKeyException, CertificateEncodingException, IOException {

    ed.addRecipient (cert, keyEncryptionAlgID);
  } // addRecipient

  // overrides SmimeObject
  public void writeTo (OutputStream os, String mimeType)
    throws IOException, MessagingException {

    // Only the CMS structure is written; mimeType has no effect on the output.
    ed.output (os);
  } // writeTo
} // SmimeEnveloped

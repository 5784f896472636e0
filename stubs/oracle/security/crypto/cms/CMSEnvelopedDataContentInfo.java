// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cms;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Enumeration;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import oracle.security.crypto.asn1.ASN1GenericPrimitive;
import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Set;
import oracle.security.crypto.asn1.ASN1SetInputStream;
import oracle.security.crypto.cert.IssuerAndSerialNo;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.AlgID;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/**
 * Content of type id-envelopedData: EnvelopedData ::= SEQUENCE { version CMSVersion,
 *   recipientInfos RecipientInfos, encryptedContentInfo EncryptedContentInfo } (RFC 5652), with a
 * KeyTransRecipientInfo ::= SEQUENCE { version CMSVersion, rid IssuerAndSerialNumber,
 *   keyEncryptionAlgorithm, encryptedKey OCTET STRING } for each recipient, the key under RSA
 * PKCS#1 v1.5, and EncryptedContentInfo ::= SEQUENCE { contentType, contentEncryptionAlgorithm,
 *   encryptedContent [0] IMPLICIT OCTET STRING OPTIONAL }. The content is encrypted in CBC mode
 * with DES-EDE3, RC2 (128-bit keys) or DES, under a fresh key.
 */
public class CMSEnvelopedDataContentInfo extends CMSContentInfo {

  /** A KeyTransRecipientInfo. */
  private static class Recipient {
    IssuerAndSerialNo rid;
    AlgorithmIdentifier keyEncryptionAlgID;
    byte[] encryptedKey;
  } // Recipient

  /** RC2 parameter version for 128-bit effective keys (RFC 2268). */
  private static final int RC2_128 = 58;

  private Vector recipients = new Vector ();
  private ASN1ObjectID contentType;
  private AlgorithmIdentifier contentEncryptionAlgID;
  private byte[] encryptedContent;
  /** The content encryption key, known only where the message is made. */
  private SecretKey contentKey;

  CMSEnvelopedDataContentInfo () {
  } // CMSEnvelopedDataContentInfo

  /** Encrypts the content under a fresh key; recipients are added afterwards. */
  public CMSEnvelopedDataContentInfo (CMSDataContentInfo content, AlgorithmIdentifier contentEncryptionAlgID)
    throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, IOException {
    contentKey = KeyGenerator.getInstance (cipherName (contentEncryptionAlgID)).generateKey ();
    byte[] iv = new byte[8];
    new SecureRandom ().nextBytes (iv);
    ASN1Object parameters = new ASN1OctetString (iv);
    if (contentEncryptionAlgID.getOID ().equals (CMS.rc2_cbc.getOID ())) {
      ASN1Sequence rc2 = new ASN1Sequence ();
      rc2.addElement (new ASN1Integer (RC2_128));
      rc2.addElement (parameters);
      parameters = rc2;
    } // if
    this.contentEncryptionAlgID = new AlgorithmIdentifier (contentEncryptionAlgID.getOID (), parameters);
    contentType = content.getContentType ();
    try {
      encryptedContent = cipher (Cipher.ENCRYPT_MODE, contentKey).doFinal (content.getEContent ());
    } catch (InvalidKeyException ex) {
      throw new InvalidInputException (ex);
    } // catch
  } // CMSEnvelopedDataContentInfo

  /** Reads a ContentInfo of type id-envelopedData. */
  public CMSEnvelopedDataContentInfo (InputStream is) throws IOException {
    input (is);
  } // CMSEnvelopedDataContentInfo

  public ASN1ObjectID getContentType () {
    return CMS.id_envelopedData;
  } // getContentType

  private static String cipherName (AlgorithmIdentifier algID) throws NoSuchAlgorithmException {
    if (algID.getOID ().equals (CMS.des_ede3_cbc.getOID ()))
      return "DESede";
    if (algID.getOID ().equals (CMS.rc2_cbc.getOID ()))
      return "RC2";
    if (algID.getOID ().equals (AlgID.desCBC.getOID ()))
      return "DES";
    throw new NoSuchAlgorithmException ("Unsupported content encryption algorithm " + algID);
  } // cipherName

  /** @return the content cipher, set up with the parameters of the content encryption algorithm. */
  private Cipher cipher (int mode, Key key)
    throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IOException {
    String name = cipherName (contentEncryptionAlgID);
    InputStream parameters = new UnsyncByteArrayInputStream (Utils.toBytes (contentEncryptionAlgID.getParameters ()));
    AlgorithmParameterSpec spec;
    if (name.equals ("RC2")) {
      ASN1SequenceInputStream rc2 = new ASN1SequenceInputStream (parameters);
      if (new ASN1Integer (rc2).intValue () != RC2_128)
        throw new InvalidInputException ("Unsupported RC2 effective key size");
      spec = new RC2ParameterSpec (128, ASN1OctetString.inputValue (rc2));
    } else
      spec = new IvParameterSpec (ASN1OctetString.inputValue (parameters));
    Cipher cipher = Cipher.getInstance (name + "/CBC/PKCS5Padding");
    try {
      cipher.init (mode, key, spec);
    } catch (InvalidAlgorithmParameterException ex) {
      throw new InvalidInputException (ex);
    } // catch
    return cipher;
  } // cipher

  private static Cipher keyTransport (AlgorithmIdentifier keyEncryptionAlgID)
    throws NoSuchAlgorithmException, NoSuchPaddingException {
    if (!keyEncryptionAlgID.getOID ().equals (CMS.rsaEncryption.getOID ()))
      throw new NoSuchAlgorithmException ("Unsupported key encryption algorithm " + keyEncryptionAlgID);
    return Cipher.getInstance ("RSA/ECB/PKCS1Padding");
  } // keyTransport

  /** Encrypts the content key for the holder of the certificate. */
  public void addRecipient (X509Certificate cert, AlgorithmIdentifier keyEncryptionAlgID)
    throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
           InvalidKeyException, CertificateEncodingException, IOException {
    if (contentKey == null)
      throw new InvalidKeyException ("The content encryption key is known only where the message is made");
    Cipher rsa = keyTransport (keyEncryptionAlgID);
    rsa.init (Cipher.ENCRYPT_MODE, cert.getPublicKey ());
    Recipient recipient = new Recipient ();
    recipient.rid = new IssuerAndSerialNo (new X509 (cert.getEncoded ()));
    recipient.keyEncryptionAlgID = keyEncryptionAlgID;
    recipient.encryptedKey = rsa.doFinal (contentKey.getEncoded ());
    recipients.addElement (recipient);
  } // addRecipient

  /**
   * Decrypts the content with the recipient's key.
   *
   * @exception UnknownRecipientException if the certificate is not one of the recipients
   */
  public CMSContentInfo getEnclosed (PrivateKey recipientKey, X509Certificate recipientCert)
    throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
           InvalidKeyException, UnknownRecipientException, CertificateEncodingException, IOException {
    for (int i = 0; i < recipients.size (); i++) {
      Recipient recipient = (Recipient)recipients.elementAt (i);
      if (CMSUtils.identifies (recipient.rid, recipientCert)) {
        Cipher rsa = keyTransport (recipient.keyEncryptionAlgID);
        rsa.init (Cipher.DECRYPT_MODE, recipientKey);
        Key key = new SecretKeySpec (rsa.doFinal (recipient.encryptedKey), cipherName (contentEncryptionAlgID));
        return fromEContent (contentType, cipher (Cipher.DECRYPT_MODE, key).doFinal (encryptedContent));
      } // if
    } // for
    throw new UnknownRecipientException ("Not a recipient: " + recipientCert.getSubjectX500Principal ());
  } // getEnclosed

  /** @return the content encryption algorithm, with its parameters. */
  public AlgorithmIdentifier getContentEncryptionAlgID () {
    return contentEncryptionAlgID;
  } // getContentEncryptionAlgID

  /** @return the IssuerAndSerialNo of each recipient. */
  public Enumeration recipients () {
    Vector ids = new Vector ();
    for (int i = 0; i < recipients.size (); i++)
      ids.addElement (((Recipient)recipients.elementAt (i)).rid);
    return ids.elements ();
  } // recipients

  public byte[] getEncryptedContent () {
    return encryptedContent;
  } // getEncryptedContent

  ASN1Object getContent () {
    ASN1Sequence ed = new ASN1Sequence ();
    ed.addElement (new ASN1Integer (0));
    ASN1Set infos = new ASN1Set ();
    for (int i = 0; i < recipients.size (); i++) {
      Recipient recipient = (Recipient)recipients.elementAt (i);
      ASN1Sequence info = new ASN1Sequence ();
      info.addElement (new ASN1Integer (0));
      info.addElement (recipient.rid);
      info.addElement (recipient.keyEncryptionAlgID);
      info.addElement (new ASN1OctetString (recipient.encryptedKey));
      infos.addElement (info);
    } // for
    ed.addElement (infos);
    ASN1Sequence eci = new ASN1Sequence ();
    eci.addElement (contentType);
    eci.addElement (contentEncryptionAlgID);
    eci.addElement (new ASN1GenericPrimitive (new ASN1OctetString (encryptedContent), 0));
    ed.addElement (eci);
    return ed;
  } // getContent

  void inputContent (InputStream is) throws IOException {
    ASN1SequenceInputStream ed = new ASN1SequenceInputStream (is);
    new ASN1Integer (ed);
    recipients = new Vector ();
    ASN1SetInputStream infos = new ASN1SetInputStream (ed);
    while (infos.hasMoreData ()) {
      ASN1SequenceInputStream info = new ASN1SequenceInputStream (infos);
      Recipient recipient = new Recipient ();
      new ASN1Integer (info);
      recipient.rid = new IssuerAndSerialNo (info);
      recipient.keyEncryptionAlgID = new AlgorithmIdentifier (info);
      recipient.encryptedKey = ASN1OctetString.inputValue (info);
      info.terminate ();
      recipients.addElement (recipient);
    } // while
    infos.terminate ();
    ASN1SequenceInputStream eci = new ASN1SequenceInputStream (ed);
    contentType = new ASN1ObjectID (eci);
    contentEncryptionAlgID = new AlgorithmIdentifier (eci);
    eci.setCurrentTag (4);
    encryptedContent = ASN1OctetString.inputValue (eci);
    eci.terminate ();
    ed.terminate ();
  } // inputContent
} // CMSEnvelopedDataContentInfo

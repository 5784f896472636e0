// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.cert.Attribute;
import oracle.security.crypto.cert.AttributeSet;
import oracle.security.crypto.cert.IssuerAndSerialNo;
import oracle.security.crypto.cert.X500Name;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/**
 * SignerInfo ::= SEQUENCE { version CMSVersion, sid SignerIdentifier,
 *   digestAlgorithm DigestAlgorithmIdentifier, signedAttrs [0] IMPLICIT SignedAttributes OPTIONAL,
 *   signatureAlgorithm SignatureAlgorithmIdentifier, signature SignatureValue,
 *   unsignedAttrs [1] IMPLICIT UnsignedAttributes OPTIONAL } (RFC 5652), with the signer named
 * by its issuer and serial number.
 */
public class CMSSignerInfo implements ASN1Object {

  IssuerAndSerialNo sid;
  private AlgorithmIdentifier digestAlgID;
  private AlgorithmIdentifier signatureAlgID;
  /** The signed attributes as they were signed, or null when there are none. */
  private ASN1Object signedAttributes;
  /** The signed attributes as parsed back from what was signed; empty when there are none. */
  private AttributeSet attributes = new AttributeSet ();
  private byte[] signature;
  private AttributeSet unsignedAttributes;

  /**
   * Signs the content. A null signedAttributes means no signed attributes; otherwise the content
   * type and the message digest are added to (a copy of) them, and they are what is signed.
   */
  public CMSSignerInfo (CMSContentInfo content, AttributeSet signedAttributes, PrivateKey signerKey,
                        X509Certificate signerCert, AlgorithmIdentifier digestAlgID,
                        AlgorithmIdentifier signatureAlgID, AttributeSet unsignedAttributes)
    throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, CertificateEncodingException, IOException {
    sid = new IssuerAndSerialNo (new X509 (signerCert.getEncoded ()));
    this.digestAlgID = digestAlgID;
    this.signatureAlgID = signatureAlgID;
    this.unsignedAttributes = unsignedAttributes;
    String digestName = CMSUtils.getAlgoName (digestAlgID);
    byte[] signed = octets (content);
    if (signedAttributes != null) {
      AttributeSet all = (AttributeSet)signedAttributes.clone ();
      all.addAttribute (CMS.id_contentType, content.getContentType ());
      all.addAttribute (CMS.id_messageDigest, new ASN1OctetString (MessageDigest.getInstance (digestName).digest (signed)));
      signed = inputSignedAttributes (new UnsyncByteArrayInputStream (Utils.toBytes (all)));
    } // if
    Signature s = Signature.getInstance (CMSUtils.getSigAlgName (signerKey.getAlgorithm (), digestName));
    s.initSign (signerKey);
    s.update (signed);
    signature = s.sign ();
  } // CMSSignerInfo

  CMSSignerInfo (InputStream is) throws IOException {
    input (is);
  } // CMSSignerInfo

  /** @return the octets a signature covers when there are no signed attributes. */
  private static byte[] octets (CMSContentInfo content) throws IOException {
    byte[] octets = content.getEContent ();
    return octets == null ? new byte[0] : octets;
  } // octets

  /** Reads the signed attributes, as a SET, and returns their encoding. */
  private byte[] inputSignedAttributes (InputStream is) throws IOException {
    signedAttributes = ASN1Utils.inputASN1Object (is);
    byte[] der = Utils.toBytes (signedAttributes);
    attributes = new AttributeSet (new UnsyncByteArrayInputStream (der));
    return der;
  } // inputSignedAttributes

  /** @return the signed attributes; an empty set when there are none. */
  public AttributeSet getSignedAttributes () {
    return attributes;
  } // getSignedAttributes

  /** @return the signature value. */
  public byte[] getEncryptedDigest () {
    return signature;
  } // getEncryptedDigest

  public AlgorithmIdentifier getDigestAlgID () {
    return digestAlgID;
  } // getDigestAlgID

  public X500Name getIssuer () {
    return sid.getIssuer ();
  } // getIssuer

  public BigInteger getSerialNo () {
    return sid.getSerialNo ();
  } // getSerialNo

  /**
   * Verifies the signature over the content with the signer's public key.
   *
   * @exception SignatureException if the content or the signature does not match
   * @exception AuthenticationException if the signature cannot be checked
   */
  public void verifySignature (CMSContentInfo content, PublicKey key) throws AuthenticationException, SignatureException {
    try {
      String digestName = CMSUtils.getAlgoName (digestAlgID);
      byte[] signed = octets (content);
      if (signedAttributes != null) {
        Attribute type = attributes.getAttribute (CMS.id_contentType);
        Attribute digest = attributes.getAttribute (CMS.id_messageDigest);
        if (type == null || digest == null || !content.getContentType ().equals (type.getValues ().elementAt (0))
            || !Utils.areEqual (((ASN1OctetString)digest.getValues ().elementAt (0)).getValue (),
                                MessageDigest.getInstance (digestName).digest (signed)))
          throw new SignatureException ("The content does not match the signed attributes");
        signed = Utils.toBytes (signedAttributes);
      } // if
      Signature s = Signature.getInstance (CMSUtils.getSigAlgName (key.getAlgorithm (), digestName));
      s.initVerify (key);
      s.update (signed);
      if (!s.verify (signature))
        throw new SignatureException ("The signature does not verify");
    } catch (NoSuchAlgorithmException | InvalidKeyException | IOException | ClassCastException ex) {
      throw new AuthenticationException (ex.toString ());
    } // catch
  } // verifySignature

  public void input (InputStream is) throws IOException {
    ASN1SequenceInputStream seq = new ASN1SequenceInputStream (is);
    new ASN1Integer (seq);
    sid = new IssuerAndSerialNo (seq);
    digestAlgID = new AlgorithmIdentifier (seq);
    signedAttributes = null;
    attributes = new AttributeSet ();
    if (seq.getCurrentTag () == 0) {
      seq.setCurrentTag (17);
      inputSignedAttributes (seq);
    } // if
    signatureAlgID = new AlgorithmIdentifier (seq);
    signature = ASN1OctetString.inputValue (seq);
    unsignedAttributes = null;
    if (seq.hasMoreData ()) {
      seq.setCurrentTag (17);
      unsignedAttributes = new AttributeSet (seq);
    } // if
    seq.terminate ();
  } // input

  public void output (OutputStream os) throws IOException {
    toASN1Sequence ().output (os);
  } // output

  public int length () {
    return toASN1Sequence ().length ();
  } // length

  private ASN1Sequence toASN1Sequence () {
    ASN1Sequence seq = new ASN1Sequence ();
    seq.addElement (new ASN1Integer (1));
    seq.addElement (sid);
    seq.addElement (digestAlgID);
    if (signedAttributes != null)
      seq.addElement (ASN1Utils.addImplicitTag (signedAttributes, 0));
    seq.addElement (signatureAlgID);
    seq.addElement (new ASN1OctetString (signature));
    if (unsignedAttributes != null)
      seq.addElement (ASN1Utils.addImplicitTag (unsignedAttributes, 1));
    return seq;
  } // toASN1Sequence
} // CMSSignerInfo

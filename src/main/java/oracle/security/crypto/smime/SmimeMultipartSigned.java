package oracle.security.crypto.smime;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.activation.DataSource;
import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import oracle.security.crypto.asn1.ASN1Date;
import oracle.security.crypto.cert.AttributeSet;
import oracle.security.crypto.cert.CRL;
import oracle.security.crypto.cert.CertificateTrustPolicy;
import oracle.security.crypto.cms.CMS;
import oracle.security.crypto.cms.CMSContentInfo;
import oracle.security.crypto.cms.CMSDataContentInfo;
import oracle.security.crypto.cms.CMSSignedDataContentInfo;
import oracle.security.crypto.cms.CMSSignerInfo;
import oracle.security.crypto.cms.CMSUtils;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.smime.ess.ESSSecurityLabel;
import oracle.security.crypto.smime.ess.EquivalentLabels;
import oracle.security.crypto.smime.ess.MLExpansionHistory;
import oracle.security.crypto.smime.ess.ReceiptRequest;
import oracle.security.crypto.smime.ess.SigningCertificate;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayOutputStream;
import oracle.security.crypto.util.Utils;

/**
 * This class implements clear-signed (multipart/signed) S/MIME messages.
 * <p>
 * The <code>SmimeMultipartSigned</code> object type derives directly from
 * <code>javax.mail.internet.MimeMultipart</code> so all <code>MimeMultipart
 * </code> methods can be applied to this object. 
 * <code>SmimeMultipartSigned</code> objects implement the
 * <code>SmimeSignedObject</code> interface for signing, authenticating and
 * inspecting signers and attributes.  See the <code>SmimeSignedObject</code>
 * documentation for signature and attribute information.
 *
 * <p>
 * An ESS security label, a MLExpansionHistory, and an Equivalent Security Label
 * are read and verified as signed attributes of signer objects.
 * <p>
 * <code>SmimeMultipartSigned</code> objects can support any number of parallel
 * signatures.
 *
 */
public class SmimeMultipartSigned 
  extends MimeMultipart
  implements SmimeSignedObject
{
  private CMSDataContentInfo 		data; 
  private CMSSignedDataContentInfo 	sig;
  private AlgorithmIdentifier 		digestAlgID;
  private String 			micalg = null;


  /**
   * Constructor used by receiving agents to reconstruct the
   * <code>SmimeMultipartSigned</code> object from a multipart/signed
   * data source. The first body part is the signed data, the second one
   * is the signature.
   *
   * @param ds the data source holding the multipart/signed content.
   *
   * @exception InvalidInputException if the data source does not contain
   * exactly two body parts or the signature part has an unrecognized
   * content type.
   * @exception MessagingException on other MIME decoding errors.
   * @exception IOException on I/O errors while reading the data.
   */
  public SmimeMultipartSigned (DataSource ds) 
    throws MessagingException, IOException
  {
    // The superclass parses the data source into body parts. The count check below depends on that
    // parsing.
    super(ds);

    // Setup content data and signature objects
    if (getCount() != 2)
      throw new InvalidInputException (
        "Wrong number of body parts for multipart/signed.");

    // ContentType.match compares only the primary and sub types, so parameters on the signature
    // part do not affect the check. Both the standard and the older x- type are accepted.
    ContentType sigPartType = new ContentType(getBodyPart(1).getContentType());
    if (!sigPartType.match("application/pkcs7-signature") && 
        !sigPartType.match("application/x-pkcs7-signature"))
      throw new InvalidInputException (
        "Signature has unrecognized content type ("+sigPartType+").");

    // Body part 0 is written out with its headers, and these bytes become the content that
    // verification checks the signature against.
    UnsyncByteArrayOutputStream bp_store = new UnsyncByteArrayOutputStream();
    getBodyPart(0).writeTo(bp_store);
    data = new CMSDataContentInfo(bp_store.toByteArray());

    // The installed data handler must turn the signature part into an SmimeSigned. Any other
    // content type is reported as a MessagingException.
    try {
      // On this path digestAlgID and micalg stay null. The addSignature overloads that rely on the
      // constructor's digest are therefore meant for objects built from a body part.
      sig = ((SmimeSigned)getBodyPart(1).getContent()).getSD();
    } catch (ClassCastException ex) {
      throw new MessagingException("Installed data handler generates invalid content.");
    }
  }

  /**
   * Constructor used to build a new <code>SmimeMultipartSigned</code> object
   * from an existing MIME body part.
   * 
   * The first parameter is updated and canonicalized before it is
   * stored as the data to be signed.
   *
   * @param bodyPart the MIME body part to sign.
   * @param digestAlgID the desired one-way hash algorithm.
   *
   * @exception MessagingException if MIME encoding errors occur.
   */
  public SmimeMultipartSigned(MimeBodyPart bodyPart, 
			      AlgorithmIdentifier digestAlgID)
    throws MessagingException
  {
    // The part's headers are updated and the part is canonicalized before it is serialized.
    // Changing either after this point would not alter the stored bytes that get signed.
    new BodyPartUpdater(bodyPart);
    SmimeUtils.canonicalize(bodyPart);

    UnsyncByteArrayOutputStream bp_store = new UnsyncByteArrayOutputStream();
    try { 
      // An I/O failure while writing to memory is reported as a MessagingException, which keeps
      // the constructor's declared exceptions unchanged.
      bodyPart.writeTo(bp_store);
    } catch (IOException ex) {
      throw new MessagingException("Unexpected I/O exception", ex);
    }
    data = new CMSDataContentInfo(bp_store.toByteArray());
    // The signed part is the first body part, as it is for a received object.
    addBodyPart(bodyPart);
    // The SignedData starts with an empty content info and no signers. Signer infos are added
    // later by addSignature, and the signed content itself is carried in data.
    sig = new CMSSignedDataContentInfo(new CMSDataContentInfo());

    this.digestAlgID = digestAlgID;

    // Only the MD5 and SHA-1 OIDs map to a micalg name. Any other digest sets micalg to null.
    if (digestAlgID.getOID().equals(Smime.md5.getOID()))
      micalg = "md5";
    else if (digestAlgID.getOID().equals(Smime.sha_1.getOID()))
      micalg = "sha1";
    else
      micalg = null;
  }

  /**
   * This package-private accessor returns the SignedData that holds the signer infos, certificates
   * and CRLs.
   */
  CMSSignedDataContentInfo getSD(){
    return sig;
  }
  
  /**
   * This package-private accessor returns the content the signatures cover.
   */
  CMSContentInfo getCMSContentObject(){
    return data;
  }
  
  /** 
   * Signs the object with the attached private key and certificate, compute
   * the one-way hash with the algorithm specified as a required argument to 
   * constructor, and use the default signature algorithm for the key.
   *
   * This method must only be used with class instances created using the 
   * constructor that takes a MimeBodyPart and AlgorithmIdentifier as arguments.
   * 
   * @param signerKey the private key of the signer.
   * @param signerCert the X.509v3 certificate of the signer.
   *
   * @exception NoSuchAlgorithmException if the signature algorithm cannot be
   * located.
   * @exception InvalidKeyException if the private key is not a valid signature
   * key.
   * @exception IOException on I/O related signature exceptions.
   * @exception CertificateEncodingException if an encoding error occurs on the
   * signer's certificate.
   * @exception SignatureException if the signature object is incorrectly
   * initialized, or if some other signature related exception occurs.
   */

  public void addSignature(PrivateKey signerKey, X509Certificate signerCert) 
    throws NoSuchAlgorithmException, InvalidKeyException, IOException, 
           CertificateEncodingException, SignatureException 
  {
    // The signature algorithm name is built from the key algorithm and the digest name. An unknown
    // pair or an unsuitable key fails here, before any signer info is added, so sig is left
    // unchanged.
    Signature signature = Signature.getInstance(
      CMSUtils.getSigAlgName(signerKey.getAlgorithm(), 
			     CMSUtils.getAlgoName(digestAlgID)));
    signature.initSign(signerKey);

    // The signer info is computed over data and added under the signer's certificate. A null
    // attribute set means the signer carries no signed attributes.
    sig.addSignerInfo(signerCert, new CMSSignerInfo(
		      data, 
		      null, 
		      signerKey, 
		      signerCert, 
		      digestAlgID, 
		      CMSUtils.getAlgoID(signerKey.getAlgorithm()), 
		      null));
  }


  /** 
   * Signs the object with the attached private key and certificate, compute
   * the one-way hash with the algorithm specified as a required argument to 
   * constructor, and use the default signature algorithm for the key, and
   * attach the desired signing time attribute to the signer's object
   * identifier.
   *
   * This method must only be used with class instances created using the
   * constructor that takes a MimeBodyPart and AlgorithmIdentifier as
   * arguments. 
   * 
   * @param signerKey the private key of the signer.
   * @param signerCert the X.509v3 certificate of the signer. 
   * @param timeStamp the desired time stamp to apply to the signature.
   *
   * @exception NoSuchAlgorithmException if the signature algorithm cannot be
   * located.
   * @exception InvalidKeyException if the private key is not a valid signature
   * key.
   * @exception IOException on I/O related signature exceptions.
   * @exception CertificateEncodingException if an encoding error occurs on the
   * signer's certificate.
   * @exception SignatureException if the signature object is incorrectly
   * initialized, or if some other signature related exception occurs.
   */
  public void addSignature(PrivateKey signerKey, 
			   X509Certificate signerCert,
			   Date timeStamp)
    throws NoSuchAlgorithmException, InvalidKeyException, 
	   SignatureException, IOException, CertificateEncodingException
  {
    AttributeSet authAttribs = new AttributeSet();
    // The signing time is stored as a signed attribute, so it is covered by the signature.
    authAttribs.addAttribute(CMS.id_signingTime, new ASN1Date(timeStamp));

    Signature signature = Signature.getInstance(CMSUtils.getSigAlgName(signerKey.getAlgorithm(), 
      CMSUtils.getAlgoName(digestAlgID)));
    signature.initSign(signerKey);

    sig.addSignerInfo(signerCert, new CMSSignerInfo(
		      data, 
		      authAttribs, 
		      signerKey, 
		      signerCert, 
		      digestAlgID, 
		      CMSUtils.getAlgoID(signerKey.getAlgorithm()), 
		      null));
  }

  /** 
   * Signs the object with the attached private key and certificate, compute
   * the one-way hash with the algorithm specified as a required argument to 
   * constructor, and use the default signature algorithm for the key, and
   * attach the desired S/MIME Capabilities attribute to the signer's object
   * identifier.
   *
   * This method must only be used with class instances created using the
   * constructor that takes a MimeBodyPart and AlgorithmIdentifier as
   * arguments. 
   * 
   * @param signerKey the private key of the signer.
   * @param signerCert the X.509v3 certificate of the signer. 
   * @param smimeCaps the desired S/MIME capabilities.
   *
   * @exception NoSuchAlgorithmException if the signature algorithm cannot be
   * located.
   * @exception InvalidKeyException if the private key is not a valid signature
   * key.
   * @exception IOException on I/O related signature exceptions.
   * @exception CertificateEncodingException if an encoding error occurs on the
   * signer's certificate.
   * @exception SignatureException if the signature object is incorrectly
   * initialized, or if some other signature related exception occurs.
   */
  public void addSignature(PrivateKey signerKey, 
			   X509Certificate signerCert,
			   SmimeCapabilities smimeCaps)
    throws NoSuchAlgorithmException, InvalidKeyException, 
	   SignatureException, IOException, CertificateEncodingException
  {
    AttributeSet authAttribs = new AttributeSet();
    authAttribs.addAttribute(Smime.smimeCapabilities, smimeCaps);

    Signature signature = Signature.getInstance(CMSUtils.getSigAlgName(signerKey.getAlgorithm(), 
      CMSUtils.getAlgoName(digestAlgID)));
    signature.initSign(signerKey);

    sig.addSignerInfo(signerCert, new CMSSignerInfo(
		      data, 
		      authAttribs, 
		      signerKey, 
		      signerCert, 
		      digestAlgID, 
		      CMSUtils.getAlgoID(signerKey.getAlgorithm()), 
		      null));
  }

  /** 
   * Signs the object with the attached private key and certificate, compute
   * the one-way hash with the algorithm specified as a required argument to 
   * constructor, and use the default signature algorithm for the key, and
   * attach the desired S/MIME Capabilities and signing time attributes to the 
   * signer's object identifier.
   *
   * This method must only be used with class instances created using the
   * constructor that takes a MimeBodyPart and AlgorithmIdentifier as
   * arguments. 
   * 
   * @param signerKey the private key of the signer.
   * @param signerCert the X.509v3 certificate of the signer. 
   * @param timeStamp the desired time stamp to apply to the signature.
   * @param smimeCaps the desired S/MIME capabilities.
   *
   * @exception NoSuchAlgorithmException if the signature algorithm cannot be
   * located.
   * @exception InvalidKeyException if the private key is not a valid signature
   * key.
   * @exception IOException on I/O related signature exceptions.
   * @exception CertificateEncodingException if an encoding error occurs on the
   * signer's certificate.
   * @exception SignatureException if the signature object is incorrectly
   * initialized, or if some other signature related exception occurs.
   */
  public void addSignature(PrivateKey signerKey, 
			   X509Certificate signerCert,
			   Date timeStamp,
			   SmimeCapabilities smimeCaps)
    throws NoSuchAlgorithmException, InvalidKeyException, 
	   SignatureException, IOException, CertificateEncodingException
  {
    AttributeSet authAttribs = new AttributeSet();
    authAttribs.addAttribute(CMS.id_signingTime, new ASN1Date(timeStamp));
    // Both attributes go into one set and are signed together.
    authAttribs.addAttribute(Smime.smimeCapabilities, smimeCaps);

    Signature signature = Signature.getInstance(CMSUtils.getSigAlgName(signerKey.getAlgorithm(), 
      CMSUtils.getAlgoName(digestAlgID)));
    signature.initSign(signerKey);

    sig.addSignerInfo(signerCert, new CMSSignerInfo(
		      data, 
		      authAttribs, 
		      signerKey, 
		      signerCert, 
		      digestAlgID, 
		      CMSUtils.getAlgoID(signerKey.getAlgorithm()), 
		      null));
  }

  /** 
   * Signs the object with the attached private key and certificate, compute
   * the one-way hash with the supplied algorithm, and use the default
   * signature algorithm for the key, and specify the supplied authenticated
   * attributes as the attributes to apply to the signer's object identifier.
   *
   * @param signerKey the private key of the signer.
   * @param signerCert the X.509v3 certificate of the signer. 
   * @param digestAlgID the desired digest algorithm.
   * @param signedAttributes the optional set of signed attributes to
   * include in the signer object.
   *
   * @exception NoSuchAlgorithmException if the signature algorithm cannot be
   * located.
   * @exception InvalidKeyException if the private key is not a valid signature
   * key.
   * @exception IOException on I/O related signature exceptions.
   * @exception CertificateEncodingException if an encoding error occurs on the
   * signer's certificate.
   * @exception SignatureException if the signature object is incorrectly
   * initialized, or if some other signature related exception occurs.
   */
  public void addSignature(PrivateKey signerKey, 
			   X509Certificate signerCert,
			   AlgorithmIdentifier digestAlgID,
			   AttributeSet       signedAttributes)
    throws NoSuchAlgorithmException, InvalidKeyException, 
	   SignatureException, IOException, CertificateEncodingException
  {
    // The digestAlgID parameter hides the field, so the field is not changed. The micalg in the
    // content type still reflects the constructor's digest, not this one.
    Signature signature = Signature.getInstance(
      CMSUtils.getSigAlgName(signerKey.getAlgorithm(), 
                             CMSUtils.getAlgoName(digestAlgID)));
    signature.initSign(signerKey);

    sig.addSignerInfo(signerCert, new CMSSignerInfo(
		      data, 
		      signedAttributes, 
		      signerKey, 
		      signerCert, 
		      digestAlgID, 
		      CMSUtils.getAlgoID(signerKey.getAlgorithm()), 
		      null));
  }


  /**
   * Adds a certificate to the signature object of the S/MIME object.
   *
   * When the <code>getCertificates()</code> method is used to obtain
   * available certificates, the certificate passed to this method will also be
   * contained in the set of certificates returned.
   *
   * @param cert an X.509v3 format certificate.
   */
  public void addCertificate(X509Certificate cert) {
    sig.addCertificate(cert);
  }

  /**
   * Adds a Certificate Revocation List to the signature object of the
   * S/MIME object.
   *
   * When the <code>getCRLs()</code> method is used to obtain  available CRLs,
   * the CRL passed to this method will also be contained in the set returned.
   *
   * @param crl an X.509 format Certificate Revocation List.
   */
  public void addCRL(CRL crl) {
    sig.addCRL(crl);
  }

  /**
   * This method returns the data to be signed as a <code>MimeBodyPart</code>
   * object.
   *
   * @return the data included in the signed MIME part as a 
   * <code>MimeBodyPart</code>.
   *
   * @exception InvalidInputException if the signed part does not contain a
   * valid body part.
   * @exception MessagingException on any other MIME exception.
   */
  public MimeBodyPart getEnclosedBodyPart() 
    throws InvalidInputException, MessagingException
  {
    return (MimeBodyPart)getBodyPart(0);
  }
  
  /**
   * Returns an <code>Enumeration</code> to the set of
   * <code>CMSSignerInfo</code> objects in the S/MIME object.
   *
   * @return an enumeration of <code>CMSSignerInfo</code> objects.
   */
  public Enumeration signers() {
    return sig.signers();
  } 

  /**
   * Returns a <code>vector</code> of available certificates contained in the
   * S/MIME object.
   *
   * @return a vector of X.509 certificates.
   */
  public Vector getCertificates() {
    return sig.getCertificates();
  }

  /**
   * Returns a <code>vector</code> of available CRLs contained in the
   * S/MIME object.
   *
   * @return a vector of X.509 format CRLs.
   */
  public Vector getCRLs() {
    return sig.getCRLs();
  }

  /**
   * Verifies the cryptograhpic component of the signature and returns without
   * exception if the signature algorithm is correctly calculated. 
   *
   * This method does not perform any certificate chain validation to assure
   * that the signer's certificate is trusted.
   *
   * @param signerCert the X.509v3 certificate of the signer who signed the
   * data.
   *
   * @exception AuthenticationException if the signature is incorrectly
   * calculated.
   * @exception SignatureException if the signature is of an incorrect type.
   */
  public void verifySignature(final X509Certificate signerCert) 
    throws AuthenticationException, SignatureException
  {
    // NoSuchAlgorithmException, CertificateEncodingException and IOException from the CMS layer
    // all become AuthenticationException, carrying only the exception text.
    try {
      sig.verifySignature(signerCert, data);
    } catch (NoSuchAlgorithmException ex) {
      throw new AuthenticationException(ex.toString());
    } catch (CertificateEncodingException ex) {
      throw new AuthenticationException(ex.toString());
    } catch (IOException ex) {
      throw new AuthenticationException(ex.toString());
    }
  }

  /**
   * Verifies the cryptograhpic component of the signature and returns without
   * exception if the signature algorithm is correctly calculated and the
   * e-mail address of the signer matches one of the email addresses held in 
   * the signer's certificate.
   *
   * This method does not perform any certificate chain validation to assure
   * that the signer's certificate is trusted.
   *
   * @param signerCert the X.509v3 certificate of the signer who signed the
   * data.
   * @param senderAddresses the addresses found in the &quot;<code>From</code>
   * &quot; and,  &quot;<code>Sender</code>&quot; header fields of the MIME
   * part being verified.
   *
   * @exception AuthenticationException if the signature is incorrectly
   * calculated or no sender addresses are given.
   * @exception SignatureException if the signature is of an incorrect type.
   */
  public void verifySignature(final X509Certificate signerCert,
			      final Address[]       senderAddresses)
    throws AuthenticationException, SignatureException
  {
    // A null address array is rejected before any check. An empty array is passed on to
    // checkEmailAddress.
    if (senderAddresses == null)
      throw new AuthenticationException (
	"No 'sender' or 'from' addresses found.");
  
    // The signer's email address is checked before the cryptographic verification.
    SmimeUtils.checkEmailAddress(signerCert, senderAddresses);

    try {
      sig.verifySignature(signerCert, data);
    } catch (NoSuchAlgorithmException ex) {
      throw new AuthenticationException(ex.toString());
    } catch (CertificateEncodingException ex) {
      throw new AuthenticationException(ex.toString());
    } catch (IOException ex) {
      throw new AuthenticationException(ex.toString());
    }
  }


  /**
   * Verifies the signature according to the rules chosen by the holder of
   * the passed certificate trust policy.
   *
   * @param trustPolicy the certificate trust policy.
   *
   * @exception AuthenticationException if the signature fails to verify.
   * @see CertificateTrustPolicy
   */
  public void verify(CertificateTrustPolicy trustPolicy)
    throws AuthenticationException
  {
    sig.verify(trustPolicy, data);
  }

  /**
   * Verifies the signature according to the rules chosen by the holder of
   * the passed certificate trust policy, and checks the signer's email
   * address.
   *
   * @param trustPolicy the certificate trust policy.
   * @param senderAddresses the addresses found in the &quot;<code>From</code>
   * &quot; and,  &quot;<code>Sender</code>&quot; header fields of the MIME
   * part being verified.
   *
   * @exception AuthenticationException if the signature fails to verify.
   * @see CertificateTrustPolicy
   */
  public void verify(CertificateTrustPolicy trustPolicy,
		     Address[]              senderAddresses)
    throws AuthenticationException
  {
    // The caller's policy is wrapped in a MailTrustPolicy together with the sender addresses, so
    // the address check becomes part of trust evaluation.
    sig.verify(new MailTrustPolicy(trustPolicy, senderAddresses), data);
  }

  /**
   * Returns the ESSSecurityLabel of the specified signer.
   *
   * This method verifies the signature of the passed certificate first.
   * All other signers carrying an ESSSecurityLabel must carry an identical
   * one.
   *
   * @param signerCert the X.509v3 certificate of the signer. 
   *
   * @exception AuthenticationException if the signature cannot be verified
   * or the labels of the signers differ.
   * @exception SignatureException if the signature is of an incorrect type,
   * or if the signer carries no ESSSecurityLabel.
   */
  public ESSSecurityLabel getESSSecurityLabel(final X509Certificate signerCert)
    throws AuthenticationException, SignatureException{
    ESSSecurityLabel vsl = null;

    try {
      // The requested signer's signature is verified before its attribute is read.
      sig.verifySignature(signerCert, data);

      CMSSignerInfo sigInfo = sig.getSignerInfo(signerCert);
      vsl = new ESSSecurityLabel(sigInfo);
    } catch (NoSuchAlgorithmException ex) {
      throw new AuthenticationException(ex.toString());
    } catch (InvalidInputException e){
      throw new SignatureException("Could not find ESSSecurityLabel with Verifiable Signature");
    } catch (IOException ex) {
      throw new AuthenticationException(ex.toString());
    } catch (CertificateEncodingException ex) {
      throw new AuthenticationException(ex.toString());
    }
    
    // Every signer is compared, including the requested one. Signers without a label are skipped
    // through the empty catch. The AuthenticationException for a differing label is not caught
    // here, so it reaches the caller.
    Enumeration e = sig.signers();
    while (e.hasMoreElements()) {
      CMSSignerInfo sigInfo = (CMSSignerInfo) e.nextElement();
      try {    
        ESSSecurityLabel sl = new ESSSecurityLabel(sigInfo);
        if(!vsl.equals(sl)) throw new AuthenticationException("ESSSecurityLabels MUST be identical");
      } catch (InvalidInputException ex) {}
    }

    return vsl;
  }

  /**
   * Provides the equivalent labels of the specified signer. 
   *
   * This method verifies the signature of the passed certificate first.
   * All other signers carrying equivalent labels must carry identical ones.
   *
   * @param signerCert the X.509v3 certificate of the signer. 
   *
   * @exception AuthenticationException if the signature cannot be verified
   * or the labels of the signers differ.
   * @exception SignatureException if the signature is of an incorrect type,
   * or if the signer carries no equivalent labels.
   *
   * @see EquivalentLabels
   */
  public EquivalentLabels getEquivalentLabels(final X509Certificate signerCert)
    throws AuthenticationException, SignatureException{
    EquivalentLabels vsl = null;

    try {
      sig.verifySignature(signerCert, data);

      CMSSignerInfo sigInfo = sig.getSignerInfo(signerCert);
      vsl = new EquivalentLabels(sigInfo);
    } catch (NoSuchAlgorithmException ex) {
      throw new AuthenticationException(ex.toString());
    } catch (InvalidInputException e){
      throw new SignatureException("Could not find EquivalentLabels with Verifiable Signature");
    } catch (IOException ex) {
      throw new AuthenticationException(ex.toString());
    } catch (CertificateEncodingException ex) {
      throw new AuthenticationException(ex.toString());
    }
    
    // This follows the same comparison rule as getESSSecurityLabel: signers without equivalent
    // labels are skipped, and any that differ cause an AuthenticationException.
    Enumeration e = sig.signers();
    while (e.hasMoreElements()) {
      CMSSignerInfo sigInfo = (CMSSignerInfo) e.nextElement();
      try {    
        EquivalentLabels sl = new EquivalentLabels(sigInfo);
        if(!vsl.equals(sl)) 
          throw new AuthenticationException("EquivalentLabels MUST be identical");
      } catch (InvalidInputException ex) {}
    }

    return vsl;
  }
  
  /**
   * This method returns the <code>SigningCertificate</code> attribute for the
   * specified signer.
   *
   * This method verifies the signature of the passed certificate first.
   *
   * @param signerCert the X.509v3 certificate of the signer. 
   *
   * @exception AuthenticationException if the signature cannot be verified.
   * @exception SignatureException if the signature is of an incorrect type,
   * or if the signer carries no SigningCertificate attribute.
   *
   * @see SigningCertificate
   */
   public SigningCertificate getSigningCertificate (final X509Certificate signerCert) 
   	throws AuthenticationException, SignatureException
   {
    // Unlike the other attribute getters, this one does not compare the requested signer's
    // attribute with any other signer's.
    try {
      sig.verifySignature(signerCert, data);

      CMSSignerInfo sigInfo = sig.getSignerInfo(signerCert);
      return new SigningCertificate(sigInfo);
    } catch (NoSuchAlgorithmException ex) {
      throw new AuthenticationException(ex.toString());
    } catch (InvalidInputException e){
      throw new SignatureException("Could not find SigningCertificate with Verifiable Signature");
    } catch (IOException ex) {
      throw new AuthenticationException(ex.toString());
    } catch (CertificateEncodingException ex) {
      throw new AuthenticationException(ex.toString());
    }
   }

  /**
   * This method returns the MLExpansionHistory for the
   * specified signer.
   *
   * This method verifies the signature of the passed certificate first.
   * All other signers carrying a MLExpansionHistory must carry an identical
   * one.
   *
   * @param signerCert the X.509v3 certificate of the signer.
   *
   * @exception AuthenticationException if the signature cannot be verified
   * or the histories of the signers differ.
   * @exception SignatureException if the signature is of an incorrect type,
   * or if the signer carries no MLExpansionHistory.
   *
   * @see MLExpansionHistory
   */
  public MLExpansionHistory getMLExpansionHistory(final X509Certificate signerCert)
    throws AuthenticationException, SignatureException{
    MLExpansionHistory vsl = null;

    try {
      sig.verifySignature(signerCert, data);

      CMSSignerInfo sigInfo = sig.getSignerInfo(signerCert);
      vsl = new MLExpansionHistory(sigInfo);
    } catch (NoSuchAlgorithmException ex) {
      throw new AuthenticationException(ex.toString());
    } catch (InvalidInputException e){
      throw new SignatureException("Could not find " +
				   "MLExpansionHistory" +
                                   " with Verifiable Signature");
    } catch (IOException ex) {
      throw new AuthenticationException(ex.toString());
    } catch (CertificateEncodingException ex) {
      throw new AuthenticationException(ex.toString());
    }
    // Signers without an MLExpansionHistory are skipped. A history that differs from the requested
    // signer's ends the call with an AuthenticationException.
    Enumeration e = sig.signers();
    while (e.hasMoreElements()) {
      CMSSignerInfo sigInfo = (CMSSignerInfo) e.nextElement();
      try {
	MLExpansionHistory sl = 
	  new MLExpansionHistory(sigInfo);
        if(!vsl.equals(sl))
	  throw new AuthenticationException("MLExpansionHistory's MUST be identical");
      } catch (InvalidInputException ex) {}
    }

    return vsl;
  }

  /**
   * This method returns the ReceiptRequest attribute for the
   * specified signer.
   *
   * This method verifies the signature of the passed certificate first.
   * All other signers carrying a ReceiptRequest must carry an identical one.
   *
   * @param signerCert the X.509v3 certificate of the signer.
   *
   * @exception AuthenticationException if the signature cannot be verified
   * or the requests of the signers differ.
   * @exception SignatureException if the signature is of an incorrect type,
   * or if the signer carries no ReceiptRequest.
   *
   * @see ReceiptRequest
   */
  public ReceiptRequest getReceiptRequest(final X509Certificate signerCert)
    throws AuthenticationException, SignatureException{
    ReceiptRequest vsl = null;

    try {
      sig.verifySignature(signerCert, data);
      
      CMSSignerInfo sigInfo = sig.getSignerInfo(signerCert);
      vsl = new ReceiptRequest(sigInfo);
    } catch (NoSuchAlgorithmException ex) {
      throw new AuthenticationException(ex.toString());
    } catch (InvalidInputException e){
      // The message includes the text of the underlying exception.
      throw new SignatureException("Could not find ReceiptRequest with Verifiable Signature" + e.toString());
    } catch (IOException ex) {
      throw new AuthenticationException(ex.toString());
    } catch (CertificateEncodingException ex) {
      throw new AuthenticationException(ex.toString());
    }
    // Signers without a ReceiptRequest are skipped. A request that differs from the requested
    // signer's ends the call with an AuthenticationException.
    Enumeration e = sig.signers();
    while (e.hasMoreElements()) {
      CMSSignerInfo sigInfo = (CMSSignerInfo) e.nextElement();
      try {
	ReceiptRequest sl = new ReceiptRequest(sigInfo);
        if(!vsl.equals(sl)) 
	  throw new AuthenticationException("ReceiptRequest's MUST be identical");
      } catch (InvalidInputException ex) {}
    }

    return vsl;
  }

  /**
   * Generates an acceptable 'Content-Type' header that properly describes
   * the multipart/signed S/MIME part.
   *
   * @param useStandardContentTypes if <code>true</code>, the newer 
   * 'application/pkcs7-signature' protocol is used. If <code>false</code>
   * the older 'application/x-pkcs7-signature' protocol is used.
   * 
   * @return the string containing the newly generated content type value.
   */
  public String generateContentType(boolean useStandardContentTypes) {
    // The chosen type becomes the protocol parameter, and writeTo later uses it as the signature
    // part's Content-Type.
    if (useStandardContentTypes)
      return makeContentType("application/pkcs7-signature");
    else
      return makeContentType("application/x-pkcs7-signature");
  }

  /**
   * Generates acceptable 'Content-Type' headers that properly describes
   * the encapsulated S/MIME part.
   *
   * @return the string containing the newly generated content type value.
   */
  public String generateContentType() {
    return generateContentType(true);
  }

  /**
   * The reported content type is always rebuilt from the signed data using the standard signature
   * type. Any content type parsed from a data source is not returned.
   */
  public String getContentType(){
    return generateContentType();
  }

  // The boundary is derived from the SHA-1 digest of the signed data.
  private String makeContentType(String protocol) {
    // The boundary is "SMS:" plus the base64 of the SHA-1 digest of the signed bytes, so the same
    // data always gives the same boundary. Standard base64 of the 20-byte digest is 28 characters.
    byte[] digest = null;
      
    try {
      MessageDigest sha = MessageDigest.getInstance(CMSUtils.getAlgoName(
        Smime.sha_1));
      digest = sha.digest(data.getData());
    } catch (NoSuchAlgorithmException ex) {
      // If the name mapped from Smime.sha_1 is not known to any provider, the lookup is retried
      // with the name "SHA1".
      try {
	MessageDigest md = MessageDigest.getInstance("SHA1");
	digest = md.digest(data.getData());
      } catch (NoSuchAlgorithmException exc) {}
    }

    StringBuffer sb = new StringBuffer("multipart/signed; protocol=\"");
    sb.append(protocol);
    // Parameters are separated by ";" and then CRLF and a tab, which folds the header onto
    // continuation lines.
    sb.append("\";\r\n");
    // A micalg parameter appears only for the md5 and sha1 digests. For any other digest, and on
    // received objects, it is left out.
    if (micalg != null){
      sb.append("\tmicalg=");
      sb.append(micalg);
      sb.append(";\r\n");
    }
    sb.append("\tboundary=\"SMS:");
    sb.append(Utils.toBase64(digest, false));
    sb.append('"');

    return sb.toString();
  }

  /**
   * Left empty so that saving does not rewrite the body parts' headers. The signed bytes were
   * captured in data at construction, and writeTo emits those bytes rather than the parts.
   */
  protected void updateHeaders(){
    //do nothing
  }
  
  /**
   * Writes the multipart/signed body: the stored signed bytes first, then the signature part. The
   * boundary and the signature content type come from the "boundary" and "protocol" parameters of
   * the passed content type, so that string should be one built by makeContentType.
   */
  public void writeTo(OutputStream os, String contentType) 
    throws IOException, MessagingException{
    ContentType ct = new ContentType(contentType);
    String protocol = ct.getParameter("protocol") ;
  
    // Each delimiter line is "--" followed by the boundary parameter, encoded as ASCII.
    byte[] boundary = new StringBuffer("--").
      append(ct.getParameter("boundary")).toString().getBytes("ASCII");
    byte[] eol = "\r\n".getBytes("ASCII");

    os.write(boundary);
    os.write(eol);
    // The signed bytes are written exactly as stored in data, with no re-encoding, because
    // verification hashes these same bytes.
    os.write(data.getData());
    // By MIME rules the CRLF before a boundary line belongs to the delimiter, not to the signed
    // content.
    os.write(eol);
    os.write(boundary);
    os.write(eol);
  
    // The signature part's Content-Type is the bare protocol value, for example
    // "application/pkcs7-signature".
    os.write(new StringBuffer("Content-Type: ")
      .append(protocol).toString().getBytes("ASCII"));
    os.write(eol);  
    os.write("Content-Transfer-Encoding: base64".getBytes("ASCII"));
    os.write(eol);  
    os.write(eol);
    // The encoded SignedData is written as base64 with CRLF line breaks, and the closing boundary
    // follows it directly.
    os.write(Utils.toBase64(Utils.toBytes(sig), "\r\n").getBytes("ASCII"));
    // The closing delimiter is "--" plus the boundary plus "--", which marks the last part.
    os.write(boundary);
    os.write("--".getBytes("ASCII"));
    os.write(eol);
  }
}

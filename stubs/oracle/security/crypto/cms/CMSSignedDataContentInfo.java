// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cms;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Set;
import oracle.security.crypto.asn1.ASN1SetInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.cert.AttributeSet;
import oracle.security.crypto.cert.CRL;
import oracle.security.crypto.cert.CertificateTrustPolicy;
import oracle.security.crypto.cert.CertificateVerifier;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/**
 * Content of type id-signedData: SignedData ::= SEQUENCE { version CMSVersion,
 *   digestAlgorithms DigestAlgorithmIdentifiers, encapContentInfo EncapsulatedContentInfo,
 *   certificates [0] IMPLICIT CertificateSet OPTIONAL, crls [1] IMPLICIT RevocationInfoChoices
 *   OPTIONAL, signerInfos SignerInfos } (RFC 5652).
 */
public class CMSSignedDataContentInfo extends CMSContentInfo {

  private CMSContentInfo enclosed;
  private Vector certificates = new Vector ();
  private Vector crls = new Vector ();
  private Vector signerInfos = new Vector ();

  CMSSignedDataContentInfo () {
  } // CMSSignedDataContentInfo

  /** @param content the content to sign; a degenerate CMSDataContentInfo for detached signatures */
  public CMSSignedDataContentInfo (CMSContentInfo content) {
    enclosed = content;
  } // CMSSignedDataContentInfo

  /** Reads a ContentInfo of type id-signedData. */
  public CMSSignedDataContentInfo (InputStream is) throws IOException {
    input (is);
  } // CMSSignedDataContentInfo

  public ASN1ObjectID getContentType () {
    return CMS.id_signedData;
  } // getContentType

  /** Adds a certificate unless it is there already. */
  public void addCertificate (X509Certificate cert) {
    if (!certificates.contains (cert))
      certificates.addElement (cert);
  } // addCertificate

  public void addCRL (CRL crl) {
    crls.addElement (crl);
  } // addCRL

  /** Signs the enclosed content; see CMSSignerInfo. The signer's certificate is added too. */
  public void addSignature (AttributeSet signedAttributes, PrivateKey signerKey, X509Certificate signerCert,
                            AlgorithmIdentifier digestAlgID, AlgorithmIdentifier signatureAlgID,
                            AttributeSet unsignedAttributes)
    throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, CertificateEncodingException, IOException {
    addSignerInfo (signerCert, new CMSSignerInfo (enclosed, signedAttributes, signerKey, signerCert, digestAlgID,
                                                  signatureAlgID, unsignedAttributes));
  } // addSignature

  /** Adds a signer, and the signer's certificate. */
  public void addSignerInfo (X509Certificate signerCert, CMSSignerInfo signerInfo) {
    signerInfos.addElement (signerInfo);
    addCertificate (signerCert);
  } // addSignerInfo

  /** @return the signer with the certificate's issuer and serial number, or null. */
  public CMSSignerInfo getSignerInfo (X509Certificate signerCert) {
    for (int i = 0; i < signerInfos.size (); i++)
      if (CMSUtils.identifies (((CMSSignerInfo)signerInfos.elementAt (i)).sid, signerCert))
        return (CMSSignerInfo)signerInfos.elementAt (i);
    return null;
  } // getSignerInfo

  /** @return the CMSSignerInfo objects. */
  public Enumeration signers () {
    return signerInfos.elements ();
  } // signers

  /** @return the X509Certificates. */
  public Vector getCertificates () {
    return certificates;
  } // getCertificates

  /** @return the CRLs. */
  public Vector getCRLs () {
    return crls;
  } // getCRLs

  public CMSContentInfo getEnclosed () {
    return enclosed;
  } // getEnclosed

  public ASN1ObjectID getEnclosedContentType () {
    return enclosed.getContentType ();
  } // getEnclosedContentType

  /** Verifies the signature of this certificate's holder over the enclosed content. */
  public void verifySignature (X509Certificate signerCert)
    throws AuthenticationException, SignatureException, NoSuchAlgorithmException, CertificateEncodingException, IOException {
    verifySignature (signerCert, enclosed);
  } // verifySignature

  /**
   * Verifies the signature of this certificate's holder over the content given.
   *
   * @exception AuthenticationException if the certificate's holder did not sign
   * @exception SignatureException if the signature does not match
   */
  public void verifySignature (X509Certificate signerCert, CMSContentInfo content)
    throws AuthenticationException, SignatureException, NoSuchAlgorithmException, CertificateEncodingException, IOException {
    CMSSignerInfo signerInfo = getSignerInfo (signerCert);
    if (signerInfo == null)
      throw new AuthenticationException ("No signature by " + signerCert.getSubjectX500Principal ());
    signerInfo.verifySignature (content, signerCert.getPublicKey ());
  } // verifySignature

  /** Verifies every signature over the enclosed content; see verify(CertificateTrustPolicy, CMSContentInfo). */
  public void verify (CertificateTrustPolicy trustPolicy) throws AuthenticationException {
    verify (trustPolicy, enclosed);
  } // verify

  /**
   * Verifies every signature over the content given, each with the certificate that the
   * policy's verifier gives for its signer.
   *
   * @exception AuthenticationException if there is no signer, the verifier gives no certificate
   * for a signer, or a signature does not hold
   */
  public void verify (CertificateTrustPolicy trustPolicy, CMSContentInfo content) throws AuthenticationException {
    if (signerInfos.isEmpty ())
      throw new AuthenticationException ("No signers");
    CertificateVerifier verifier = trustPolicy.makeCertificateVerifier (certificates, crls);
    for (int i = 0; i < signerInfos.size (); i++) {
      CMSSignerInfo signerInfo = (CMSSignerInfo)signerInfos.elementAt (i);
      X509 cert = verifier.getValidCertificate (signerInfo.sid);
      if (cert == null)
        throw new AuthenticationException ("No trusted certificate for the signer " + signerInfo.sid);
      try {
        signerInfo.verifySignature (content, cert.getCertificate ().getPublicKey ());
      } catch (SignatureException ex) {
        throw new AuthenticationException (ex.toString ());
      } // catch
    } // for
  } // verify

  ASN1Object getContent () throws IOException {
    ASN1Sequence sd = new ASN1Sequence ();
    sd.addElement (new ASN1Integer (enclosed.getContentType ().equals (CMS.id_data) ? 1 : 3));
    ASN1Set digestAlgIDs = new ASN1Set ();
    Vector named = new Vector ();
    ASN1Set signers = new ASN1Set ();
    for (int i = 0; i < signerInfos.size (); i++) {
      CMSSignerInfo signerInfo = (CMSSignerInfo)signerInfos.elementAt (i);
      if (!named.contains (signerInfo.getDigestAlgID ())) {
        named.addElement (signerInfo.getDigestAlgID ());
        digestAlgIDs.addElement (signerInfo.getDigestAlgID ());
      } // if
      signers.addElement (signerInfo);
    } // for
    sd.addElement (digestAlgIDs);
    sd.addElement (enclosed.toASN1Sequence (true));
    ASN1Set certs = new ASN1Set ();
    try {
      for (int i = 0; i < certificates.size (); i++)
        certs.addElement (ASN1Utils.inputASN1Object (new UnsyncByteArrayInputStream (((X509Certificate)certificates.elementAt (i)).getEncoded ())));
    } catch (CertificateEncodingException ex) {
      throw new IOException (ex.toString ());
    } // catch
    if (!certificates.isEmpty ())
      sd.addElement (ASN1Utils.addImplicitTag (certs, 0));
    ASN1Set revocations = new ASN1Set ();
    for (int i = 0; i < crls.size (); i++)
      revocations.addElement ((CRL)crls.elementAt (i));
    if (!crls.isEmpty ())
      sd.addElement (ASN1Utils.addImplicitTag (revocations, 1));
    sd.addElement (signers);
    return sd;
  } // getContent

  void inputContent (InputStream is) throws IOException {
    ASN1SequenceInputStream sd = new ASN1SequenceInputStream (is);
    new ASN1Integer (sd);
    // the digest algorithms, which the signer infos name again
    ASN1Utils.inputASN1Object (sd);
    enclosed = inputInstance (sd, true);
    certificates = new Vector ();
    crls = new Vector ();
    signerInfos = new Vector ();
    if (sd.getCurrentTag () == 0) {
      sd.setCurrentTag (17);
      ASN1SetInputStream set = new ASN1SetInputStream (sd);
      try {
        CertificateFactory factory = CertificateFactory.getInstance ("X.509");
        while (set.hasMoreData ())
          certificates.addElement (factory.generateCertificate (
            new UnsyncByteArrayInputStream (Utils.toBytes (ASN1Utils.inputASN1Object (set)))));
      } catch (CertificateException ex) {
        throw new IOException (ex.toString ());
      } // catch
      set.terminate ();
    } // if
    if (sd.getCurrentTag () == 1) {
      sd.setCurrentTag (17);
      ASN1SetInputStream set = new ASN1SetInputStream (sd);
      while (set.hasMoreData ())
        crls.addElement (new CRL (set));
      set.terminate ();
    } // if
    ASN1SetInputStream set = new ASN1SetInputStream (sd);
    while (set.hasMoreData ())
      signerInfos.addElement (new CMSSignerInfo (set));
    set.terminate ();
    sd.terminate ();
  } // inputContent
} // CMSSignedDataContentInfo

// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cms;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.cert.AttributeSet;
import oracle.security.crypto.cert.CRL;
import oracle.security.crypto.cert.CertificateTrustPolicy;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AuthenticationException;

/** Content of type id-signedData (RFC 5652 SignedData). */
public class CMSSignedDataContentInfo extends CMSContentInfo {

  public CMSSignedDataContentInfo (CMSContentInfo content) {
    throw new UnsupportedOperationException ("not yet written");
  } // CMSSignedDataContentInfo

  public CMSSignedDataContentInfo (InputStream is) throws IOException {
    throw new UnsupportedOperationException ("not yet written");
  } // CMSSignedDataContentInfo

  public ASN1ObjectID getContentType () {
    throw new UnsupportedOperationException ("not yet written");
  } // getContentType

  public void addCertificate (X509Certificate cert) {
    throw new UnsupportedOperationException ("not yet written");
  } // addCertificate

  public void addCRL (CRL crl) {
    throw new UnsupportedOperationException ("not yet written");
  } // addCRL

  public void addSignature (AttributeSet signedAttributes, PrivateKey signerKey, X509Certificate signerCert,
                            AlgorithmIdentifier digestAlgID, AlgorithmIdentifier signatureAlgID,
                            AttributeSet unsignedAttributes)
    throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, CertificateEncodingException, IOException {
    throw new UnsupportedOperationException ("not yet written");
  } // addSignature

  public void addSignerInfo (X509Certificate signerCert, CMSSignerInfo signerInfo) {
    throw new UnsupportedOperationException ("not yet written");
  } // addSignerInfo

  public CMSSignerInfo getSignerInfo (X509Certificate signerCert) {
    throw new UnsupportedOperationException ("not yet written");
  } // getSignerInfo

  public Enumeration signers () {
    throw new UnsupportedOperationException ("not yet written");
  } // signers

  public Vector getCertificates () {
    throw new UnsupportedOperationException ("not yet written");
  } // getCertificates

  public Vector getCRLs () {
    throw new UnsupportedOperationException ("not yet written");
  } // getCRLs

  public CMSContentInfo getEnclosed () {
    throw new UnsupportedOperationException ("not yet written");
  } // getEnclosed

  public ASN1ObjectID getEnclosedContentType () {
    throw new UnsupportedOperationException ("not yet written");
  } // getEnclosedContentType

  public void verifySignature (X509Certificate signerCert)
    throws AuthenticationException, SignatureException, NoSuchAlgorithmException, CertificateEncodingException, IOException {
    throw new UnsupportedOperationException ("not yet written");
  } // verifySignature

  public void verifySignature (X509Certificate signerCert, CMSContentInfo content)
    throws AuthenticationException, SignatureException, NoSuchAlgorithmException, CertificateEncodingException, IOException {
    throw new UnsupportedOperationException ("not yet written");
  } // verifySignature

  public void verify (CertificateTrustPolicy trustPolicy) throws AuthenticationException {
    throw new UnsupportedOperationException ("not yet written");
  } // verify

  public void verify (CertificateTrustPolicy trustPolicy, CMSContentInfo content) throws AuthenticationException {
    throw new UnsupportedOperationException ("not yet written");
  } // verify
} // CMSSignedDataContentInfo

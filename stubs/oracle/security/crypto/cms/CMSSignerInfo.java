// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.cert.AttributeSet;
import oracle.security.crypto.cert.X500Name;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AuthenticationException;

/** A SignerInfo of RFC 5652. */
public class CMSSignerInfo implements ASN1Object {

  public CMSSignerInfo (CMSContentInfo content, AttributeSet signedAttributes, PrivateKey signerKey,
                        X509Certificate signerCert, AlgorithmIdentifier digestAlgID,
                        AlgorithmIdentifier signatureAlgID, AttributeSet unsignedAttributes)
    throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, CertificateEncodingException, IOException {
    throw new UnsupportedOperationException ("not yet written");
  } // CMSSignerInfo

  public AttributeSet getSignedAttributes () {
    throw new UnsupportedOperationException ("not yet written");
  } // getSignedAttributes

  public byte[] getEncryptedDigest () {
    throw new UnsupportedOperationException ("not yet written");
  } // getEncryptedDigest

  public AlgorithmIdentifier getDigestAlgID () {
    throw new UnsupportedOperationException ("not yet written");
  } // getDigestAlgID

  public X500Name getIssuer () {
    throw new UnsupportedOperationException ("not yet written");
  } // getIssuer

  public BigInteger getSerialNo () {
    throw new UnsupportedOperationException ("not yet written");
  } // getSerialNo

  public void verifySignature (CMSContentInfo content, PublicKey key) throws AuthenticationException, SignatureException {
    throw new UnsupportedOperationException ("not yet written");
  } // verifySignature

  public void input (InputStream is) throws IOException {
    throw new UnsupportedOperationException ("not yet written");
  } // input

  public void output (OutputStream os) throws IOException {
    throw new UnsupportedOperationException ("not yet written");
  } // output

  public int length () {
    throw new UnsupportedOperationException ("not yet written");
  } // length
} // CMSSignerInfo

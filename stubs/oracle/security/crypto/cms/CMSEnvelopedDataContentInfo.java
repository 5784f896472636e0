// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cms;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.core.AlgorithmIdentifier;

/** Content of type id-envelopedData (RFC 5652 EnvelopedData). */
public class CMSEnvelopedDataContentInfo extends CMSContentInfo {

  public CMSEnvelopedDataContentInfo (CMSDataContentInfo content, AlgorithmIdentifier contentEncryptionAlgID)
    throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, IOException {
    throw new UnsupportedOperationException ("not yet written");
  } // CMSEnvelopedDataContentInfo

  public CMSEnvelopedDataContentInfo (InputStream is) throws IOException {
    throw new UnsupportedOperationException ("not yet written");
  } // CMSEnvelopedDataContentInfo

  CMSEnvelopedDataContentInfo () {
  } // CMSEnvelopedDataContentInfo

  oracle.security.crypto.asn1.ASN1Object getContent () {
    throw new UnsupportedOperationException ("not yet written");
  } // getContent

  void inputContent (InputStream is) {
    throw new UnsupportedOperationException ("not yet written");
  } // inputContent

  public ASN1ObjectID getContentType () {
    throw new UnsupportedOperationException ("not yet written");
  } // getContentType

  public void addRecipient (X509Certificate cert, AlgorithmIdentifier keyEncryptionAlgID)
    throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
           InvalidKeyException, CertificateEncodingException, IOException {
    throw new UnsupportedOperationException ("not yet written");
  } // addRecipient

  public CMSContentInfo getEnclosed (PrivateKey recipientKey, X509Certificate recipientCert)
    throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
           InvalidKeyException, UnknownRecipientException, CertificateEncodingException, IOException {
    throw new UnsupportedOperationException ("not yet written");
  } // getEnclosed

  public AlgorithmIdentifier getContentEncryptionAlgID () {
    throw new UnsupportedOperationException ("not yet written");
  } // getContentEncryptionAlgID

  public Enumeration recipients () {
    throw new UnsupportedOperationException ("not yet written");
  } // recipients

  public byte[] getEncryptedContent () {
    throw new UnsupportedOperationException ("not yet written");
  } // getEncryptedContent
} // CMSEnvelopedDataContentInfo

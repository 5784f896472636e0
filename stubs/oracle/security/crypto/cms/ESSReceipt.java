// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cms;

import oracle.security.crypto.asn1.ASN1ObjectID;

/** A Receipt of RFC 2634, content of type id-ct-receipt. */
public class ESSReceipt extends CMSContentInfo {

  public ESSReceipt (ASN1ObjectID contentType, byte[] signedContentIdentifier, byte[] originatorSignatureValue) {
    throw new UnsupportedOperationException ("not yet written");
  } // ESSReceipt

  public ASN1ObjectID getContentType () {
    throw new UnsupportedOperationException ("not yet written");
  } // getContentType

  public ASN1ObjectID getReceiptContentType () {
    throw new UnsupportedOperationException ("not yet written");
  } // getReceiptContentType

  public byte[] getSignedContentIdentifier () {
    throw new UnsupportedOperationException ("not yet written");
  } // getSignedContentIdentifier

  public byte[] getOriginatorSignatureValue () {
    throw new UnsupportedOperationException ("not yet written");
  } // getOriginatorSignatureValue
} // ESSReceipt

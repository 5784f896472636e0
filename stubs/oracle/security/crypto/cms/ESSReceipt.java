// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cms;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;

/**
 * Content of type id-ct-receipt (RFC 2634): Receipt ::= SEQUENCE { version ESSVersion,
 * contentType ContentType, signedContentIdentifier ContentIdentifier,
 * originatorSignatureValue OCTET STRING }.
 */
public class ESSReceipt extends CMSContentInfo {

  private ASN1ObjectID contentType;
  private byte[] signedContentIdentifier;
  private byte[] originatorSignatureValue;

  ESSReceipt () {
  } // ESSReceipt

  /**
   * @param contentType the content type of the message that the receipt answers
   * @param signedContentIdentifier the identifier from that message's receipt request
   * @param originatorSignatureValue the signature value of that message's signer
   */
  public ESSReceipt (ASN1ObjectID contentType, byte[] signedContentIdentifier, byte[] originatorSignatureValue) {
    this.contentType = contentType;
    this.signedContentIdentifier = signedContentIdentifier;
    this.originatorSignatureValue = originatorSignatureValue;
  } // ESSReceipt

  public ASN1ObjectID getContentType () {
    return CMS.id_ct_receipt;
  } // getContentType

  public ASN1ObjectID getReceiptContentType () {
    return contentType;
  } // getReceiptContentType

  public byte[] getSignedContentIdentifier () {
    return signedContentIdentifier;
  } // getSignedContentIdentifier

  public byte[] getOriginatorSignatureValue () {
    return originatorSignatureValue;
  } // getOriginatorSignatureValue

  ASN1Object getContent () {
    ASN1Sequence seq = new ASN1Sequence ();
    seq.addElement (new ASN1Integer (1));
    seq.addElement (contentType);
    seq.addElement (new ASN1OctetString (signedContentIdentifier));
    seq.addElement (new ASN1OctetString (originatorSignatureValue));
    return seq;
  } // getContent

  void inputContent (InputStream is) throws IOException {
    ASN1SequenceInputStream seq = new ASN1SequenceInputStream (is);
    new ASN1Integer (seq);
    contentType = new ASN1ObjectID (seq);
    signedContentIdentifier = ASN1OctetString.inputValue (seq);
    originatorSignatureValue = ASN1OctetString.inputValue (seq);
    seq.terminate ();
  } // inputContent
} // ESSReceipt

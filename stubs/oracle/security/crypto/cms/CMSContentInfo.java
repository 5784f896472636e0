// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1GenericConstructed;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/**
 * ContentInfo ::= SEQUENCE { contentType ContentType, content [0] EXPLICIT ANY OPTIONAL }, the
 * common base of the CMS content types. The same content is carried within a SignedData or a
 * CompressedData as EncapsulatedContentInfo ::= SEQUENCE { eContentType ContentType,
 * eContent [0] EXPLICIT OCTET STRING OPTIONAL }.
 */
public abstract class CMSContentInfo implements ASN1Object {

  public abstract ASN1ObjectID getContentType ();

  /** @return the content, as the [0] of a ContentInfo holds it, or null when there is none. */
  abstract ASN1Object getContent () throws IOException;

  /** Reads the content, the element within the [0] of a ContentInfo. */
  abstract void inputContent (InputStream is) throws IOException;

  /** @return the octets of the eContent, or null when there is none. */
  byte[] getEContent () throws IOException {
    ASN1Object content = getContent ();
    return content == null ? null : Utils.toBytes (content);
  } // getEContent

  /** Takes the octets of an eContent. */
  void inputEContent (byte[] octets) throws IOException {
    inputContent (new UnsyncByteArrayInputStream (octets));
  } // inputEContent

  /**
   * Reads a ContentInfo as the class for its type: CMSDataContentInfo, CMSSignedDataContentInfo,
   * CMSEnvelopedDataContentInfo, CMSCompressedDataContentInfo or ESSReceipt.
   */
  public static CMSContentInfo inputInstance (InputStream is) throws IOException {
    return inputInstance (is, false);
  } // inputInstance

  /** Reads a ContentInfo, or with encapsulated true an EncapsulatedContentInfo. */
  static CMSContentInfo inputInstance (InputStream is, boolean encapsulated) throws IOException {
    ASN1SequenceInputStream seq = new ASN1SequenceInputStream (is);
    CMSContentInfo ci = newInstance (new ASN1ObjectID (seq));
    ci.inputBody (seq, encapsulated);
    return ci;
  } // inputInstance

  /** @return the content of this type that the octets of an eContent hold. */
  static CMSContentInfo fromEContent (ASN1ObjectID type, byte[] octets) throws IOException {
    CMSContentInfo ci = newInstance (type);
    ci.inputEContent (octets);
    return ci;
  } // fromEContent

  private static CMSContentInfo newInstance (ASN1ObjectID type) throws InvalidInputException {
    if (type.equals (CMS.id_data))
      return new CMSDataContentInfo ();
    if (type.equals (CMS.id_signedData))
      return new CMSSignedDataContentInfo ();
    if (type.equals (CMS.id_envelopedData))
      return new CMSEnvelopedDataContentInfo ();
    if (type.equals (CMS.id_ct_compressedData))
      return new CMSCompressedDataContentInfo ();
    if (type.equals (CMS.id_ct_receipt))
      return new ESSReceipt ();
    throw new InvalidInputException ("Unsupported CMS content type " + type);
  } // newInstance

  public void input (InputStream is) throws IOException {
    ASN1SequenceInputStream seq = new ASN1SequenceInputStream (is);
    ASN1ObjectID type = new ASN1ObjectID (seq);
    if (!type.equals (getContentType ()))
      throw new InvalidInputException ("Expected CMS content type " + getContentType () + ", found " + type);
    inputBody (seq, false);
  } // input

  private void inputBody (ASN1SequenceInputStream seq, boolean encapsulated) throws IOException {
    if (seq.hasMoreData ()) {
      // [0] EXPLICIT: a constructed element around the content
      seq.setCurrentTag (16);
      ASN1SequenceInputStream explicit = new ASN1SequenceInputStream (seq);
      if (encapsulated)
        inputEContent (ASN1OctetString.inputValue (explicit));
      else
        inputContent (explicit);
      explicit.terminate ();
    } // if
    seq.terminate ();
  } // inputBody

  public void output (OutputStream os) throws IOException {
    toASN1Sequence (false).output (os);
  } // output

  public int length () {
    return Utils.toBytes (this).length;
  } // length

  /** @return the ContentInfo, or with encapsulated true the EncapsulatedContentInfo. */
  ASN1Sequence toASN1Sequence (boolean encapsulated) throws IOException {
    ASN1Sequence seq = new ASN1Sequence ();
    seq.addElement (getContentType ());
    byte[] octets = encapsulated ? getEContent () : null;
    ASN1Object content = encapsulated ? (octets == null ? null : new ASN1OctetString (octets)) : getContent ();
    if (content != null) {
      Vector explicit = new Vector ();
      explicit.addElement (content);
      seq.addElement (new ASN1GenericConstructed (explicit, 0));
    } // if
    return seq;
  } // toASN1Sequence
} // CMSContentInfo

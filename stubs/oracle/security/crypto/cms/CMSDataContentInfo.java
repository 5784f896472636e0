// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cms;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1OctetString;

/** Content of type id-data: octets, or none at all (degenerate) when a signature is detached. */
public class CMSDataContentInfo extends CMSContentInfo {

  private byte[] data;

  /** A degenerate content, with no data. */
  public CMSDataContentInfo () {
  } // CMSDataContentInfo

  public CMSDataContentInfo (byte[] data) {
    this.data = data;
  } // CMSDataContentInfo

  public ASN1ObjectID getContentType () {
    return CMS.id_data;
  } // getContentType

  /** @return the data, or null when there is none. */
  public byte[] getData () {
    return data;
  } // getData

  public boolean isDegenerate () {
    return data == null;
  } // isDegenerate

  ASN1Object getContent () {
    return data == null ? null : new ASN1OctetString (data);
  } // getContent

  void inputContent (InputStream is) throws IOException {
    data = ASN1OctetString.inputValue (is);
  } // inputContent

  byte[] getEContent () {
    return data;
  } // getEContent

  void inputEContent (byte[] octets) {
    data = octets;
  } // inputEContent
} // CMSDataContentInfo

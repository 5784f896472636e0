// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cms;

import oracle.security.crypto.asn1.ASN1ObjectID;

/** Content of type id-data. */
public class CMSDataContentInfo extends CMSContentInfo {

  public CMSDataContentInfo () {
    throw new UnsupportedOperationException ("not yet written");
  } // CMSDataContentInfo

  public CMSDataContentInfo (byte[] data) {
    throw new UnsupportedOperationException ("not yet written");
  } // CMSDataContentInfo

  public ASN1ObjectID getContentType () {
    throw new UnsupportedOperationException ("not yet written");
  } // getContentType

  public byte[] getData () {
    throw new UnsupportedOperationException ("not yet written");
  } // getData

  public boolean isDegenerate () {
    throw new UnsupportedOperationException ("not yet written");
  } // isDegenerate
} // CMSDataContentInfo
